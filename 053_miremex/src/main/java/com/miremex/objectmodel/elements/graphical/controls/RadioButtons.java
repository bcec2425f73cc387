package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A group of radio buttons.
 */
public class RadioButtons extends Control implements OMRadioButtons {
    private String fontCode;
    @Override public String getFontCode() { return fontCode; }
    public void setFontCode(String fontCode) { this.fontCode = fontCode; }
    private String textColorCode;
    @Override public String getTextColorCode() { return textColorCode; }
    public void setTextColorCode(String textColorCode) { this.textColorCode = textColorCode; }
}
