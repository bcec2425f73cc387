/*
 * The settings every shape exposes: the replication flag and its code, setting the visibility
 * code, and the code run on click. Through its superinterfaces each shape is also an
 * animation-layer element.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;

/**
 * A shape.
 */
public interface OMAbstractShape extends OMAbstractAnimationLayerElement, IReplicatable, IVisibleCode {

    /**
     * Declared here too even though IReplicatable is extended; the flag and the code are set
     * separately.
     */
    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    ICodeValue getReplicationCode();

    void setReplicationCode(ICodeValue replicationCode);

    void setVisibleCode(String visibleCode);

    /** @return the code run when the shape is clicked */
    String getOnClickCode();
}
