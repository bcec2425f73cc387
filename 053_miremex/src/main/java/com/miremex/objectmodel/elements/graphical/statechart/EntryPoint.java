package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * The entry point of a statechart.
 */
public class EntryPoint extends AbstractStateChartElement implements OMEntryPoint {

    private IConnectable target;
    private String action;
    private boolean logging;

    @Override
    public IConnectable getTarget() {
        return target;
    }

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

    @Override
    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }
}
