/*
 * Declares a lane connector's read and write contract: its point list, its source and target ends
 * and the lane number at each end, on top of the road markup side and offset.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A connector of lanes.
 */
public interface OMLaneConnector extends OMAbstractRoadMarkup {

    OMPointList getPointList();
    void setPointList(OMPointList pointList);
    IConnectable getSource();
    void setSource(IConnectable source);
    IConnectable getTarget();
    void setTarget(IConnectable target);
    int getSourceLane();
    void setSourceLane(int sourceLane);
    int getTargetLane();
    void setTargetLane(int targetLane);
}
