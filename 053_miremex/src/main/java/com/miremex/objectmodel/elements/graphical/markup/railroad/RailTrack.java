package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A rail track: a curved line (points relative to its location) between two switches.
 */
public class RailTrack extends AbstractMarkup implements OMRailTrack {

    private OMPointList<?> pointList = new GPrecisionPointList<>();

    @Override public OMPointList<?> getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }
}
