package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * A wall drawn as a polyline (points relative to its location); a closed wall also joins its last
 * point to its first.
 */
public class Wall extends AbstractMarkup implements OMAbstractWall, IPolylineModel {

    private OMPointList<?> pointList = new GPrecisionPointList<>();
    private boolean closed;
    private String lineColorCode;
    private String lineWidthCode;

    @Override
    public OMPointList<?> getPointList() {
        return pointList;
    }

    @Override
    public void setPointList(OMPointList<?> pointList) {
        this.pointList = pointList;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
}
