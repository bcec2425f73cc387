package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An element of a statechart.
 */
public abstract class AbstractStateChartElement extends AbstractGraphicalElement implements OMAbstractStateChartElement {

    private OMBaseState parentState;

    @Override
    public OMBaseState getParentState() {
        return parentState;
    }

    @Override
    public void setParentState(OMBaseState parentState) {
        this.parentState = parentState;
    }
}
