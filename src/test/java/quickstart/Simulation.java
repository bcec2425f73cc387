package quickstart;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;

import static com.miremex.engine.Utilities.*;

/**
 * The simulation experiment of the smallest model, in the form the code generator writes one: it
 * creates Main, runs it to time 10 and, once the run has finished, prints what it computed.
 */
public class Simulation extends ExperimentSimulation<Main> {
	@MireMexInternalCodegenAPI
	public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];
	{
		setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );
	}

	@Override
	public Main createRoot( Engine engine ) {
		return new Main( engine, null, null );
	}

	@Override
	public void setupEngine( Engine engine ) {
		engine.setATOL( 1.0E-5 );
		engine.setRTOL( 1.0E-5 );
		engine.setTTOL( 1.0E-5 );
		engine.setHTOL( 0.001 );
		engine.setTimeUnit( TimeUnits.SECOND );
		engine.setStopTime( 10 );
	}

	@Override
	public void onEngineFinished() {
		Main root = (Main) getEngine().getRoot();
		traceln( "ticks: " + root.ticks + ", light switches: " + root.switches
				+ ", light is " + root.getNameOfState( (Short) root.light.getActiveSimpleState() ) );
	}

	public static void main(String[] args) {
		COMMAND_LINE_ARGUMENTS_xjal = args;
		prepareBeforeExperimentStart_xjal( Simulation.class );
		Simulation ex = new Simulation();
		ex.setCommandLineArguments_xjal( args );
		ex.run();
	}
}
