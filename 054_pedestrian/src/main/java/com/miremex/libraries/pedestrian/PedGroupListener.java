package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

/**
 * Told by the group manager when groups of pedestrians are added or removed and when their members,
 * leader or formation change.
 */
interface PedGroupListener {

    void groupAdded(PedGroup group);

    void groupRemoved(PedGroup group);

    void leaderChanged(PedGroup group, Agent oldLeader, Agent newLeader);

    void formationChanged(PedGroup group, FormationState oldState, FormationState newState);

    void pedAdded(PedGroup group, Agent ped);

    void pedRemoved(PedGroup group, Agent ped);
}
