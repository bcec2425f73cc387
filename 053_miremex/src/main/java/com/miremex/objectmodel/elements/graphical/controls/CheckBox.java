package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A check box.
 */
public class CheckBox extends Control implements OMCheckBox {
    private String labelCode;
    @Override public String getLabelCode() { return labelCode; }
    public void setLabelCode(String labelCode) { this.labelCode = labelCode; }
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
