package com.miremex.objectmodel.elements.references;

/**
 * A module: a model or a library. References name it by its name.
 */
public interface IModule extends IReferencable {
}
