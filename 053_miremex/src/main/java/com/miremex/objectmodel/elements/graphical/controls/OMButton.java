/*
 * Button contract: font, label and text-colour codes, plus a plain label text that can be read and
 * replaced.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A button.
 */
public interface OMButton extends OMControl {

    String getFontCode();
    String getLabelCode();
    String getTextColorCode();

    String getLabelText();

    void setLabelText(String labelText);
}
