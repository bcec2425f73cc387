package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;
/**
 * A slider.
 */
public interface OMSlider extends OMControl, IVariableLinkable, INumericRangeControl {

    /**
     * Links the slider to its variable, or (false) unlinks it: then its default value code gives
     * its start value and its action code runs on a change.
     */
    void setLinkTo(boolean linkTo);

    void setLink(OMVariableReference link);

    String getDefaultValueCode();

    void setDefaultValueCode(String defaultValueCode);
}
