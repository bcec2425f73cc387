package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

import java.util.ArrayList;
import java.util.List;

/**
 * A spur of a conveyor: a point on it, at an offset from its start, where other conveyors join.
 */
public class ConveyorSpur extends AbstractMarkup implements OMConveyorSpur {

    private final List<IConnection> connections = new ArrayList<>();
    private double offset;
    private boolean onRightSide;

    @Override public List<IConnection> getConnections() { return connections; }
    @Override public double getOffset() { return offset; }
    @Override public boolean isOnRightSide() { return onRightSide; }
}
