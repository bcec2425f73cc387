package com.miremex.engine;

import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;

/**
 * The data a reinforcement-learning experiment exchanges with its model: creates the observation,
 * action and configuration objects, fills the observation from the root, applies an action or a
 * configuration to it, and tells when an episode ends.
 */
public interface ReinforcementLearningDataAccessor<ROOT extends Agent, O extends Observation, A extends Action, C extends Configuration> {

	O createObservation();

	A createAction();

	C createConfiguration();

	boolean checkEpisodeStopCondition(ROOT root);

	void getObservation(ROOT root, O observation);

	void applyAction(ROOT root, A action);

	void applyConfiguration(ROOT root, C configuration);
}
