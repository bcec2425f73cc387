/*
 * Callbacks for a pedestrian group's lifecycle: creation and dissolution, members joining or
 * leaving, and leader or formation changes.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

interface GroupEventListener {
    void onAgentJoined(PedGroup g, Agent a);

    void onAgentLeft(PedGroup g, Agent a);

    void onLeaderChanged(PedGroup g, Agent oldLeader, Agent newLeader);

    void onFormationChanged(PedGroup g, AgentPair oldFormation, AgentPair newFormation);

    void onGroupCreated(PedGroup g);

    void onGroupDissolved(PedGroup g);
}
