package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A button.
 */
public class Button extends Control implements OMButton {
    private String labelCode;
    @Override public String getLabelCode() { return labelCode; }
    public void setLabelCode(String labelCode) { this.labelCode = labelCode; }
    private String labelText;
    @Override public String getLabelText() { return labelText; }
    @Override public void setLabelText(String labelText) { this.labelText = labelText; }
}
