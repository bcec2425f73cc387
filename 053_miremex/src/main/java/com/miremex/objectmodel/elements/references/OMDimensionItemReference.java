package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

/**
 * A reference to a dimension item by module, dimension and item name.
 */
public interface OMDimensionItemReference extends OMItemReference<OMDimensionItem> {
}
