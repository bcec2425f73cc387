/*
 * Holds a polyline's editable data: its point list, a closed flag, and string codes for line
 * color, fill color, dX, dY and points, all with plain getters and setters. Every setter stores
 * its argument as given. The point list is held by reference, so a caller that changes the
 * OMPointList returned by getPointList changes this polyline's points too. A new polyline has no
 * point list, is open, and every code is null until set.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.geometry.OMPointList;

import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A polyline.
 */
public class Polyline extends AbstractShape implements OMPolyline {

    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @CodeField
    @Property("Fill Color Code")
    private String fillColorCode;

    @Override
    public String getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(String lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    @Override
    public String getFillColorCode() {
        return fillColorCode;
    }

    @Override
    public void setFillColorCode(String fillColorCode) {
        this.fillColorCode = fillColorCode;
    }

    /**
     * Null on a new instance; callers must set it before reading points from it.
     */
    private OMPointList pointList;
    @Override public OMPointList getPointList() { return pointList; }
    public void setPointList(OMPointList pointList) { this.pointList = pointList; }

    /**
     * False by default, so a new polyline is drawn open.
     */
    private boolean closed;
    @Override public boolean isClosed() { return closed; }
    public void setClosed(boolean closed) { this.closed = closed; }

    @CodeField
    @Property("D X Code")
    private String dXCode;
    @Override public String getDXCode() { return dXCode; }
    public void setDXCode(String dXCode) { this.dXCode = dXCode; }
    @CodeField
    @Property("D Y Code")
    private String dYCode;
    @Override public String getDYCode() { return dYCode; }
    public void setDYCode(String dYCode) { this.dYCode = dYCode; }
    private String pointsCode;
    @Override public String getPointsCode() { return pointsCode; }
    public void setPointsCode(String pointsCode) { this.pointsCode = pointsCode; }
}
