package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A check box.
 */
public class CheckBox extends Control implements OMCheckBox {
    private String fontCode;
    @Override public String getFontCode() { return fontCode; }
    public void setFontCode(String fontCode) { this.fontCode = fontCode; }
    private String labelCode;
    @Override public String getLabelCode() { return labelCode; }
    public void setLabelCode(String labelCode) { this.labelCode = labelCode; }
    private String textColorCode;
    @Override public String getTextColorCode() { return textColorCode; }
    public void setTextColorCode(String textColorCode) { this.textColorCode = textColorCode; }
}
