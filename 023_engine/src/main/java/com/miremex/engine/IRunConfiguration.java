package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;

/**
 * A run configuration of a model (generated from the model's run configuration): it sets up the
 * engine, creates the root agent, gives the root its parameters from the run's inputs, hands the
 * run's outputs on and sets up the experiment host.
 *
 * @param <ROOT> the root agent type
 */
public interface IRunConfiguration<ROOT extends Agent> {

	void setupEngine(Engine engine);

	ROOT createRootAgent(Engine engine);

	void setupRootParameters(ROOT root, boolean callOnChangeActions, IRunValueAccessor parameterSource);

	void getOutputValues(ROOT root, IRunOutputsConsumer outputsConsumer);

	void setup(IExperimentHost host);
}
