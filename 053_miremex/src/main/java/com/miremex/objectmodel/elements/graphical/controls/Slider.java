package com.miremex.objectmodel.elements.graphical.controls;


/**
 * A slider.
 */
public class Slider extends Control implements OMSlider {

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

    @Override
    public void setLinkTo(boolean linkTo) {
        if (!linkTo) {
            setLink(null);
        }
    }

    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    @Override public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
