/*
 * Connector between agents with a source, a target and a point list; the setters only store the
 * given end and do not touch the ends' connection lists.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A connector between agents.
 */
public class Connector extends AbstractGraphicalElement implements OMConnector {
    /**
     * Created with the connector and never replaced, since there is no setter; callers change
     * points through the returned list.
     */
    private com.miremex.objectmodel.elements.geometry.OMPointList<?> pointList = new com.miremex.objectmodel.elements.geometry.GPointList<>();

    @Override public com.miremex.objectmodel.elements.geometry.OMPointList<?> getPointList() { return pointList; }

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
}
