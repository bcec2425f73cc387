/*
 * Narrows a connectable node's connections to conveyors, so callers get conveyors without
 * filtering or casting.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import java.util.List;

/**
 * A node conveyors are connected at.
 */
public interface OMAbstractConveyorNode extends OMAbstractMaterialMarkup, IConnectable {
    List<OMConveyor> getConnections();
}
