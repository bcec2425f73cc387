/*
 * Extends Position with the agent, network and node it refers to, plus a state, initially NONE,
 * among VALID, NONE and IN_PROGRESS.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

final class NetworkPosition extends Position {
    private static final long serialVersionUID = -272500975065214721L;

    State state = State.NONE;
    Agent agent;
    INetwork network;
    INode node;

    enum State {
        VALID,
        NONE,
        IN_PROGRESS
    }
}
