package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A markup element fluid flows through (a pipe, a bulk conveyor belt), drawn in a colour that may
 * be given by code.
 */
public abstract class AbstractFluidMarkup extends AbstractMarkup implements OMAbstractFluidMarkup {
    private String lineColorCode;
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
}
