package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * A Java class of the model.
 */
public interface OMJavaClass extends OMAbstractModelElement, IClassReferencable {
}
