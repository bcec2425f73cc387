package com.miremex.objectmodel.elements;

/**
 * An argument of a function, action or dynamic event.
 */
public interface OMMethodArgument extends ITypedElement {
}
