package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A branch of a statechart: a transition leaving it is chosen at once.
 */
public interface OMBranch extends OMBaseState {

    String getAction();

    void setAction(String action);
}
