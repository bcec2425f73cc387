package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A group of radio buttons.
 */
public interface OMRadioButtons extends OMControl, IDefaultValueCode, IVariableLinkable {

    String getFontCode();
    String getTextColorCode();
}
