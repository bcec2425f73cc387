/*
 * Slider model element: to the shared control settings it adds min and max range codes and a
 * default value code. Its linked state lives only in the link reference it inherits from Control,
 * which setLinkTo can clear.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;


/**
 * A slider.
 */
public class Slider extends Control implements OMSlider {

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
     * Only the false case acts, by clearing the inherited link so that isLinkTo returns false.
     * Passing true leaves the link as it is, so a slider counts as linked only once setLink gives
     * it a non-null reference.
     */
    @Override
    public void setLinkTo(boolean linkTo) {
        if (!linkTo) {
            setLink(null);
        }
    }

    @CodeField
    @Property("Default Value Code")
    private String defaultValueCode;
    @Override public String getDefaultValueCode() { return defaultValueCode; }
    @Override public void setDefaultValueCode(String defaultValueCode) { this.defaultValueCode = defaultValueCode; }
}
