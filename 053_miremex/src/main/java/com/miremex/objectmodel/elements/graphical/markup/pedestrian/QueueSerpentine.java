/*
 * Stores a serpentine queue's polyline as a point list and the colour of its belt barriers; both
 * are plain fields with no derived state.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;

/**
 * A serpentine queue of pedestrians between belt barriers, along a polyline.
 */
public class QueueSerpentine extends AbstractMarkup implements OMQueueSerpentine {
    /**
     * Initialised to a new GPrecisionPointList so getPointList does not return null before a list
     * is set; setPointList replaces the reference.
     */
    private OMPointList<?> pointList = new GPrecisionPointList<>();
    /**
     * Nullable colour, null until set.
     */
    private Integer beltBarrierColor;
    @Override public OMPointList getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }
    public Integer getBeltBarrierColor() { return beltBarrierColor; }
    public void setBeltBarrierColor(Integer beltBarrierColor) { this.beltBarrierColor = beltBarrierColor; }
}
