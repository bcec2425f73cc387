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
    @Override
    public List<OMState> getChildStates() {
        return getChildElements().stream().filter(OMState.class::isInstance).map(OMState.class::cast).collect(Collectors.toList());
    }
}
