package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * An option list (enumeration) of a model.
 */
public interface OMOptionsList extends OMAbstractContainerElement, IClassReferencable {
}
