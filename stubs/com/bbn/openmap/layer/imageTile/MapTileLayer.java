// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.layer.imageTile;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

/** A map layer of tile images from a tile factory. */
public class MapTileLayer {

    private MapTileFactory tileFactory;
    private Projection projection;
    private OMGraphicList list;

    public MapTileFactory getTileFactory() {
        return tileFactory;
    }

    public void setTileFactory(MapTileFactory tileFactory) {
        this.tileFactory = tileFactory;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /** The tiles for the current projection; empty without a factory or projection. */
    public OMGraphicList prepare() {
        if (tileFactory == null || projection == null) return new OMGraphicList();
        return tileFactory.getTiles(projection);
    }

    public void setList(OMGraphicList list) {
        this.list = list;
    }
}
