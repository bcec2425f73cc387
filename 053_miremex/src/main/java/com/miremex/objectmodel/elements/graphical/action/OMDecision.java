package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A decision block of an action chart.
 */
public interface OMDecision extends OMAbstractActionElement {
}
