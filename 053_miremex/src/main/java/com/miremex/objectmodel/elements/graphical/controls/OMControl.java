/*
 * Contract that every control shares: a replication flag and count code, visibility, position,
 * size, enablement and action codes. The count is an ICodeValue, and the others are strings. Here
 * only the flag, the count code, the visible code and the action code have setters.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A control of the user interface.
 */
public interface OMControl extends OMAbstractShape, IResizable {

    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    ICodeValue getReplicationCode();

    void setReplicationCode(ICodeValue replicationCode);

    void setVisibleCode(String visibleCode);

    String getXCode();
    String getYCode();
    String getWidthCode();
    String getHeightCode();
    String getEnableExpression();
    String getActionCode();

    void setActionCode(String actionCode);
}
