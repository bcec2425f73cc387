package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.ArrayList;
import java.util.List;

/**
 * A CAD drawing.
 */
public class CADDrawing extends AbstractShape implements OMCADDrawing {

    private final List<OMCADLayer> layers = new ArrayList<>();
    @Override public List<OMCADLayer> getLayers() { return layers; }

    private String xCode;
    @Override public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    @Override public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String widthCode;
    @Override public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    private String heightCode;
    @Override public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }
    private String scaleXCode;
    @Override public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    @Override public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
}
