package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A conveyor network as the object model's users name it (see {@link ConveyorNetwork}).
 */
public interface OMConveyorNetwork {
}
