package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A line pedestrians head for, drawn in a colour that may be given by code.
 */
public class TargetLine extends AbstractMarkup implements OMTargetLine {
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
