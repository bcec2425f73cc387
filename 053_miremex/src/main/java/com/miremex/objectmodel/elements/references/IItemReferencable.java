package com.miremex.objectmodel.elements.references;

/**
 * An element inside a class (parameter, embedded object, column, ...) that references point at by
 * module, class and item name.
 */
public interface IItemReferencable extends IReferencable {

    /**
     * @return the class-level element this item is in, or null
     */
    IClassReferencable getClassReferencableParent();
}
