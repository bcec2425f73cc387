package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;

/**
 * The experiment of the database tests: its engine reads the model properties
 * (<code>model.properties</code> of this package) that name the built-in database, its
 * descriptor and the logging.
 */
public class DatabaseTestExperiment extends ExperimentSimulation<Agent> {

	private static final long serialVersionUID = 1L;

	@Override
	public Agent createRoot(Engine engine) {
		return new Agent(engine, null, null);
	}
}
