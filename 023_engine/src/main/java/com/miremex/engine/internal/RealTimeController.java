package com.miremex.engine.internal;

/**
 * Keeps a running simulation in step with the computer clock while it runs (the presentation's
 * real-time sync option). A simulation experiment that supports it supplies one.
 */
public interface RealTimeController {

	boolean isRunning();

	void start();

	void stop();

	/**
	 * Brings the controller up to date after the model changed (called on each refresh).
	 */
	void update();
}
