package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.geometry.OMPointList;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;

/**
 * A polyline.
 */
public class Polyline extends AbstractShape implements OMPolyline {

    private ICodeValue lineColorCode;
    private ICodeValue fillColorCode;

    @Override
    public ICodeValue getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(ICodeValue lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    @Override
    public ICodeValue getFillColorCode() {
        return fillColorCode;
    }

    @Override
    public void setFillColorCode(ICodeValue fillColorCode) {
        this.fillColorCode = fillColorCode;
    }

    private OMPointList pointList;
    @Override public OMPointList getPointList() { return pointList; }
    public void setPointList(OMPointList pointList) { this.pointList = pointList; }

    private boolean closed;
    @Override public boolean isClosed() { return closed; }
    public void setClosed(boolean closed) { this.closed = closed; }
}
