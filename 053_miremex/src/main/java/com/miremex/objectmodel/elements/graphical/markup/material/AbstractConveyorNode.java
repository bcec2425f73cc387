package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a conveyor network that conveyors start or end at.
 */
public abstract class AbstractConveyorNode extends AbstractMarkup implements OMAbstractConveyorNode {
    /** @return the conveyors ending or starting at the node */
    @Override
    public List<OMConveyor> getConnections() {
        List<OMConveyor> conveyors = new ArrayList<>();
        List<IConnection> connections = new ArrayList<>(getIncomingConnections());
        connections.addAll(getOutgoingConnections());
        for (IConnection connection : connections) {
            if (connection instanceof OMConveyor) {
                conveyors.add((OMConveyor) connection);
            }
        }
        return conveyors;
    }
}
