/*
 * Holds a queue line's geometry as a replaceable point list and derives its path segments from
 * that list each time they are requested.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.ui.SegmentFactory;
import com.miremex.ui.SegmentModel;

import java.util.List;

/**
 * A line pedestrians queue along, given by a polyline.
 */
public class QueueLine extends AbstractMarkup implements OMQueueLine {
    /**
     * Starts as a new GPrecisionPointList, so getSegments has a list to work on before
     * setPointList is ever called.
     */
    private OMPointList<?> pointList = new GPrecisionPointList<>();
    @Override public OMPointList<?> getPointList() { return pointList; }
    @Override public void setPointList(OMPointList<?> pointList) { this.pointList = pointList; }

    @Override
    @SuppressWarnings("unchecked")
    public <S extends SegmentModel> List<S> getSegments() {
        // Segments are rebuilt by SegmentFactory on every call, so they always follow the current
        // point list; the stored list must be a GPointList or the cast throws ClassCastException,
        // and the double cast only retypes the result to the caller's S without checking elements.
        return (List<S>) (List<?>) SegmentFactory.createSegments((GPointList<?>) pointList);
    }
}
