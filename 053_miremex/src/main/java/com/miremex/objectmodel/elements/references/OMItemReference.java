package com.miremex.objectmodel.elements.references;

/**
 * A reference to an element inside a class by module, class and item name.
 */
public interface OMItemReference<T extends IItemReferencable> extends IReference<T> {

    OMClassReference<?> getClassReference();
}
