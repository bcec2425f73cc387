package com.miremex.objectmodel.elements.references;

/**
 * An element that references can point at; references name it by {@link #getName()}.
 */
public interface IReferencable {

    String getName();

    boolean isGeneric();
}
