package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;

/**
 * The pointer to the initial state of a composite state: a connection inside the composite state
 * to the state entered first.
 */
public interface OMInitialStatePointer extends OMAbstractStateChartElement, IConnection {

    /**
     * @return the code run when the pointer is followed
     */
    String getAction();

    /** @return the pointer's start (its location side) */
    com.miremex.objectmodel.elements.geometry.OMPoint getStartPoint();

    /** @return the pointer's end, at the state it points to */
    com.miremex.objectmodel.elements.geometry.OMPoint getEndPoint();
}
