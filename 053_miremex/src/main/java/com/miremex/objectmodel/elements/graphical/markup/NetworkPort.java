package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A port a network is connected through (to a lift, a conveyor spur, ...); its connections are the
 * ones ending and starting at it.
 */
public class NetworkPort extends AbstractMarkup implements OMNetworkPort {

    public NetworkPort() {
    }

    public NetworkPort(String name) {
        setName(name);
    }

    @Override
    public Collection<IConnection> getConnections() {
        List<IConnection> connections = new ArrayList<>(getIncomingConnections());
        connections.addAll(getOutgoingConnections());
        return connections;
    }

    /**
     * @return the code the network's generated code reaches the port with: its name
     */
    public String getPairedPortCode() {
        return getName();
    }
}
