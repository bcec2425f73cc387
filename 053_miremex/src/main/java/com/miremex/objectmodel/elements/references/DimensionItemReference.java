/*
 * Names a dimension item through the general item reference, built from module, dimension and item
 * names or from an existing item, and narrows the accepted element kind to dimension items.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

/**
 * A reference to a dimension item by module, dimension and item name.
 */
public class DimensionItemReference extends ItemReference<OMDimensionItem> implements OMDimensionItemReference {

    public DimensionItemReference(String packageName, String dimensionName, String itemName) {
        super(packageName, dimensionName, itemName);
    }

    public DimensionItemReference(OMDimensionItem item) {
        super(item);
    }

    @Override
    boolean accepts(IReferencable element) {
        // Other item kinds, such as parameters, are rejected even though they are
        // item-referencable.
        return element instanceof OMDimensionItem;
    }
}
