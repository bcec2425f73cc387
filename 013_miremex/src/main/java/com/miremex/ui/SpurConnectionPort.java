package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;

import java.util.Collection;
import java.util.Collections;

/**
 * A hidden port to simulate a connection from/to a spur.
 * The port is nested into the same parent that the connection belongs to.
 */
public class SpurConnectionPort extends NetworkPort {
    private final OMConveyorSpur spur;

    private final IConnection connection;

    /**
     * Create the hidden port for a spur connection.
     * @param spur spur to create port for.
     * @param connection spur connection.
     */
    public SpurConnectionPort(final OMConveyorSpur spur, final IConnection connection) {
        // The name is built from the spur's name, e.g. spur "s1" gives "_spur_s1_connection_xjal".
        super("_spur_" + spur.getName() + "_connection_xjal");
        this.spur = spur;
        this.connection = connection;
    }

    /** {@inheritDoc} */
    @Override
    public AbstractModelElement getParent() {
        // Only this getter checks for a null connection; the connection-listing methods
        // dereference it directly.
        if (connection == null) {
            return null;
        }
        return ((AbstractModelElement) connection).getParent();
    }

    public Collection<IConnection> getOutgoingConnections() {
        // Identity comparison: the connection counts as outgoing only when its source is this
        // exact spur object.
        if (connection.getSource() == spur) {
            return Collections.singleton(connection);
        }
        return Collections.emptyList();
    }

    /**
     * Mirrors getOutgoingConnections, using the connection's target.
     */
    public Collection<IConnection> getIncomingConnections() {
        if (connection.getTarget() == spur) {
            return Collections.singleton(connection);
        }
        return Collections.emptyList();
    }

    public Collection<IConnection> getConnections() {
        return Collections.singleton(connection);
    }

    public String getPairedPortCode() {
        return spur.getName();
    }
}
