package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A combo box.
 */
public class ComboBox extends Control implements OMComboBox {
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
