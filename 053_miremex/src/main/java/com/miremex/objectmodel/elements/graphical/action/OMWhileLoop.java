package com.miremex.objectmodel.elements.graphical.action;

/**
 * A while loop of an action chart: its body runs as long as its condition holds, tested before each run.
 */
public interface OMWhileLoop extends OMAbstractLoop {

    /**
     * @return the first block of the loop's body
     */
    OMAbstractActionElement getBodyAction();

    /**
     * @return the condition of the loop (empty: true)
     */
    String getConditionCode();
}
