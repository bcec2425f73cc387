package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A control of the user interface.
 */
public abstract class Control extends AbstractGraphicalElement implements OMControl {

    private boolean replicatedFlag;
    private ICodeValue replicationCode;
    private ICodeValue visibleCode;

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
    public ICodeValue getVisibleCode() {
        return visibleCode;
    }

    @Override
    public void setVisibleCode(ICodeValue visibleCode) {
        this.visibleCode = visibleCode;
    }

    private OMVariableReference link;
    /** Whether the control is linked to a variable. */;
    public boolean isLinkTo() { return link != null; }
    public OMVariableReference getLink() { return link; }
    public void setLink(OMVariableReference link) { this.link = link; }
}
