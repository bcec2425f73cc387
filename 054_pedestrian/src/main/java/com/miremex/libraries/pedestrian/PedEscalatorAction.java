package com.miremex.libraries.pedestrian;

/**
 * The target is exposed only through getEscalatorTarget; the inherited getTarget still returns
 * null.
 */
final class PedEscalatorAction extends PedBehavior {
    private static final long serialVersionUID = 1;
    private final PedTarget target;

    PedEscalatorAction(PedTarget t) {
        this.target = t;
    }

    final PedTarget getEscalatorTarget() {
        return this.target;
    }

    @Override
    protected final PedConstants.PedAction getType() {
        return PedConstants.PedAction.ESCALATOR;
    }
}
