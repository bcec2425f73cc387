package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A loop block of an action chart.
 */
public interface OMAbstractLoop extends OMAbstractActionElement {
}
