package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * The pointer to the initial state of a statechart (or of a composite state).
 */
public interface OMInitialStatePointer extends OMAbstractGraphicalElement {

    /** @return the pointer's start (its location side) */
    com.miremex.objectmodel.elements.geometry.OMPoint getStartPoint();

    /** @return the pointer's end, at the state it points to */
    com.miremex.objectmodel.elements.geometry.OMPoint getEndPoint();
}
