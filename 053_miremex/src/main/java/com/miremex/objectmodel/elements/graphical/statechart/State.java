package com.miremex.objectmodel.elements.graphical.statechart;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A state of a statechart; a composite state holds other elements.
 */
public class State extends BaseState implements OMState {

    /**
     * @return the states directly inside this one
     */
    public List<OMBaseState> getChildStates() {
        return getChildElements().stream().filter(OMBaseState.class::isInstance).map(OMBaseState.class::cast).collect(Collectors.toList());
    }
}
