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

    private String radiusCode;
    @Override public String getRadiusCode() { return radiusCode; }
    public void setRadiusCode(String radiusCode) { this.radiusCode = radiusCode; }
}
