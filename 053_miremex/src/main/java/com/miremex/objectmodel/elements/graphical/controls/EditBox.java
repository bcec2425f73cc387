package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * An edit box.
 */
public class EditBox extends Control implements OMEditBox {

    private ICodeValue minValue;
    private ICodeValue maxValue;

    @Override
    public ICodeValue getMinValue() {
        return minValue;
    }

    @Override
    public void setMinValue(ICodeValue minValue) {
        this.minValue = minValue;
    }

    @Override
    public ICodeValue getMaxValue() {
        return maxValue;
    }

    @Override
    public void setMaxValue(ICodeValue maxValue) {
        this.maxValue = maxValue;
    }
}
