/*
 * Declares four no-argument hooks for arriving, leaving, waiting and moving.
 */
package com.miremex.libraries.pedestrian;

interface PedCallbacks {
	void onArrive();
	void onLeave();
	void onWait();
	void onMove();
}
