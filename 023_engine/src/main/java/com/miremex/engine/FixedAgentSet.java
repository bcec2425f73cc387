/*
 * An owner-bound agent set whose environment cannot be reassigned and whose presentation is always
 * enabled.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

final class FixedAgentSet extends AgentLinkedHashSet<Agent> {

    private static final long serialVersionUID = 7239299256946877951L;

    FixedAgentSet(Agent owner) {
        super(owner);
    }

    @Override
    @MireMexInternalCodegenAPI
    public final void setEnvironment(Agent environment) {
        // Any attempt to set the environment ends in an error raised through the owner, so the
        // call never completes normally.
        throw getOwner().error(AnalysisMessages.ENVIRONMENT_CANNOT_BE_SET);
    }

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isPresentationEnabled() {
        return true;
    }
}
