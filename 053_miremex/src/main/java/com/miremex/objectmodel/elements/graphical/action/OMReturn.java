package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A return block of an action chart.
 */
public interface OMReturn extends OMAbstractActionElement {
}
