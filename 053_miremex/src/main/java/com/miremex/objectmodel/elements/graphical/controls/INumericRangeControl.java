package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A control choosing a number within a range.
 */
public interface INumericRangeControl extends OMAbstractGraphicalElement {

    String getMinValue();

    void setMinValue(String minValue);

    String getMaxValue();

    void setMaxValue(String maxValue);
}
