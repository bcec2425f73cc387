package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * The library descriptor of a network node, created by {@link IMaterialLibraryDescriptorFactory}.
 */
public interface INodeDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
}
