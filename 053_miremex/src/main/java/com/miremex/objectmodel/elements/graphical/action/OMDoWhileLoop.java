package com.miremex.objectmodel.elements.graphical.action;

/**
 * A do-while loop of an action chart: its body runs once, then again as long as its condition holds.
 */
public interface OMDoWhileLoop extends OMAbstractLoop {

    /**
     * @return the first block of the loop's body
     */
    OMAbstractActionElement getBodyAction();

    /**
     * @return the condition of the loop (empty: true)
     */
    String getConditionCode();
}
