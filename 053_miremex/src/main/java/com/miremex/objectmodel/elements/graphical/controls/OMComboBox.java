/*
 * Combo box contract: fill and text-colour codes, plus a default-value code and a variable link.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A combo box.
 */
public interface OMComboBox extends OMControl, IDefaultValueCode, IVariableLinkable {

    String getFillColorCode();
    String getTextColorCode();
}
