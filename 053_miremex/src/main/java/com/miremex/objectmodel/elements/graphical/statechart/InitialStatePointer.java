/*
 * Holds an initial-state pointer as a connection: a source and target, an action code string and
 * an end point. Its start point is not stored; it is computed from the element's location each
 * time it is read. The end point is stored and returned by reference, so changes made through
 * getEndPoint affect this pointer.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.geometry.GPoint;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The pointer to the initial state of a composite state.
 */
public class InitialStatePointer extends AbstractStateChartElement implements OMInitialStatePointer {

    /**
     * Both ends start as null until set.
     */
    private IConnectable source;
    private IConnectable target;
    @CodeField
    @Property("Action")
    private String action;

    @Override
    public IConnectable getSource() {
        return source;
    }

    @Override
    public void setSource(IConnectable source) {
        this.source = source;
    }

    @Override
    public IConnectable getTarget() {
        return target;
    }

    @Override
    public void setTarget(IConnectable target) {
        this.target = target;
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Begins as a fresh GPoint, so it is never null unless setEndPoint is given null.
     */
    private GPoint endPoint = new GPoint();

    /** The pointer starts at its location. */
    @Override
    public GPoint getStartPoint() {
        // Returns a new GPoint on each call, with the coordinates cast to int, which truncates
        // toward zero: a location of 10.7 and -3.5 gives 10 and -3.
        return new GPoint((int) getX(), (int) getY());
    }

    @Override
    public GPoint getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(GPoint endPoint) {
        this.endPoint = endPoint;
    }
}
