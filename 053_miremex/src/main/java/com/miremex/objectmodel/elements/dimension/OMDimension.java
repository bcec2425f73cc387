package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * A dimension of the model (a named set of items).
 */
public interface OMDimension extends OMAbstractModelElement, IClassReferencable {
}
