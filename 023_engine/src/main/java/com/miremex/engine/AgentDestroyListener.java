package com.miremex.engine;

/**
 * Notified when the agent it is registered with is destroyed.
 */
public interface AgentDestroyListener {

	void onDestroy(Agent agent);
}
