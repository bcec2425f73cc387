package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;

/**
 * A line.
 */
public class Line extends AbstractShape implements OMLine {

    private String lineColorCode;

    @Override
    public String getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(String lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    private double dX;
    @Override public double getDX() { return dX; }
    public void setDX(double dX) { this.dX = dX; }
    private double dY;
    @Override public double getDY() { return dY; }
    public void setDY(double dY) { this.dY = dY; }

    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String zHeightCode;
    @Override public String getZHeightCode() { return zHeightCode; }
    public void setZHeightCode(String zHeightCode) { this.zHeightCode = zHeightCode; }
    private String dXCode;
    @Override public String getDXCode() { return dXCode; }
    public void setDXCode(String dXCode) { this.dXCode = dXCode; }
    private String dYCode;
    @Override public String getDYCode() { return dYCode; }
    public void setDYCode(String dYCode) { this.dYCode = dYCode; }
    private String dZCode;
    @Override public String getDZCode() { return dZCode; }
    public void setDZCode(String dZCode) { this.dZCode = dZCode; }
    private String scaleXCode;
    @Override public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    @Override public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
    private String scaleZCode;
    @Override public String getScaleZCode() { return scaleZCode; }
    public void setScaleZCode(String scaleZCode) { this.scaleZCode = scaleZCode; }
    private String rotationCode;
    @Override public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
    private String lineWidthCode;
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    private String lineStyleCode;
    @Override public String getLineStyleCode() { return lineStyleCode; }
    public void setLineStyleCode(String lineStyleCode) { this.lineStyleCode = lineStyleCode; }
}
