package com.miremex.objectmodel.elements.graphical.markup.fluid;

/**
 * A conveyor belt carrying bulk material of a fluid network.
 */
public interface OMBulkConveyorBelt extends OMAbstractFluidMarkup {
}
