package com.miremex.engine;

import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.LearningAgentInterface;
import com.miremex.rl.data.Observation;

import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The base of a reinforcement-learning experiment. Each episode is a run of the model on an engine
 * of its own ({@link #createEngine()}, with its licence checks): the learning agent configures it,
 * then before each step of the model the experiment takes an observation and, until the episode's
 * stop condition holds or the run ends, applies the action the agent chooses for it; the last
 * observation goes to the agent. Episodes follow each other while the agent asks for another one.
 * Without a learning agent one episode runs with the default configuration and no actions.
 *
 * @param <ROOT> type of the root agent
 */
public abstract class ExperimentReinforcementLearning<ROOT extends Agent, O extends Observation, A extends Action, C extends Configuration>
		extends ExperimentCustom {

	private static final long serialVersionUID = 1L;

	private final LearningAgentInterface<O, A, C> learningAgent;

	public ExperimentReinforcementLearning() {
		this(null);
	}

	public ExperimentReinforcementLearning(LearningAgentInterface<O, A, C> learningAgentInterface) {
		super(null);
		this.learningAgent = learningAgentInterface;
	}

	public abstract ROOT createRoot(Engine engine);

	public abstract ReinforcementLearningDataAccessor<ROOT, O, A, C> getDataAccessor();

	@MireMexInternalCodegenAPI
	public void initDefaultRandomNumberGenerator(Engine engine) {
		engine.setDefaultRandomGenerator(new Random());
	}

	@Override
	public void run() {
		do {
			C configuration = getDataAccessor().createConfiguration();
			if (learningAgent != null && !learningAgent.configure(configuration)) {
				return;
			}
			Engine engine = createEngine();
			runEpisode(engine, configuration, engine::step);
		} while (learningAgent != null);
	}

	/**
	 * Runs one episode on the engine, advancing the model by the given step.
	 *
	 * @return the last observation
	 */
	O runEpisode(Engine engine, C configuration, BooleanSupplier step) {
		ReinforcementLearningDataAccessor<ROOT, O, A, C> data = getDataAccessor();
		initDefaultRandomNumberGenerator(engine);
		ROOT root = createRoot(engine);
		data.applyConfiguration(root, configuration);
		engine.start(root);
		O observation = data.createObservation();
		data.getObservation(root, observation);
		while (!data.checkEpisodeStopCondition(root) && engine.getState() == Engine.PAUSED) {
			if (learningAgent != null) {
				A action = data.createAction();
				learningAgent.act(observation, action);
				data.applyAction(root, action);
			}
			boolean stepped = step.getAsBoolean();
			data.getObservation(root, observation);
			if (!stepped) {
				break;
			}
		}
		if (learningAgent != null) {
			learningAgent.finishEpisode(observation);
		}
		engine.stop();
		return observation;
	}
}
