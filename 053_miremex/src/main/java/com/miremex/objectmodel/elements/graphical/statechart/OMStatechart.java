package com.miremex.objectmodel.elements.graphical.statechart;

import java.util.List;

/**
 * A statechart.
 */
public interface OMStatechart extends OMAbstractStateChartElement {

    /**
     * @return the transitions of the statechart: those reached from its entry through transitions
     *         and the states nested in reached states
     */
    List<? extends OMTransition> getTransitions();

    List<? extends OMBaseState> getAllTypeStates();

    OMEntryPoint getEntryPoint();

    /**
     * @return the states of the statechart (simple and composite, at any depth)
     */
    List<OMState> getStates();
}
