package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A wall: an obstacle drawn with a line whose colour and width may be given by code.
 */
public abstract class AbstractWall extends AbstractMarkup implements OMAbstractWall {
    private String lineColorCode;
    private String lineWidthCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
}
