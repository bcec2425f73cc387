package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A break block of an action chart.
 */
public interface OMBreak extends OMAbstractActionElement {

    /** @return true for continue, false for break */
    boolean isContinue();
}
