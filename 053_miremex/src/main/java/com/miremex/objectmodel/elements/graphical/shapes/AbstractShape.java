package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;

/**
 * A shape.
 */
public abstract class AbstractShape extends AbstractAnimationLayerElement implements OMAbstractShape, AbstractLevelElement, IGroupable {

    private boolean replicatedFlag;
    private ICodeValue replicationCode;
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

    private String xCode;
    public String getXCode() { return xCode; }
    public void setXCode(String xCode) { this.xCode = xCode; }
    private String yCode;
    public String getYCode() { return yCode; }
    public void setYCode(String yCode) { this.yCode = yCode; }
    private String zCode;
    public String getZCode() { return zCode; }
    public void setZCode(String zCode) { this.zCode = zCode; }
    private String zHeightCode;
    public String getZHeightCode() { return zHeightCode; }
    public void setZHeightCode(String zHeightCode) { this.zHeightCode = zHeightCode; }
    private String dZCode;
    public String getDZCode() { return dZCode; }
    public void setDZCode(String dZCode) { this.dZCode = dZCode; }
    private String scaleXCode;
    public String getScaleXCode() { return scaleXCode; }
    public void setScaleXCode(String scaleXCode) { this.scaleXCode = scaleXCode; }
    private String scaleYCode;
    public String getScaleYCode() { return scaleYCode; }
    public void setScaleYCode(String scaleYCode) { this.scaleYCode = scaleYCode; }
    private String scaleZCode;
    public String getScaleZCode() { return scaleZCode; }
    public void setScaleZCode(String scaleZCode) { this.scaleZCode = scaleZCode; }
    private String rotationCode;
    public String getRotationCode() { return rotationCode; }
    public void setRotationCode(String rotationCode) { this.rotationCode = rotationCode; }
    private String widthCode;
    public String getWidthCode() { return widthCode; }
    public void setWidthCode(String widthCode) { this.widthCode = widthCode; }
    private String heightCode;
    public String getHeightCode() { return heightCode; }
    public void setHeightCode(String heightCode) { this.heightCode = heightCode; }
    private String lineWidthCode;
    public String getLineWidthCode() { return lineWidthCode; }
    public void setLineWidthCode(String lineWidthCode) { this.lineWidthCode = lineWidthCode; }
    private String lineStyleCode;
    public String getLineStyleCode() { return lineStyleCode; }
    public void setLineStyleCode(String lineStyleCode) { this.lineStyleCode = lineStyleCode; }
    private String onClickCode;
    @Override public String getOnClickCode() { return onClickCode; }
    public void setOnClickCode(String onClickCode) { this.onClickCode = onClickCode; }

    @Override
    public Group getGroup() { return getParent() instanceof Group ? (Group) getParent() : null; }
}
