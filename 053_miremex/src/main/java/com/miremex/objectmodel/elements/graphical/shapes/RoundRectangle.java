package com.miremex.objectmodel.elements.graphical.shapes;


/**
 * A rectangle with rounded corners.
 */
public class RoundRectangle extends AbstractShape implements OMRoundRectangle {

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

    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String scaleXCode;
    @Override public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    @Override public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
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
    private String radiusCode;
    @Override public String getRadiusCode() { return radiusCode; }
    public void setRadiusCode(String radiusCode) { this.radiusCode = radiusCode; }
}
