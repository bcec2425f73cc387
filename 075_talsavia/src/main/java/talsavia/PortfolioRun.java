package talsavia;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentCustom;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;

import static com.miremex.engine.Utilities.*;

/**
 * Custom experiment of the portfolio model, in the form the code generator writes: it runs Main on
 * the workbook named by the first command-line argument for two years of model time and reports
 * the total profit and the number of solutions read.
 */
public class PortfolioRun extends ExperimentCustom {
  @MireMexInternalCodegenAPI
  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];
  {
    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );
  }

  /** The root agent of the last run, for reading its results. */
  public Main root;

  /**
   * Creates the experiment.
   * @param parentExperiment the experiment that creates this one, or null
   */
  public PortfolioRun( Object parentExperiment ) {
    super( parentExperiment );
  }

  @Override
  public void run() {
    Engine engine = createEngine();
    root = new Main( engine, null, null );
    root.parameter = getCommandLineArguments().length > 0 ? getCommandLineArguments()[0] : "portfolio.xlsx";
    engine.setStopTime( root.toModelTime( 24, TimeUnits.MONTH ) );
    engine.start( root );
    engine.runFast();
    traceln( "Total profit: " + root.totalProfit + ", solutions: " + root.solutions.size() );
    engine.finish();
  }

  @MireMexInternalCodegenAPI
  public void setupEngine_xjal(Engine engine) {
    engine.setATOL( 1.0E-5 );
    engine.setRTOL( 1.0E-5 );
    engine.setTTOL( 1.0E-5 );
    engine.setHTOL( 0.001 );
    engine.setTimeUnit( TimeUnits.DAY );
  }

  public static void main(String[] args) {
    COMMAND_LINE_ARGUMENTS_xjal = args;
    prepareBeforeExperimentStart_xjal( PortfolioRun.class );
    PortfolioRun ex = new PortfolioRun(null);
    ex.setCommandLineArguments_xjal( args );
    ex.run();
  }
}
