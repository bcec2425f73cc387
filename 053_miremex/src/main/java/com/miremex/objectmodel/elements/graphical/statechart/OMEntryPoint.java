package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * The entry point of a statechart: its transition leads to the initial state (a pointer to the statechart's initial
 * state).
 */
public interface OMEntryPoint extends OMInitialStatePointer, IConnectable, com.miremex.objectmodel.elements.references.IItemReferencable {

    /**
     * @return the state the statechart enters first
     */
    com.miremex.objectmodel.elements.graphical.connections.IConnectable getTarget();

    /**
     * @return the code run when the statechart starts
     */
    String getAction();

    /**
     * @return whether the statechart's state changes are logged
     */
    boolean isLogging();
}
