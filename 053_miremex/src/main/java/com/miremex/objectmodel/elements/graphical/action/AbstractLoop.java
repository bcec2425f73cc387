package com.miremex.objectmodel.elements.graphical.action;

/**
 * A loop block of an action chart: its body is a chain of blocks.
 */
public abstract class AbstractLoop extends AbstractActionElement implements OMAbstractLoop {

    private AbstractActionElement bodyAction;

    /** @return the first block of the loop's body, or null */
    public AbstractActionElement getBodyAction() {
        return bodyAction;
    }

    public void setBodyAction(AbstractActionElement bodyAction) {
        this.bodyAction = bodyAction;
    }

    @Override
    protected java.util.List<AbstractActionElement> getFollowing() {
        java.util.List<AbstractActionElement> following = super.getFollowing();
        if (bodyAction != null) {
            following.add(bodyAction);
        }
        return following;
    }
}
