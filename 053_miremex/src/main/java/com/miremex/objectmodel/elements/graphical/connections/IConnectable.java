/*
 * Element joined by connections, keeping separate incoming and outgoing collections, each with its
 * own add and remove method.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import java.util.Collection;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An element that connections can join.
 */
public interface IConnectable extends OMAbstractGraphicalElement {

    /**
     * Read side of the two collections that the add and remove methods below change.
     */
    Collection<IConnection> getIncomingConnections();
    Collection<IConnection> getOutgoingConnections();

    void addIncomingConnection(IConnection connection);

    void addOutgoingConnection(IConnection connection);

    void removeIncomingConnection(IConnection connection);

    void removeOutgoingConnection(IConnection connection);
}
