package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A state of a statechart.
 */
public interface OMState extends OMBaseState {
}
