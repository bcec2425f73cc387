package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A state of a statechart.
 */
public interface OMState extends OMBaseState {

    /**
     * @return the states directly inside this one
     */
    java.util.List<OMState> getChildStates();
}
