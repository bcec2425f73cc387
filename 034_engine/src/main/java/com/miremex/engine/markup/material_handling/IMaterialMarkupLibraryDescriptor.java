package com.miremex.engine.markup.material_handling;

/**
 * The common type of the descriptors through which the material handling library serves the
 * engine's markup elements (conveyors, stations, cranes, racks, ...): the descriptor factory
 * creates each kind by its interface.
 */
public interface IMaterialMarkupLibraryDescriptor {
}
