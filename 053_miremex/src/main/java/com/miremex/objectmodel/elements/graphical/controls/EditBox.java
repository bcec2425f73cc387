/*
 * Edit box model element: to the shared control settings it adds min and max value codes for a
 * numeric range, and a default value code. All three are stored verbatim.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;


/**
 * An edit box.
 */
public class EditBox extends Control implements OMEditBox {

    /**
     * The bounds are strings rather than numbers, so a bound may be an expression; nothing checks
     * that min lies below max.
     */
    @CodeField
    @Property("Min Value")
    private String minValue;
    @CodeField
    @Property("Max Value")
    private String maxValue;

    @Override
    public String getMinValue() {
        return minValue;
    }

    @Override
    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    @Override
    public String getMaxValue() {
        return maxValue;
    }

    @Override
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }
    /**
     * The initial value code is kept beside the inherited variable link; nothing here chooses
     * between them.
     */
    @CodeField
    @Property("Default Value Code")
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
