/*
 * Gives a group formation, each agent's target, and a reset hook.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

interface AgentPair {
    PedConstants.GroupFormation getFormation();

    PedTarget getTarget(Agent a);

    void reset();
}
