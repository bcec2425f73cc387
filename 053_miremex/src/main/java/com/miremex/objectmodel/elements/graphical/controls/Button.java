/*
 * Button control with two label settings: labelCode, a code field under the property name "Label
 * Code", and plain labelText.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A button.
 */
public class Button extends Control implements OMButton {
    @CodeField
    @Property("Label Code")
    private String labelCode;
    @Override public String getLabelCode() { return labelCode; }
    public void setLabelCode(String labelCode) { this.labelCode = labelCode; }
    /**
     * Kept apart from labelCode; neither setter changes the other field.
     */
    private String labelText;
    @Override public String getLabelText() { return labelText; }
    @Override public void setLabelText(String labelText) { this.labelText = labelText; }
}
