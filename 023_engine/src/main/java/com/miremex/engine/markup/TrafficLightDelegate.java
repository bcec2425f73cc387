package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * Runs the phases of a {@link TrafficLight}: the library object controlling the stop lines or the
 * junction of the light.
 */
public interface TrafficLightDelegate extends Serializable {

	/**
	 * Starts the phase cycle; the argument is in model time units.
	 */
	void turnOn(double initTime);

	void turnOff();

	void switchToNextPhase();

	/**
	 * @return the index of the current phase, -1 when the light is off
	 */
	int getCurrentPhaseIndex();

	/**
	 * @return the time spent in the current phase, in model time units
	 */
	double getCurrentPhaseElapsedTime();
}
