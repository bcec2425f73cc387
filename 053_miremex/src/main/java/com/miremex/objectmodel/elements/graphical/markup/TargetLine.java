package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A line pedestrians head for, drawn in a colour that may be given by code.
 */
public class TargetLine extends AbstractMarkup implements OMTargetLine {
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
