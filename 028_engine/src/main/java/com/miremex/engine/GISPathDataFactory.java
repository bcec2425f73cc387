package com.miremex.engine;

import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISRoute;
import com.miremex.engine.markup.GISShortestPathData;
import com.miremex.engine.markup.ShortestPathData;

/**
 * Path data from this factory is always GIS shortest-path data over GIS nodes and routes.
 */
class GISPathDataFactory extends PathDataFactory {
    /**
     * DO NOT CHANGE SERIAL VERSION UID
     * If you make changes that are incompatible with older versions, rename this class instead.
     */
    private static final long serialVersionUID = 6226981800188199527L;

    GISPathDataFactory(PathDataMaker maker) {
        super(maker);
    }

    GISPathDataFactory(PathDataWrapper wrapper) {
        super(wrapper);
    }

    ShortestPathData<GISNode, GISRoute> createShortestPathData() {
        return new GISShortestPathData();
    }

    @Override
    IPathData createPathData() {
        return createShortestPathData();
    }

}
