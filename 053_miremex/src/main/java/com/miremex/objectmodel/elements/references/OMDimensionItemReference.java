package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

/**
 * A reference to a dimension item by module, dimension and item name.
 */
public interface OMDimensionItemReference extends OMItemReference<OMDimensionItem>, ISliceItemReference<OMDimensionItem> {

    /**
     * @return the dimension the item belongs to
     */
    default OMDimension getClassElement() {
        return (OMDimension) getClassReference().getElement();
    }

    @Override
    default String getFullName() {
        return getClassReference().getFullName() + "." + getElementName();
    }
}
