package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A stop line on a road; a junction makes one at each road end it joins.
 */
public class RoadStopline extends AbstractMarkup implements OMAbstractRoadMarkup, ITrafficLightLine {

    private boolean onForwardSide;
    private double offset;
    private RoadJunction junction;

    @Override public boolean isOnForwardSide() { return onForwardSide; }
    public void setOnForwardSide(boolean onForwardSide) { this.onForwardSide = onForwardSide; }
    @Override public double getOffset() { return offset; }
    public void setOffset(double offset) { this.offset = offset; }
    /** @return the junction the stop line stands at, or null for one the user placed */
    public RoadJunction getJunction() { return junction; }
    public void setJunction(RoadJunction junction) { this.junction = junction; }

    private int rightLane;
    private int leftLane;
    /** @return the first lane the line crosses */
    public int getRightLane() { return rightLane; }
    public void setRightLane(int rightLane) { this.rightLane = rightLane; }
    /** @return the lane after the last one the line crosses */
    public int getLeftLane() { return leftLane; }
    public void setLeftLane(int leftLane) { this.leftLane = leftLane; }
}
