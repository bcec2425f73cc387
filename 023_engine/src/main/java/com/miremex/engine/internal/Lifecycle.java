package com.miremex.engine.internal;

/**
 * Interface for managing component lifecycle.
 */
public interface Lifecycle {
	/**
	 * Starts the underlying component.
	 * @see #stop()
	 */
	void start();


	/**
	 * @return true if the component is active, false otherwise
	 */
	boolean isActive();

	/**
	 * Stops the underlying component.
	 * @see #start()
	 */
	void stop();

	/**
	 * Puts the component back to its initial state.
	 */
	void reset();
}
