// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.plugin.esri;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * The shapes of a shapefile and its attribute table, read at construction: graphic i of the
 * list (in file order, shape index i + 1) belongs to table row i. A missing or unreadable dbf
 * file leaves the table null. The records are read in order, so the index file (shx) is not needed.
 */
public class EsriLayer {

    private final OMGraphicList list = new OMGraphicList();
    private DbfTableModel model;

    public EsriLayer(String name, URL dbf, URL shp, URL shx) {
        try {
            for (OMGraphic g : SpatialIndex.read(shp)) list.add(g);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (dbf != null) {
            try {
                model = new DbfTableModel(dbf);
            } catch (IOException e) {
                model = null;
            }
        }
    }

    public OMGraphicList getList() {
        return list;
    }

    public DbfTableModel getModel() {
        return model;
    }
}
