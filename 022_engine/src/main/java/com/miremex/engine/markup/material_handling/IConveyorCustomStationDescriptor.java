package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * The library descriptor of a custom conveyor station, created by {@link IMaterialLibraryDescriptorFactory}.
 */
public interface IConveyorCustomStationDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
}
