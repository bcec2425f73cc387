package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A line element of a level, drawn in a colour that may be given by code.
 */
public abstract class AbstractLevelLineElement extends AbstractMarkup implements OMAbstractLevelLineElement {
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
