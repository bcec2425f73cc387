package com.miremex.objectmodel.elements.graphical.controls;


/**
 * An edit box.
 */
public class EditBox extends Control implements OMEditBox {

    private String minValue;
    private String maxValue;

    @Override
    public String getMinValue() {
        return minValue;
    }

    @Override
    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    @Override
    public String getMaxValue() {
        return maxValue;
    }

    @Override
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    private String fillColorCode;
    @Override public String getFillColorCode() { return fillColorCode; }
    public void setFillColorCode(String fillColorCode) { this.fillColorCode = fillColorCode; }
    private String fontCode;
    @Override public String getFontCode() { return fontCode; }
    public void setFontCode(String fontCode) { this.fontCode = fontCode; }
    private String textColorCode;
    @Override public String getTextColorCode() { return textColorCode; }
    public void setTextColorCode(String textColorCode) { this.textColorCode = textColorCode; }
}
