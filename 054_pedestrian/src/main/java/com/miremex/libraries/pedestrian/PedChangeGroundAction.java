/*
 * A CHANGE_GROUND behaviour step that holds a source and a destination target. The source is
 * returned as the behaviour's target, and the destination is read separately through getTo.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class PedChangeGroundAction extends PedBehavior implements Serializable {
    private static final long serialVersionUID = 1L;
    private PedTarget from;
    private PedTarget to;

    protected PedChangeGroundAction(PedTarget from, PedTarget to) {
        this.from = from;
        this.to = to;
    }

    @Override
    protected final PedTarget getTarget() {
        return this.from;
    }

    protected final PedTarget getFrom() {
        return this.from;
    }

    protected final PedTarget getTo() {
        return this.to;
    }

    @Override
    protected final PedConstants.PedAction getType() {
        return PedConstants.PedAction.CHANGE_GROUND;
    }
}
