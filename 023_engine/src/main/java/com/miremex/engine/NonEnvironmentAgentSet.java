/*
 * A set of agents whose environment can never be assigned: every setEnvironment call throws an
 * error built by the owning agent, and presentation is always reported as enabled.
 */
package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;

class NonEnvironmentAgentSet extends AgentLinkedHashSet<Agent> {

    private static final long serialVersionUID = 7239299256946877951L;

    NonEnvironmentAgentSet(Agent owner) {
        super(owner);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setEnvironment(Agent environment) {
        // Thrown for any argument, null included, before the set is touched.
        throw getOwner().error(UiMessages.ENVIRONMENT_NOT_SETTABLE);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
        return true;
    }

}
