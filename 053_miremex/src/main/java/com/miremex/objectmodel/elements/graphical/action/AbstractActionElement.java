package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.List;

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
     * @return the blocks this one leads straight to: its next block, and the first block of each
     *         branch or body it holds
     */
    protected List<AbstractActionElement> getFollowing() {
        List<AbstractActionElement> following = new ArrayList<>();
        if (next != null) {
            following.add(next);
        }
        return following;
    }

    /**
     * @return the block among this one's siblings that leads to it, or null
     */
    @Override
    public AbstractActionElement getPrevious() {
        if (getParent() instanceof IReadContainer) {
            for (Object sibling : ((IReadContainer<?>) getParent()).getChildren()) {
                if (sibling instanceof AbstractActionElement && ((AbstractActionElement) sibling).getFollowing().contains(this)) {
                    return (AbstractActionElement) sibling;
                }
            }
        }
        return null;
    }
}
