package dorvivo;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * The simulation experiment of the UI example model (the UI library's elements and a Gantt chart): it creates Main and runs it.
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

	public static void main(String[] args) {
		COMMAND_LINE_ARGUMENTS_xjal = args;
		prepareBeforeExperimentStart_xjal( Simulation.class );
		Simulation ex = new Simulation();
		ex.setCommandLineArguments_xjal( args );
		ex.run();
	}
}
