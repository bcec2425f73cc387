/*
 * List box contract: fill and text-colour codes, plus a default-value code and a variable link.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A list box.
 */
public interface OMListBox extends OMControl, IDefaultValueCode, IVariableLinkable {

    String getFillColorCode();
    String getTextColorCode();
}
