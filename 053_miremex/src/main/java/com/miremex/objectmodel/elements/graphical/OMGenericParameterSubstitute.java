package com.miremex.objectmodel.elements.graphical;

/**
 * The type given to a generic parameter of an agent type.
 */
public interface OMGenericParameterSubstitute {
}
