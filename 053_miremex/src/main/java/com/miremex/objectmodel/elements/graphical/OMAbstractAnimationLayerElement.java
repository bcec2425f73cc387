package com.miremex.objectmodel.elements.graphical;

/**
 * An element drawn on the presentation layer of an agent type (shapes, markup); the user can lock
 * it against selection and moving on the diagram.
 */
public interface OMAbstractAnimationLayerElement extends OMAbstractGraphicalElement {

    boolean isLock();

    void setLock(boolean lock);
}
