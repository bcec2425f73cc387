package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A type parameter of a generic agent type; its name is the type variable.
 */
public class GenericParameter extends AbstractModelElement implements OMGenericParameter {
}
