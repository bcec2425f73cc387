/*
 * Holds a pedestrian pathway's points in a list that starts as an empty GPrecisionPointList.
 * setPointList stores the given list itself rather than copying its points.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

/**
 * A pathway pedestrians walk along, given by a polyline.
 */
public class Pathway extends AbstractMarkup implements OMPathway {
    private OMPointList<?> pointList = new GPrecisionPointList<>();
    @Override public OMPointList<?> getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }
}
