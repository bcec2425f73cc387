package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * An item of an enumeration dimension.
 */
public interface OMDimensionItem extends OMAbstractModelElement, IItemReferencable {
}
