package com.miremex.objectmodel.elements.graphical.shapes;


/**
 * An arc.
 */
public class Arc extends AbstractShape implements OMArc {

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
    private String zCode;
    @Override public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String zHeightCode;
    @Override public String getZHeightCode() { return zHeightCode; }
    public void setZHeightCode(String zHeightCode) { this.zHeightCode = zHeightCode; }
    private String dZCode;
    @Override public String getDZCode() { return dZCode; }
    public void setDZCode(String dZCode) { this.dZCode = dZCode; }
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
    private String radiusXCode;
    @Override public String getRadiusXCode() { return radiusXCode; }
    public void setRadiusXCode(String radiusXCode) { this.radiusXCode = radiusXCode; }
    private String radiusYCode;
    @Override public String getRadiusYCode() { return radiusYCode; }
    public void setRadiusYCode(String radiusYCode) { this.radiusYCode = radiusYCode; }
    private String startAngleCode;
    @Override public String getStartAngleCode() { return startAngleCode; }
    public void setStartAngleCode(String startAngleCode) { this.startAngleCode = startAngleCode; }
    private String angleCode;
    @Override public String getAngleCode() { return angleCode; }
    public void setAngleCode(String angleCode) { this.angleCode = angleCode; }
    private String lineWidthCode;
    @Override public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    private String lineStyleCode;
    @Override public String getLineStyleCode() { return lineStyleCode; }
    public void setLineStyleCode(String lineStyleCode) { this.lineStyleCode = lineStyleCode; }
    private boolean circle;
    @Override public boolean isCircle() { return circle; }
    public void setCircle(boolean circle) { this.circle = circle; }
}
