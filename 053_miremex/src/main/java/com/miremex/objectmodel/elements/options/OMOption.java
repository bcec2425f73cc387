package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * An option (a constant) of an option list.
 */
public interface OMOption extends OMAbstractModelElement, IItemReferencable {
}
