package quickstart;

import com.miremex.engine.*;

import static com.miremex.engine.Utilities.*;

/**
 * A test experiment of the smallest model, in the form the code generator writes one: it runs the
 * model of {@link Simulation} and keeps, before the engine stops, the ticks and the time the run
 * reached.
 */
public class LightCheck extends ExperimentTest<Agent> {

  @MireMexInternalCodegenAPI
  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];
  {
    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );
  }

  public LightCheck() {
  
  }
  
  protected String getSimulationClassName() {
  	return "quickstart.Simulation";
  }
  
  protected void onBeforeStart(Engine engine, Agent root) {
startTicks = ((Main) root).ticks; 
  }
  
  protected void onBeforeStop(Engine engine, Agent root) {
stopTicks = ((Main) root).ticks; stopTime = engine.time(); 
  }
    
  // Additional class code start
public int startTicks = -1, stopTicks = -1; public double stopTime; 
  // Additional class code end

    
  @MireMexInternalCodegenAPI
  public static void main(String[] args) {
    COMMAND_LINE_ARGUMENTS_xjal = args;
    prepareBeforeExperimentStart_xjal( LightCheck.class );
    LightCheck ex = new LightCheck();
    ex.setCommandLineArguments_xjal( args );
    ex.run();
  }
}
