package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A line element of a level, drawn in a colour that may be given by code.
 */
public abstract class AbstractLevelLineElement extends AbstractMarkup implements OMAbstractLevelLineElement {
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
