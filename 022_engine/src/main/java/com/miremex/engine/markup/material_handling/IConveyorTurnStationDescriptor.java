package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * The library descriptor of a conveyor turn station, created by {@link IMaterialLibraryDescriptorFactory}.
 */
public interface IConveyorTurnStationDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
}
