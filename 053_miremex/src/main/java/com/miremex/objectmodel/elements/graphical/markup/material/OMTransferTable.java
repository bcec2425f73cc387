package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A transfer table between conveyors.
 */
public interface OMTransferTable extends OMAbstractConveyorNode {
}
