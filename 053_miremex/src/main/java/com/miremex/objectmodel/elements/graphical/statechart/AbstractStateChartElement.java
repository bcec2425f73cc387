/*
 * Gives each statechart element a reference to the composite state it sits in, which stays null
 * until set.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An element of a statechart.
 */
public abstract class AbstractStateChartElement extends AbstractGraphicalElement implements OMAbstractStateChartElement {

    /**
     * Null for an element at the top level of a statechart.
     */
    private OMState parentState;

    @Override
    public OMState getParentState() {
        return parentState;
    }

    @Override
    public void setParentState(OMState parentState) {
        this.parentState = parentState;
    }
}
