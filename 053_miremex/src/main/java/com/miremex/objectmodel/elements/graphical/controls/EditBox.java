package com.miremex.objectmodel.elements.graphical.controls;


/**
 * An edit box.
 */
public class EditBox extends Control implements OMEditBox {

    private String minValue;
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
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
