/*
 * An ESCALATOR behaviour step that holds one fixed target, set at construction and returned as the
 * behaviour's target.
 */
package com.miremex.libraries.pedestrian;

/**
 * The pedestrian's target on the escalator landing, the command's target.
 */
final class PedEscalatorAction extends PedBehavior {
    private static final long serialVersionUID = 1;
    private final PedTarget target;

    PedEscalatorAction(PedTarget t) {
        this.target = t;
    }

    @Override
    protected final PedTarget getTarget() {
        return this.target;
    }

    @Override
    protected final PedConstants.PedAction getType() {
        return PedConstants.PedAction.ESCALATOR;
    }
}
