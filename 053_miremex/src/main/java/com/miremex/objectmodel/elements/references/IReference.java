package com.miremex.objectmodel.elements.references;

/**
 * A reference to an element by name. It is resolved when it holds the element it names.
 *
 * @param <T> the kind of element referenced
 */
public interface IReference<T extends IReferencable> {

    /**
     * @return the element, or null if the reference is not resolved
     */
    T getElement();

    /**
     * @return the name of the referenced element at this reference's level
     */
    String getElementName();

    boolean isResolved();

    /**
     * @return true if this reference names the given element
     */
    boolean referencesTo(IReferencable element);
}
