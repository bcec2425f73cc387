package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3D object.
 */
public class Object3D extends AbstractShape implements OMObject3D {

    private final List<Object3DColorMapping> colorTable = new ArrayList<>();
    private String fileName;

    /**
     * @return the 3D file shown (e.g. a .dae file), relative to the model folder
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the colors that replace the colors of the 3D file's materials (the list itself)
     */
    public List<Object3DColorMapping> getColorTable() {
        return colorTable;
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
    private String scaleCode;
    @Override public String getScaleCode() { return scaleCode; }
    public void setScaleCode(String scaleCode) { this.scaleCode = scaleCode; }
    private String rotationCode;
    @Override public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
}
