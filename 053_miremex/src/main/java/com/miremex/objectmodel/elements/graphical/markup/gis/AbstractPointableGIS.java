/*
 * Gives GIS markup a point list, so point-based GIS elements act as polylines and level elements.
 * The list starts as an empty GPrecisionPointList, and setPointList stores the given list without
 * copying it.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;

/**
 * A GIS markup element given by points: latitude (x) and longitude (y) pairs, in degrees.
 */
public abstract class AbstractPointableGIS extends AbstractGISMarkup implements IPolylineModel, AbstractLevelElement, OMAbstractPointableGIS {

    private OMPointList<?> pointList = new GPrecisionPointList<>();

    @Override
    public OMPointList<?> getPointList() {
        return pointList;
    }

    @Override
    public void setPointList(OMPointList<?> pointList) {
        this.pointList = pointList;
    }
}
