package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;

/**
 * A chart.
 */
public interface OMAbstractChart extends OMAbstractGraphicalElement, IReplicatable {

    boolean isReplicatedFlag();

    void setReplicatedFlag(boolean replicatedFlag);

    ICodeValue getReplicationCode();

    void setReplicationCode(ICodeValue replicationCode);

    String getXCode();
    String getYCode();
    String getWidthCode();
    String getHeightCode();
}
