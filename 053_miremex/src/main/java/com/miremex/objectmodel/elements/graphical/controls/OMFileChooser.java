/*
 * File chooser contract: fill and text-colour codes and a variable link, but no default-value
 * code.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A file chooser.
 */
public interface OMFileChooser extends OMControl, IVariableLinkable {

    String getFillColorCode();
    String getTextColorCode();
}
