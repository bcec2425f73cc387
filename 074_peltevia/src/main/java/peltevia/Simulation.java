/*
 * Launches the scheduling model as a simulation experiment. main stores the arguments, prepares
 * the experiment class and runs a new instance. The overridden hooks build Main with no parent,
 * give it its default scenario and schedule, and set the engine's time unit to minutes.
 */
package peltevia;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;

/**
 * The simulation experiment of the scheduling model: it creates Main with the default scenario and
 * runs it in minutes.
 */
public class Simulation extends ExperimentSimulation<Main> {
	@MireMexInternalCodegenAPI
	public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];
	{
		// Each instance starts from the static array; main overwrites that array before
		// constructing, so the instance sees the real arguments.
		setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );
	}

	@Override
	public Main createRoot( Engine engine ) {
		return new Main( engine, null, null );
	}

	@Override
	public void setupRootParameters( final Main self, boolean callOnChangeActions ) {
		final Main root = self; // for compatibility
		// With callOnChangeActions the defaults go through set_scenario and set_schedule;
		// otherwise the fields are written directly, bypassing those setters.
		if (callOnChangeActions) {
			root.set_scenario( root._scenario_DefaultValue_xjal() );
			root.set_schedule( root._schedule_DefaultValue_xjal() );
		} else {
			root.scenario = root._scenario_DefaultValue_xjal();
			root.schedule = root._schedule_DefaultValue_xjal();
		}
	}

	@Override
	public void setupEngine( Engine engine ) {
		engine.setTimeUnit( TimeUnits.MINUTE );
	}

	public static void main(String[] args) {
		COMMAND_LINE_ARGUMENTS_xjal = args;
		prepareBeforeExperimentStart_xjal( Simulation.class );
		Simulation ex = new Simulation();
		ex.setCommandLineArguments_xjal( args );
		ex.run();
	}
}
