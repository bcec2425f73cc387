package com.miremex.objectmodel.elements.graphical.shapes;


/**
 * A rectangle.
 */
public class Rectangle extends AbstractShape implements OMRectangle {

    private String lineColorCode;
    private String fillColorCode;

    @Override
    public String getLineColorCode() {
        return lineColorCode;
    }

    @Override
    public void setLineColorCode(String lineColorCode) {
        this.lineColorCode = lineColorCode;
    }

    @Override
    public String getFillColorCode() {
        return fillColorCode;
    }

    @Override
    public void setFillColorCode(String fillColorCode) {
        this.fillColorCode = fillColorCode;
    }

    private double width;
    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    private double height;
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    private double rotation;
    @Override public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }

    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String zHeightCode;
    @Override public String getZHeightCode() { return zHeightCode; }
    public void setZHeightCode(String zHeightCode) { this.zHeightCode = zHeightCode; }
    private String scaleXCode;
    @Override public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    @Override public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
    private String scaleZCode;
    @Override public String getScaleZCode() { return scaleZCode; }
    public void setScaleZCode(String scaleZCode) { this.scaleZCode = scaleZCode; }
    private String rotationCode;
    @Override public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
    private String widthCode;
    @Override public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    private String heightCode;
    @Override public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }
    private String lineWidthCode;
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    private String lineStyleCode;
    @Override public String getLineStyleCode() { return lineStyleCode; }
    public void setLineStyleCode(String lineStyleCode) { this.lineStyleCode = lineStyleCode; }
}
