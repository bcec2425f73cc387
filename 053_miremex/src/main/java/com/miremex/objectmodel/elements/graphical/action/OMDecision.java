package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A decision block of an action chart.
 */
public interface OMDecision extends OMAbstractActionElement {

    /** @return the condition (empty: true) */
    String getConditionCode();

    /** @return the first block of the branch taken when the condition holds, or null */
    OMAbstractActionElement getTrueAction();

    /** @return the first block of the branch taken otherwise, or null */
    OMAbstractActionElement getFalseAction();
}
