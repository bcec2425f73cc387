package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.ui.SegmentFactory;
import com.miremex.ui.SegmentModel;

import java.util.List;

/**
 * A wall: a curved line (three points per vertex: the vertex and its two control points, relative
 * to the wall's location), open or closed.
 */
public class Wall extends AbstractWall implements OMWall {

    private OMPointList<?> pointList = new GPrecisionPointList<>();
    private boolean closed;

    @Override
    public OMPointList<?> getPointList() {
        return pointList;
    }

    @Override
    public void setPointList(OMPointList<?> pointList) {
        this.pointList = pointList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S extends SegmentModel> List<S> getSegments() {
        return (List<S>) (List<?>) SegmentFactory.createSegments((GPointList<?>) pointList);
    }

    @Override public boolean isClosed() { return closed; }
    public void setClosed(boolean closed) { this.closed = closed; }
}
