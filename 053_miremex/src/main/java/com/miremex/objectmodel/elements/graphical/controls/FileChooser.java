package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A file chooser.
 */
public class FileChooser extends Control implements OMFileChooser {
    private String fillColorCode;
    @Override public String getFillColorCode() { return fillColorCode; }
    public void setFillColorCode(String fillColorCode) { this.fillColorCode = fillColorCode; }
    private String textColorCode;
    @Override public String getTextColorCode() { return textColorCode; }
    public void setTextColorCode(String textColorCode) { this.textColorCode = textColorCode; }
}
