package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A point node of conveyors.
 */
public interface OMConveyorPointNode extends OMAbstractConveyorNode {
}
