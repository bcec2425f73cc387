package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A command of a pedestrian. Commands form a singly linked chain through previous (the
 * {@link CommandList} links each new command to the one before it). getTarget returns null unless
 * a subclass supplies one; the current point is the target unless a command tells its own.
 */
abstract class PedBehavior implements Serializable {
    private static final long serialVersionUID = 1;
    private PedBehavior previous;

    protected final PedBehavior getPrevious() {
        return this.previous;
    }

    protected final void setPrevious(PedBehavior that) {
        this.previous = that;
    }

    protected PedTarget getTarget() {
        return null;
    }

    protected PedTarget currentPoint() {
        return getTarget();
    }

    protected abstract PedConstants.PedAction getType();
}
