package com.miremex.objectmodel.elements.util;

import java.util.List;

/**
 * Simple states of one composite state together with the composite states leading to them from
 * the top of the statechart (the path entered before any of the states).
 */
public class StatesOnPath {

    private final List<?> states;
    private final List<?> pathToStates;

    public StatesOnPath(List<?> states, List<?> pathToStates) {
        this.states = states;
        this.pathToStates = pathToStates;
    }

    public List<?> getStates() {
        return states;
    }

    public List<?> getPathToStates() {
        return pathToStates;
    }
}
