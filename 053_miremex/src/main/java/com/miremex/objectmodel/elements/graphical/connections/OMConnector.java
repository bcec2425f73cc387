package com.miremex.objectmodel.elements.graphical.connections;

/**
 * A connector between agents.
 */
public interface OMConnector extends IConnection {

    /** @return the connector's points, relative to its location (the first and last stand at its ends) */
    com.miremex.objectmodel.elements.geometry.OMPointList getPointList();
}
