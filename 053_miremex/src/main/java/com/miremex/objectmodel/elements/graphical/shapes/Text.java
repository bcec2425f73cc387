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

    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String scaleXCode;
    @Override public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    @Override public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
    private String rotationCode;
    @Override public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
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
