package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A check box.
 */
public interface OMCheckBox extends OMControl, IVariableLinkable {

    String getFontCode();
    String getLabelCode();
    String getTextColorCode();
}
