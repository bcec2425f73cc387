package quickstart;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentCustom;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;

import static com.miremex.engine.Utilities.*;

/**
 * The experiment of the smallest model, in the form the code generator writes a custom
 * experiment: it runs Main to time 10 and prints what it computed.
 */
public class Simulation extends ExperimentCustom {
	@MireMexInternalCodegenAPI
	public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];
	{
		setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );
	}

	/** The root agent of the last run, for reading its results. */
	public Main root;

	public Simulation( Object parentExperiment ) {
		super( parentExperiment );
	}

	@Override
	public void run() {
		Engine engine = createEngine();
		root = new Main( engine, null, null );
		engine.setStopTime( 10 );
		engine.start( root );
		engine.runFast();
		traceln( "ticks: " + root.ticks + ", light switches: " + root.switches
				+ ", light is " + root.getNameOfState( root.light.getActiveSimpleState() ) );
		engine.finish();
	}

	@MireMexInternalCodegenAPI
	public void setupEngine_xjal(Engine engine) {
		engine.setATOL( 1.0E-5 );
		engine.setRTOL( 1.0E-5 );
		engine.setTTOL( 1.0E-5 );
		engine.setHTOL( 0.001 );
		engine.setTimeUnit( TimeUnits.SECOND );
	}

	public static void main(String[] args) {
		COMMAND_LINE_ARGUMENTS_xjal = args;
		prepareBeforeExperimentStart_xjal( Simulation.class );
		Simulation ex = new Simulation(null);
		ex.setCommandLineArguments_xjal( args );
		ex.run();
	}
}
