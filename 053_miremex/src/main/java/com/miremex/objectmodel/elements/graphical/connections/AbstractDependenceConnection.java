package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A connection telling that its target depends on its source (as a link of a system-dynamics
 * diagram); the conversion log shows it with its source's icon.
 */
public abstract class AbstractDependenceConnection extends AbstractGraphicalElement implements IConnection {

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
