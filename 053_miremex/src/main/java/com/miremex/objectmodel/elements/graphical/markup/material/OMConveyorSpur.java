/*
 * Describes a spur by its connections and by its place on the conveyor: an offset and the side it
 * lies on.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import java.util.List;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A spur of a conveyor.
 */
public interface OMConveyorSpur extends OMAbstractMarkup {

    List<IConnection> getConnections();

    double getOffset();
    boolean isOnRightSide();
}
