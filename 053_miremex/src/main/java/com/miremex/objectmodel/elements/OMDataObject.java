package com.miremex.objectmodel.elements;

/**
 * A group of settings kept inside a model element (not an element of the model tree itself).
 */
public interface OMDataObject {
}
