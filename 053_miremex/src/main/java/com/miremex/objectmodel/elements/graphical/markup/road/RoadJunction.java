package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

import java.util.List;

/**
 * A road junction: the roads that start and end at it are its connections.
 */
public class RoadJunction extends AbstractMarkup implements OMRoadJunction, IConnectable {

    @Override public List<IConnection> getIncomingConnections() { return (List<IConnection>) super.getIncomingConnections(); }
    @Override public List<IConnection> getOutgoingConnections() { return (List<IConnection>) super.getOutgoingConnections(); }
    @Override public boolean isOnForwardSide() { return false; }
    @Override public double getOffset() { return 0; }
}
