package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * The library descriptor of a conveyor turntable, created by {@link IMaterialLibraryDescriptorFactory}.
 */
public interface IConveyorTurntableDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
}
