package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A group of radio buttons.
 */
public class RadioButtons extends Control implements OMRadioButtons {
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
