package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

/**
 * The formation a group of pedestrians walks in: gives each member its target around the leader.
 */
interface FormationState {

    PedConstants.GroupFormation getFormation();

    PedTarget getTarget(Agent ped);

    void updateTargets();
}
