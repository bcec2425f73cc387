package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A wall: an obstacle drawn with a line whose colour and width may be given by code.
 */
public abstract class AbstractWall extends AbstractMarkup implements OMAbstractWall {
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @CodeField
    @Property("Line Width Code")
    private String lineWidthCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
}
