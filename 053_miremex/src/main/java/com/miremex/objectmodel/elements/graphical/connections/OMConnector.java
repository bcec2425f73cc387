package com.miremex.objectmodel.elements.graphical.connections;

/**
 * A connector between agents.
 */
public interface OMConnector extends IConnection {
}
