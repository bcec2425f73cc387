package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A list box.
 */
public class ListBox extends Control implements OMListBox {
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
