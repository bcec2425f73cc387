package com.miremex.engine;

/**
 * Notified when the agent it is registered with is destroyed.
 */
interface AgentDestroyListener {

	void onDestroy(Agent agent);
}
