package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A code block of an action chart.
 */
public interface OMCode extends OMAbstractActionElement {
}
