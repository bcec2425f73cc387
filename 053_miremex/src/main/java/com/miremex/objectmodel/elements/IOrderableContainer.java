package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import java.util.List;

/**
 * A container whose children keep an order.
 */
public interface IOrderableContainer extends IContainer {

    /**
     * Puts the element before {@code next}; at the end if {@code next} is null or not a child.
     */
    void insertBefore(OMAbstractModelElement element, OMAbstractModelElement next);

    /**
     * @return the child that follows the element, or null if it is the last one or not a child
     */
    AbstractModelElement getFollowingElement(OMAbstractModelElement element);

    /**
     * Moves a child before {@code next}; to the end if {@code next} is null or not a child.
     */
    void moveBefore(OMAbstractModelElement element, OMAbstractModelElement next);

    /**
     * @return the children drawn on the presentation layer, in drawing order (the last on top)
     */
    List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();
}
