/*
 * Check box control keeping the code of its label and the code of its default value, both
 * annotated as code fields; the accessors only store and return the strings.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A check box.
 */
public class CheckBox extends Control implements OMCheckBox {
    @CodeField
    @Property("Label Code")
    private String labelCode;
    @Override public String getLabelCode() { return labelCode; }
    public void setLabelCode(String labelCode) { this.labelCode = labelCode; }
    /**
     * Null until set, since no default value code is given here.
     */
    @CodeField
    @Property("Default Value Code")
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
