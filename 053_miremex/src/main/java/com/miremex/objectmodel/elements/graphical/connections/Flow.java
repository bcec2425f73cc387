/*
 * System-dynamics flow that is both a formula variable and a connection: it keeps its source and
 * target ends, the points of its drawn path and the index of its valve. Every setter stores its
 * value without checks and without updating the ends' connection lists.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;

import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;

/**
 * A flow of a system-dynamics diagram.
 */
public class Flow extends AbstractFormulaVariable implements OMFlow {

    private IConnectable source;
    private IConnectable target;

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

    private OMPointList pointList = new GPointList<>();
    @Override public OMPointList getPointList() { return pointList; }
    public void setPointList(OMPointList pointList) { this.pointList = pointList; }
    /**
     * Starts at 0; not checked against the size of the point list.
     */
    private int valveIndex;
    @Override public int getValveIndex() { return valveIndex; }
    @Override public void setValveIndex(int valveIndex) { this.valveIndex = valveIndex; }
}
