/*
 * Holds a lift's width, depth and rotation as plain settable fields and reports every connection
 * that touches it as one list. getConnections copies the inherited incoming connections, then the
 * outgoing ones, into a fresh list.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.ArrayList;
import java.util.List;

/**
 * A lift moving material between the conveyors connected to it.
 */
public class Lift extends AbstractMarkup implements OMLift {
    private IUnitValue<Double, LengthUnits> width;
    private IUnitValue<Double, LengthUnits> depth;
    private double rotation;
    @Override public IUnitValue<Double, LengthUnits> getWidth() { return width; }
    public void setWidth(IUnitValue<Double, LengthUnits> width) { this.width = width; }
    @Override public IUnitValue<Double, LengthUnits> getDepth() { return depth; }
    public void setDepth(IUnitValue<Double, LengthUnits> depth) { this.depth = depth; }
    @Override public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }
    /** @return the connections ending or starting at the lift */
    @Override
    public List<IConnection> getConnections() {
        // A new list is built on every call, so changing the result leaves the lift's own
        // connection lists as they were. Incoming connections come first, then outgoing ones, and
        // a connection found in both appears twice.
        List<IConnection> connections = new ArrayList<>(getIncomingConnections());
        connections.addAll(getOutgoingConnections());
        return connections;
    }
}
