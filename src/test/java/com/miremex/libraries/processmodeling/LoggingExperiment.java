package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;

/**
 * The experiment of a process model that logs: its engine reads the model properties of this
 * package (<code>model.properties</code>: the built-in database, the utilization of resources
 * logged).
 */
class LoggingExperiment extends ExperimentSimulation<Agent> {

	private static final long serialVersionUID = 1L;

	@Override
	public Agent createRoot(Engine engine) {
		return new Agent(engine, null, null);
	}
}
