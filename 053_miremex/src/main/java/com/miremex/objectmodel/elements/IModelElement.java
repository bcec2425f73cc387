package com.miremex.objectmodel.elements;

/**
 * An element of a model: it has a name.
 */
public interface IModelElement {

    String getName();
}
