package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A control choosing a number within a range.
 */
public interface INumericRangeControl extends OMAbstractGraphicalElement {

    ICodeValue getMinValue();

    void setMinValue(ICodeValue minValue);

    ICodeValue getMaxValue();

    void setMaxValue(ICodeValue maxValue);
}
