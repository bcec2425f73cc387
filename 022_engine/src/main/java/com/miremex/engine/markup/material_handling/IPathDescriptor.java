package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * The library descriptor of a network path, created by {@link IMaterialLibraryDescriptorFactory}.
 */
public interface IPathDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
}
