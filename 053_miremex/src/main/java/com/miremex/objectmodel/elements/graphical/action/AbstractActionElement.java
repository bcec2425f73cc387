package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A block of an action chart: the blocks form chains, each block leading to the next one.
 */
public abstract class AbstractActionElement extends AbstractGraphicalElement implements OMAbstractActionElement {

    private AbstractActionElement next;

    /**
     * @return the block after this one in its chain, or null at the chain's end
     */
    public AbstractActionElement getNext() {
        return next;
    }

    public void setNext(AbstractActionElement next) {
        this.next = next;
    }

    /**
     * @return true if this block leads straight to the given one (as its next block, or as the
     *         first block of a branch or body it holds)
     */
    protected boolean leadsTo(AbstractActionElement block) {
        return next == block;
    }

    /**
     * @return the block among this one's siblings that leads to it, or null
     */
    @Override
    public AbstractActionElement getPrevious() {
        if (getParent() instanceof IReadContainer) {
            for (Object sibling : ((IReadContainer<?>) getParent()).getChildren()) {
                if (sibling instanceof AbstractActionElement && ((AbstractActionElement) sibling).leadsTo(this)) {
                    return (AbstractActionElement) sibling;
                }
            }
        }
        return null;
    }
}
