package com.miremex.objectmodel.elements.graphical.markup.fluid;

/**
 * A conveyor belt carrying bulk material.
 */
public class BulkConveyorBelt extends AbstractFluidMarkup implements OMBulkConveyorBelt {
}
