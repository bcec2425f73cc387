package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An element of a statechart, possibly inside a composite state.
 */
public interface OMAbstractStateChartElement extends OMAbstractGraphicalElement {

    /**
     * @return the composite state the element is inside, or null at the top level
     */
    OMState getParentState();

    void setParentState(OMState parentState);
}
