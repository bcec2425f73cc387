/*
 * Describes a lift by its width and depth in length units, its rotation and the connections at it.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import java.util.List;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A lift between conveyor levels.
 */
public interface OMLift extends OMAbstractMarkup {

    IUnitValue<Double, LengthUnits> getWidth();
    IUnitValue<Double, LengthUnits> getDepth();
    double getRotation();
    /**
     * Lift fills this with the incoming connections, then the outgoing ones, in a new list.
     */
    List<IConnection> getConnections();
}
