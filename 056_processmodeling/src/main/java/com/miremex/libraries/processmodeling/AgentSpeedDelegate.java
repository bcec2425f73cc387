package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;

/**
 * Gives the speed an agent moves at on a conveyor when the conveyor does not set it itself (the
 * pedestrian escalators and queues set one).
 */
public interface AgentSpeedDelegate {

	double getSpeed(Agent agent, SpeedUnits speedUnits);
}
