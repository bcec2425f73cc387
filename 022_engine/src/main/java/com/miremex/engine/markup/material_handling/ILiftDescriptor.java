package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * The library descriptor of a lift, created by {@link IMaterialLibraryDescriptorFactory}.
 */
public interface ILiftDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
}
