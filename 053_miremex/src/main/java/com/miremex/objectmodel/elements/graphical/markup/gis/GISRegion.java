package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

/**
 * A region (closed area) on a GIS map.
 */
public class GISRegion extends AbstractGISMarkup implements OMGISRegion {

    /** latitude/longitude pairs of the region's corners */
    private OMPointList<?> pointList = new GPrecisionPointList<>();

    @Override
    public OMPointList<?> getPointList() {
        return pointList;
    }
}
