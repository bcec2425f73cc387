package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IReadContainer;

import java.util.ArrayList;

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

    /**
     * @return the lane connectors of the junction: they stand beside it, in its container, and join
     *         roads ending at it
     */
    @Override
    public List<OMLaneConnector> getChildren() {
        List<OMLaneConnector> result = new ArrayList<>();
        if (getParent() instanceof IReadContainer<?> container) {
            for (Object e : container.getChildren()) {
                if (e instanceof OMLaneConnector connector && endsHere(connector.getSource()) && endsHere(connector.getTarget())) {
                    result.add(connector);
                }
            }
        }
        return result;
    }

    private boolean endsHere(IConnectable road) {
        return road instanceof IConnection r && (r.getSource() == this || r.getTarget() == this);
    }
}
