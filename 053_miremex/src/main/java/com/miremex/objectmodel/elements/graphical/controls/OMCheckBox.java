/*
 * Check box contract: font, label and text-colour codes, plus a default-value code and a variable
 * link.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A check box.
 */
public interface OMCheckBox extends OMControl, IDefaultValueCode, IVariableLinkable {

    String getFontCode();
    String getLabelCode();
    String getTextColorCode();
}
