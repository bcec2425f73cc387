package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A return block of an action chart.
 */
public interface OMReturn extends OMAbstractActionElement {

    /** @return the returned value's code (empty: a bare return) */
    String getReturnCode();
}
