package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A connector between agents.
 */
public class Connector extends AbstractGraphicalElement implements OMConnector {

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
