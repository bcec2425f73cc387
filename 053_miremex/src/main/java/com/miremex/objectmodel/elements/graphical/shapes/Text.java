package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A text.
 */
public class Text extends AbstractShape implements OMText {

    private String text;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    private String colorCode;
    @Override public String getColorCode() { return colorCode; }
    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
    private String fontCode;
    @Override public String getFontCode() { return fontCode; }
    public void setFontCode(String fontCode) { this.fontCode = fontCode; }
    private String textCode;
    @Override public String getTextCode() { return textCode; }
    public void setTextCode(String textCode) { this.textCode = textCode; }
    private String alignmentCode;
    @Override public String getAlignmentCode() { return alignmentCode; }
    public void setAlignmentCode(String alignmentCode) { this.alignmentCode = alignmentCode; }
}
