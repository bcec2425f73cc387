package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * A file resource of a model.
 */
public interface OMResource extends OMAbstractModelElement, IClassReferencable {
}
