package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;

/**
 * A shape.
 */
public abstract class AbstractShape extends AbstractAnimationLayerElement implements OMAbstractShape {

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
}
