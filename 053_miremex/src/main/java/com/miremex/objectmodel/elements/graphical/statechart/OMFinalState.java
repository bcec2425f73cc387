package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A final state of a statechart.
 */
public interface OMFinalState extends OMBaseState {

    String getAction();

    void setAction(String action);
}
