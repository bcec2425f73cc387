/*
 * List box model element: to the shared control settings it adds one code string for its initial
 * value, marked as a code field and returned exactly as set.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A list box.
 */
public class ListBox extends Control implements OMListBox {
    @CodeField
    @Property("Default Value Code")
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
