package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A slider.
 */
public interface OMSlider extends OMControl, IVariableLinkable, INumericRangeControl {
}
