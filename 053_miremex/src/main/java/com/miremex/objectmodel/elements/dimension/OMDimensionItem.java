package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * An item of an enumeration dimension.
 */
public interface OMDimensionItem extends OMAbstractModelElement, IItemReferencable {

    /**
     * @return the number of the item (0: numbered after the previous items of value 0)
     */
    int getValue();

    void setValue(int value);
}
