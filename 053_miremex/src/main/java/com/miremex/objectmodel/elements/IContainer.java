package com.miremex.objectmodel.elements;

/**
 * An element that holds other elements: they can be added and removed.
 */
public interface IContainer extends IReadContainer<OMAbstractModelElement> {

    /**
     * Adds the element as the last child of this container and makes this container its parent.
     */
    void addModelElement(OMAbstractModelElement element);

    /**
     * Removes the element from this container.
     *
     * @return true if the element was a child of this container
     */
    boolean removeModelElement(OMAbstractModelElement element);

    /**
     * @return a name starting with {@code baseName} that no child of this container has
     */
    String getFreeElementName(String baseName);

    /**
     * @return true if the element may be a child of this container
     */
    boolean acceptAsChild(OMAbstractModelElement element);
}
