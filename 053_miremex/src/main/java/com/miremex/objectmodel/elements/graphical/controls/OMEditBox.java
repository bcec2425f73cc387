/*
 * Edit box contract: fill, font and text-colour codes, with a default-value code, a variable link
 * and min and max range codes.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * An edit box.
 */
public interface OMEditBox extends OMControl, IDefaultValueCode, IVariableLinkable, INumericRangeControl {

    String getFillColorCode();
    String getFontCode();
    String getTextColorCode();
}
