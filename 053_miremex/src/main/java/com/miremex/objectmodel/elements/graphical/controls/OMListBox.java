package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A list box.
 */
public interface OMListBox extends OMControl, IVariableLinkable {

    String getFillColorCode();
    String getTextColorCode();
}
