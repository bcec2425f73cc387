package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A 3D object.
 */
public class Object3D extends AbstractShape implements OMObject3D {

    private final List<Object3DColorMapping> colorTable = new ArrayList<>();
    private String fileName;

    private OMResourceReference resourceReference;

    /**
     * @return the 3D file shown (e.g. a .dae file), relative to the model folder: the file of the
     *         model resource the object refers to, else the file name given
     */
    public String getFileName() {
        return resourceReference != null ? resourceReference.getFileName() : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public OMResourceReference getResourceReference() {
        return resourceReference;
    }

    @Override
    public OMResource getResource() {
        return resourceReference == null ? null : resourceReference.getElement();
    }

    /**
     * @param resourceReference the model resource holding the 3D file
     */
    public void setResourceReference(OMResourceReference resourceReference) {
        this.resourceReference = resourceReference;
    }

    /**
     * @return the colors that replace the colors of the 3D file's materials (the list itself)
     */
    public List<Object3DColorMapping> getColorTable() {
        return colorTable;
    }

    // how the file's axes map to the model's, and whether the object is scaled to its file's size
    private AxisOrderEnum axisOrder = AxisOrderEnum.YZX_AXIS_ORDER;
    private boolean autoScale;
    public AxisOrderEnum getAxisOrder() { return axisOrder; }
    public void setAxisOrder(AxisOrderEnum axisOrder) { this.axisOrder = axisOrder; }
    public void setAutoScale(boolean autoScale) { this.autoScale = autoScale; }

    @CodeField
    @Property("Scale Code")
    private String scaleCode;
    @Override public String getScaleCode() { return scaleCode; }
    public void setScaleCode(String scaleCode) { this.scaleCode = scaleCode; }
}
