package com.miremex.objectmodel.elements.util;

import com.bbn.openmap.proj.Projection;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

/**
 * Geographic helpers of the editor's GIS maps.
 */
public class GISUtils {

    private GISUtils() {
    }

    /**
     * @return the projection of the map: latitude and longitude to points of the map's area
     *         (relative to its location), at the map's centre and scale
     */
    public static Projection createProjection(GISMap map) {
        return BasicGISUtils.makeProjection(map.getLatitude(), map.getLongitude(), map.getScale(), (int) map.getWidth(), (int) map.getHeight());
    }
}
