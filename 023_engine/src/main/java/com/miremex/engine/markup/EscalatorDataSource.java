/*
 * Receives an escalator's running, blocked, direction and speed changes and supplies its current
 * pedestrians.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.util.List;

public interface EscalatorDataSource {

	void turnOn();

	void turnOff();

	void block();

	void unblock();

	void setMovementDirection(EscalatorMovementDirection v);

	void setSpeed(double v);

	List<? extends Agent> getPeds();

}
