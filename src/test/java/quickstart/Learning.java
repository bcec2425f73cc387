/*
 * Defines a reinforcement-learning experiment over the quickstart Main model. Plain data classes
 * carry the observation, action and configuration, and a static accessor routes each callback to
 * the static method of the same name. The configuration sets the stop time, the action adds its
 * bonus to the root's switches, and the observation copies ticks and switches. The episode's stop
 * condition holds from 5 ticks on. setupEngine_xjal sets seconds as the time unit, a start of 0
 * and a stop of 10, and a configuration can then override the stop.
 */
package quickstart;

import com.miremex.engine.*;

import static com.miremex.engine.Utilities.*;

import com.miremex.rl.data.*;

/**
 * A reinforcement-learning experiment on the smallest model, in the form the code generator writes
 * one: the configuration sets the time the run stops at, the observation reads the ticks and
 * switches, the action adds switches, and an episode ends at 5 ticks.
 */
public final class Learning extends ExperimentReinforcementLearning<Main, Learning.Observation, Learning.Action, Learning.Configuration> {

	public static class Observation extends com.miremex.rl.data.Observation {
		public int ticks;
		public int switches;
	}

	public static class Action extends com.miremex.rl.data.Action {
		public int bonus;
	}

	public static class Configuration extends com.miremex.rl.data.Configuration {
		public double stopAt;
	}

	public Learning() {
	}

	public Learning(LearningAgentInterface<Observation, Action, Configuration> learningAgentInterface) {
		super(learningAgentInterface);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Main createRoot(Engine engine) {
		return new Main( engine, null, null );
	}

	/**
	 * A single shared instance with no state of its own. Each method forwards to the public static
	 * method of the same name, so behaviour is changed by editing those static methods.
	 */
	public static final ReinforcementLearningDataAccessor<Main, Observation, Action, Configuration> DATA_ACCESSOR = new ReinforcementLearningDataAccessor<>() {
		@Override
		public Observation createObservation() {
			return Learning.createObservation();
		}

		@Override
		public Action createAction() {
			return Learning.createAction();
		}

		@Override
		public Configuration createConfiguration() {
			return Learning.createConfiguration();
		}

		@Override
		public boolean checkEpisodeStopCondition(Main root) {
			return Learning.checkEpisodeStopCondition(root);
		}

		@Override
		public void getObservation(Main root, Observation observation) {
			Learning.getObservation(root, observation);
		}

		@Override
		public void applyAction(Main root, Action action) {
			Learning.applyAction(root, action);
		}

		@Override
		public void applyConfiguration(Main root, Configuration configuration) {
			Learning.applyConfiguration(root, configuration);
		}
	};
	
	@Override
	@MireMexInternalCodegenAPI
	public ReinforcementLearningDataAccessor<Main, Observation, Action, Configuration> getDataAccessor() {
		return DATA_ACCESSOR;
	}

	/**
	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#createObservation()
	 */
	public static Observation createObservation() {
		return new Observation();
	}

	/**
	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#createAction()
	 */
	public static Action createAction() {
		return new Action();
	}

	/**
	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#createConfiguration()
	 */
	public static Configuration createConfiguration() {
		return new Configuration();
	}

	/**
	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#checkEpisodeStopCondition(Agent)
	 */
	public static boolean checkEpisodeStopCondition(Main root) {
		// Holds once tick has counted 5 occurrences. With tick firing every time unit from time 1,
		// that is at time 5, before the default stop at 10.
		return 
root.ticks >= 5 
		;
	}

	/**
	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#getObservation(Agent, Object)
	 */
	public static void getObservation(Main root, Observation observation) {
		// The locals start as null and are copied only if the mapping line assigns them, so a
		// field that line leaves unset keeps its earlier value in the observation.
		Integer ticks = null;
		Integer switches = null;
ticks = root.ticks; switches = root.switches; 
		if ( ticks != null ) { observation.ticks = ticks; }
		if ( switches != null ) { observation.switches = switches; }
	}

	/**
	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#applyAction(Agent, Object)
	 */
	public static void applyAction(Main root, Action action) {
		int bonus = action.bonus;
// The bonus is added again on every action. For example, three actions with a bonus of 100 add 300
// to switches.
root.switches += bonus; 
	}

	/**
	 * @see com.miremex.engine.ReinforcementLearningDataAccessor#applyConfiguration(Agent, Object)
	 */
	public static void applyConfiguration(Main root, Configuration configuration) {
		// A null configuration leaves the stop time that setupEngine_xjal set, which is 10.
		if (configuration == null) {
			return;
		}
		double stopAt = configuration.stopAt;
root.getEngine().setStopTime(stopAt); 
	}
  
  @Override
  @MireMexInternalCodegenAPI
  public void setupEngine_xjal(Engine engine) {
    engine.setATOL( 1.0E-5 );
    engine.setRTOL( 1.0E-5 );
    engine.setTTOL( 1.0E-5 );
    engine.setHTOL( 0.001 );

    engine.setStartTime( 0.0 );
    engine.setTimeUnit( TimeUnits.SECOND );
    // This is the stop a run uses unless applyConfiguration replaces it.
    engine.setStopTime( 10.0 );
  }

  @Override
  @MireMexInternalCodegenAPI
  public void initDefaultRandomNumberGenerator(Engine _e) {
    // The fixed seed 1 makes repeated runs draw the same random sequence.
    _e.getDefaultRandomGenerator().setSeed( 1 );
  }

	@MireMexInternalCodegenAPI
	public static void main(String[] args) {
		Learning ex = new Learning();
		ex.setCommandLineArguments_xjal( args );
		ex.run();
	}
}
