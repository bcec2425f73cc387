package com.miremex.objectmodel.elements.graphical;

/**
 * An element drawn on the presentation layer of an agent type.
 */
public abstract class AbstractAnimationLayerElement extends AbstractGraphicalElement implements OMAbstractAnimationLayerElement {

    private boolean lock;

    @Override
    public boolean isLock() {
        return lock;
    }

    @Override
    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
