package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * The pointer to the initial state of a statechart (or of a composite state).
 */
public interface OMInitialStatePointer extends OMAbstractGraphicalElement {
}
