/*
 * Holds a pipe's points in a list that starts as an empty GPrecisionPointList. The line colour
 * code comes from AbstractFluidMarkup, and setPointList stores the given list itself.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

/**
 * A pipe fluid flows through, given by a polyline.
 */
public class Pipe extends AbstractFluidMarkup implements OMPipe {
    private OMPointList<?> pointList = new GPrecisionPointList<>();
    @Override public OMPointList<?> getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }
}
