package com.miremex.objectmodel.elements.references;

/**
 * A reference that picks a slice of an array along one dimension: a dimension item, or a whole
 * (sub)dimension.
 */
public interface ISliceItemReference<T extends IReferencable> extends IReference<T> {

    /**
     * @return the qualified name of the referenced dimension or dimension item
     */
    String getFullName();
}
