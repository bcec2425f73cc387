// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.layer.shape.areas;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.Debug;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * The shapes of a shape layer with their attribute table (the dbf file named by property
 * "dbfFile"); column "nameIndex" holds the shapes' names and column "keyIndex" the keys that
 * group shapes into political areas. Shape i (from 1) has table row i - 1.
 */
public class AreaHandler {

    protected SpatialIndex spatialIndex;
    protected DrawingAttributes drawingAttributes;
    protected Hashtable politicalAreas;
    protected String originalPrefix;
    protected Properties originalProperties;
    /** All shapes, once loaded by a subclass. */
    protected OMGraphicList omgraphics;
    protected DbfTableModel dbfModel;
    /** Stands for the attribute table when there is no dbf file; null otherwise. */
    protected InfoFile infoFile;
    protected int nameIndex;
    protected int keyIndex;

    public AreaHandler(SpatialIndex spatialIndex, DrawingAttributes drawingAttributes) {
        this.spatialIndex = spatialIndex;
        this.drawingAttributes = drawingAttributes;
    }

    public void setProperties(String prefix, Properties props) {
        originalPrefix = prefix;
        originalProperties = props;
        initialize(prefix, props);
    }

    /** Reads the settings and the attribute table, and starts an empty key-to-area table. */
    public void initialize(String prefix, Properties props) {
        String pre = prefix == null || prefix.isEmpty() ? "" : prefix + ".";
        nameIndex = intProperty(props, pre + "nameIndex", 0);
        keyIndex = intProperty(props, pre + "keyIndex", nameIndex);
        politicalAreas = new Hashtable();
        String dbf = props.getProperty(pre + "dbfFile");
        if (dbfModel == null && dbf != null) {
            try {
                File f = new File(dbf);
                dbfModel = new DbfTableModel(f.isFile() ? f.toURI().toURL()
                        : getClass().getClassLoader().getResource(dbf.replace('\\', '/').replaceFirst("^/", "")));
            } catch (Exception e) {
                Debug.error("AreaHandler: cannot read " + dbf + ": " + e);
            }
        }
        infoFile = dbfModel == null ? new InfoFile() : null;
    }

    private static int intProperty(Properties props, String key, int def) {
        String v = props.getProperty(key);
        return v == null ? def : Integer.parseInt(v.trim());
    }

    /**
     * All shapes, newly made; each has as app object its table row (a List) when there is an
     * attribute table, else its shape index.
     */
    public OMGraphicList getGraphics() {
        OMGraphicList list = spatialIndex.getAllGraphics();
        if (dbfModel != null) {
            for (OMGraphic g : list) {
                int row = (Integer) g.getAppObject() - 1;
                if (row < dbfModel.getRowCount()) g.setAppObject(dbfModel.getRecord(row));
            }
        }
        return list;
    }

    /**
     * The shapes whose bounding boxes meet the box between the two corners (degrees), each with
     * its shape index as app object, styled and generated for the projection (if any).
     */
    public OMGraphicList getGraphics(double lat1, double lon1, double lat2, double lon2, Projection proj) {
        OMGraphicList list = spatialIndex.getGraphics(Math.min(lat1, lat2), Math.min(lon1, lon2),
                Math.max(lat1, lat2), Math.max(lon1, lon2));
        for (OMGraphic g : list) {
            drawingAttributes.setTo(g);
            if (proj != null) g.generate(proj);
        }
        return list;
    }

    /** The name of shape i (from 1), or null when there is none. */
    public String getName(int shapeIndex) {
        if (dbfModel == null || shapeIndex < 1 || shapeIndex > dbfModel.getRowCount()) return null;
        Object v = dbfModel.getValueAt(shapeIndex - 1, nameIndex);
        return v == null ? null : v.toString();
    }

    /**
     * Attribute records for layers without a dbf file: there are none, so each shape is keyed by
     * its own index.
     */
    public static class InfoFile {

        /** Sets each shape's app object to its index as text, its key. */
        public void loadIntoGraphics(OMGraphicList list) {
            for (OMGraphic g : list) {
                g.setAppObject(String.valueOf((Integer) g.getAttribute(SpatialIndex.SHAPE_INDEX_ATTRIBUTE) + 1));
            }
        }

        public List getRecord(int row) {
            return null;
        }
    }
}
