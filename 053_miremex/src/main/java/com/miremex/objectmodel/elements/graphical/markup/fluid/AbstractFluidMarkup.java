package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A markup element fluid flows through (a pipe, a bulk conveyor belt), drawn in a colour that may
 * be given by code.
 */
public abstract class AbstractFluidMarkup extends AbstractMarkup implements OMAbstractFluidMarkup {
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
