/*
 * Stores a lane connector's curve, its two IConnectable ends and the lane number at each end; the
 * road markup side and offset are answered with constants instead of stored fields.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A connector of lanes across a junction: from a lane of one road to a lane of another, along a
 * curve (points relative to its location).
 */
public class LaneConnector extends AbstractMarkup implements OMLaneConnector {

    /**
     * Unlike Road and RailTrack, this starts as null, so getPointList returns null until
     * setPointList is called.
     */
    private OMPointList pointList;
    private IConnectable source;
    private IConnectable target;
    /**
     * Lane numbers at the source and target; they default to 0 and are not checked against the
     * roads' lane counts here.
     */
    private int sourceLane;
    private int targetLane;

    @Override public OMPointList getPointList() { return pointList; }
    @Override public void setPointList(OMPointList pointList) { this.pointList = pointList; }
    @Override public IConnectable getSource() { return source; }
    @Override public void setSource(IConnectable source) { this.source = source; }
    @Override public IConnectable getTarget() { return target; }
    @Override public void setTarget(IConnectable target) { this.target = target; }
    @Override public int getSourceLane() { return sourceLane; }
    @Override public void setSourceLane(int sourceLane) { this.sourceLane = sourceLane; }
    @Override public int getTargetLane() { return targetLane; }
    @Override public void setTargetLane(int targetLane) { this.targetLane = targetLane; }
    /**
     * Fixed false and 0: a connector keeps no side or offset of its own, whereas Road stores both
     * as fields.
     */
    @Override public boolean isOnForwardSide() { return false; }
    @Override public double getOffset() { return 0; }
}
