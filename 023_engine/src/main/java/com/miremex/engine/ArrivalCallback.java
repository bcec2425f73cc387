package com.miremex.engine;

/**
 * Told how a movement of an agent ends.
 */
public interface ArrivalCallback {

	void onArrival(Agent agent);

	void onCancel(Agent agent);

	void onDestroy(Agent agent);
}
