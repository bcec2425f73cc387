/*
 * Declares a network port. NetworkPort answers getConnections with a new list that holds the
 * incoming connections, then the outgoing ones.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import java.util.Collection;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import java.util.List;

/**
 * A port of a network element.
 */
public interface OMNetworkPort extends OMAbstractMarkup {

    Collection<IConnection> getConnections();
}
