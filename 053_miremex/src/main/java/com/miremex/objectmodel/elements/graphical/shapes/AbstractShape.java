/*
 * Base for the model's shapes. It holds replication and visibility code, a line colour value, and
 * code texts for position, z, scale, rotation, size, line width, line style and a click action,
 * all kept as source text. Each @CodeField field carries a @Property display name. getGroup
 * derives the shape's group from its parent on every call instead of storing it, so moving the
 * shape to another parent changes its group at once.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A shape.
 */
public abstract class AbstractShape extends AbstractAnimationLayerElement implements OMAbstractShape, AbstractLevelElement, IGroupable {

    private boolean replicatedFlag;
    /**
     * This is held as an ICodeValue, while every other code field in this class is a plain String.
     */
    @CodeField
    @Property("Replication Code")
    private ICodeValue replicationCode;
    @CodeField
    @Property("Visible Code")
    private String visibleCode;

    @Override
    public boolean isReplicatedFlag() {
        return replicatedFlag;
    }

    @Override
    public void setReplicatedFlag(boolean replicatedFlag) {
        this.replicatedFlag = replicatedFlag;
    }

    @Override
    public ICodeValue getReplicationCode() {
        return replicationCode;
    }

    @Override
    public void setReplicationCode(ICodeValue replicationCode) {
        this.replicationCode = replicationCode;
    }

    @Override
    public String getVisibleCode() {
        return visibleCode;
    }

    @Override
    public void setVisibleCode(String visibleCode) {
        this.visibleCode = visibleCode;
    }

    private Integer lineColor;
    public Integer getLineColor() { return lineColor; }
    public void setLineColor(Integer lineColor) { this.lineColor = lineColor; }

    /**
     * Under JavaBeans naming, getXCode names a property XCode, not xCode, because both leading
     * letters are capitals. The same holds for getYCode, getZCode, getZHeightCode and getDZCode.
     */
    @CodeField
    @Property("X Code")
    private String xCode;
    public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    @CodeField
    @Property("Y Code")
    private String yCode;
    public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    @CodeField
    @Property("Z Code")
    private String zCode;
    public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    @CodeField
    @Property("Z Height Code")
    private String zHeightCode;
    public String getZHeightCode() { return zHeightCode; }
    public void setZHeightCode(String zHeightCode) { this.zHeightCode = zHeightCode; }
    @CodeField
    @Property("D Z Code")
    private String dZCode;
    public String getDZCode() { return dZCode; }
    public void setDZCode(String dZCode) { this.dZCode = dZCode; }
    @CodeField
    @Property("Scale X Code")
    private String scaleXCode;
    public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    @CodeField
    @Property("Scale Y Code")
    private String scaleYCode;
    public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
    @CodeField
    @Property("Scale Z Code")
    private String scaleZCode;
    public String getScaleZCode() { return scaleZCode; }
    public void setScaleZCode(String scaleZCode) { this.scaleZCode = scaleZCode; }
    @CodeField
    @Property("Rotation Code")
    private String rotationCode;
    public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
    @CodeField
    @Property("Width Code")
    private String widthCode;
    public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    @CodeField
    @Property("Height Code")
    private String heightCode;
    public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }
    @CodeField
    @Property("Line Width Code")
    private String lineWidthCode;
    public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    @CodeField
    @Property("Line Style Code")
    private String lineStyleCode;
    public String getLineStyleCode() { return lineStyleCode; }
    public void setLineStyleCode(String lineStyleCode) { this.lineStyleCode = lineStyleCode; }
    @CodeField
    @Property("On Click Code")
    private String onClickCode;
    @Override public String getOnClickCode() { return onClickCode; }
    public void setOnClickCode(String onClickCode) { this.onClickCode = onClickCode; }

    /**
     * The group is recomputed on each call: the parent if it is a Group, otherwise null. A shape
     * nested in some other container therefore reports no group, even if that container sits
     * inside a group.
     */
    @Override
    public Group getGroup() { return getParent() instanceof Group ? (Group) getParent() : null; }
}
