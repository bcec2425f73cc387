package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A turntable between conveyors.
 */
public interface OMTurntable extends OMAbstractConveyorNode {
}
