package com.miremex.engine.markup;

/**
 * Current state of the robot
 */
public enum RobotState {
	/**
	 * This is the only state in which the markup stops sending joint poses when nothing else
	 * changed.
	 */
	IDLE, //!< Robot is waiting for seizure
	MOVING_TO_AGENT, //!< Robot is moving to the agent(items) to transport
	TRANSPORTING, //!< Robot is transporting item to the destination
	PROCESSING, //!< Robot is performing a processing operation
	MOVING_HOME //!< Moving back to the home area after releasing
}
