package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * Behaviors form a singly linked chain through next. getTarget returns null unless a subclass
 * supplies one.
 */
abstract class PedBehavior implements Serializable {
    private static final long serialVersionUID = 1;
    private PedBehavior next;

    protected final PedBehavior getNext() {
        return this.next;
    }

    protected final void setNext(PedBehavior that) {
        this.next = that;
    }

    protected PedTarget getTarget() {
        return null;
    }

    protected abstract PedConstants.PedAction getType();
}
