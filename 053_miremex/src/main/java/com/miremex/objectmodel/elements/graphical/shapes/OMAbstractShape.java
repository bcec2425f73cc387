package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;

/**
 * A shape.
 */
public interface OMAbstractShape extends OMAbstractGraphicalElement, IReplicatable {

    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    ICodeValue getReplicationCode();

    void setReplicationCode(ICodeValue replicationCode);
}
