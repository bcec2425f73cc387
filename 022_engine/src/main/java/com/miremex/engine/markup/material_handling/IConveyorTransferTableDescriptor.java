package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * The library descriptor of a conveyor transfer table, created by {@link IMaterialLibraryDescriptorFactory}.
 */
public interface IConveyorTransferTableDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
}
