package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;

/**
 * A shape.
 */
public interface OMAbstractShape extends OMAbstractGraphicalElement, IReplicatable, IVisibleCode {

    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    ICodeValue getReplicationCode();

    void setReplicationCode(ICodeValue replicationCode);

    void setVisibleCode(ICodeValue visibleCode);
}
