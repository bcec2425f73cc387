package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A model element holding an ordered list of children; it is the parent of each of them.
 */
public abstract class AbstractOrderedContainer extends AbstractModelElement implements IChildrenContainer {

    /** Every object-model element is an AbstractModelElement: the plain classes implement the OM interfaces. */
    private List<AbstractModelElement> children = new ArrayList<>();

    @Override
    public List<AbstractModelElement> getChildList() {
        return children;
    }

    @Override
    public List<AbstractModelElement> getChildren() {
        return IChildrenContainer.super.getChildren();
    }

    @Override
    public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
        return IChildrenContainer.super.getAnimationLayerElements();
    }

    @Override
    public void moveBefore(OMAbstractModelElement element, OMAbstractModelElement next) {
        IChildrenContainer.super.moveBefore(element, next);
    }

    /**
     * @return a copy of the container holding copies of its children
     */
    @Override
    public AbstractOrderedContainer clone() {
        AbstractOrderedContainer copy = (AbstractOrderedContainer) super.clone();
        copy.children = new ArrayList<>();
        copy.copyChildrenOf(this);
        return copy;
    }

    /**
     * @return the lock that reorderings of the children are made under: the container itself
     */
    public Object getWriteMutex() {
        return this;
    }
}
