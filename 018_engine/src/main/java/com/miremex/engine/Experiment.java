/*
 * Abstract base for a simulation experiment tied to one Engine. It builds and configures that
 * engine, stores the experiment's name, snapshot file and command-line arguments, and exposes
 * template hooks for subclasses to fill in. The constructor creates two action queues and records
 * a launch mode, which internalFillConfig later reports. isCommandEnabled turns the State a
 * subclass reports into the set of allowed Commands. loadOrCreateRoot either loads the root from
 * the snapshot chosen with setLoadRootFromSnapshot or resets the random generator and calls
 * prepareRun and createRoot. destroy_xjal runs the destroy hooks once, finalize calls it, and
 * readObject rebuilds the transient queues after deserialization.
 */
package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.x.ActionQueue;
import com.miremex.engine.internal.x.EncodedString;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;
import com.miremex.engine.presentation.LaunchConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Random;

public abstract class Experiment<ROOT extends Agent> extends Utilities {

  private static final long serialVersionUID = -9056574800439789687L;
  
  private String name;
  /**
   * Set by destroy_xjal so that later calls, including the one from finalize, skip the hooks.
   */
  private boolean destroyed = false;
  /**
   * Null means the root is built fresh; any non-null name makes loadOrCreateRoot load the root
   * from that snapshot instead.
   */
  private String snapshotFileName = null;
  /**
   * Stays null until set; getCommandLineArguments swaps null for an empty array the first time it
   * is read.
   */
  private String[] commandLineArguments = null; 
  
  /**
   * Subclasses report it through getState, and isCommandEnabled decides from it which commands are
   * allowed.
   */
  public enum State {
    IDLE,
    PAUSED,
    RUNNING,
    FINISHED,
    ERROR,
    PLEASE_WAIT,
  }
  
  /**
   * Aliases let subclasses and generated code write IDLE instead of State.IDLE; isCommandEnabled
   * compares against these.
   */
  public static final State IDLE       = State.IDLE;
  public static final State PAUSED     = State.PAUSED;
  public static final State RUNNING    = State.RUNNING;
  public static final State FINISHED   = State.FINISHED;
  public static final State ERROR      = State.ERROR;
  public static final State PLEASE_WAIT = State.PLEASE_WAIT;
  
  public enum Command {
    OPEN_RESULTS,
    SAVE_RESULTS,
    
    OPEN_SNAPSHOT,
    SAVE_SNAPSHOT,
    
    RUN,
    STEP,
    PAUSE,
    STOP,
  }
  
  public static final Command OPEN_RESULTS = Command.OPEN_RESULTS;
  public static final Command SAVE_RESULTS = Command.SAVE_RESULTS;
  
  public static final Command OPEN_SNAPSHOT = Command.OPEN_SNAPSHOT;
  public static final Command SAVE_SNAPSHOT = Command.SAVE_SNAPSHOT;
  
  public static final Command RUN   = Command.RUN;
  public static final Command STEP  = Command.STEP;
  public static final Command PAUSE = Command.PAUSE;
  public static final Command STOP  = Command.STOP;
  
  
  
  /**
   * Holds one of the MODE_ constants, fixed at construction by detectLaunchMode; ExperimentCustom
   * can copy it from an Experiment mirror.
   */
  final int launchMode;
  /**
   * Transient, so a deserialized experiment has no host until registerExperimentHost_xjal is
   * called again.
   */
  private transient IExperimentHost experimentHost;
  
  /**
   * Transient like the host; readObject recreates both queues, so they are not null after
   * deserialization.
   */
  @MireMexInternalAPI
  public transient ActionQueue modelExecutionCommandQueue;
  
  @MireMexInternalAPI
  public transient ActionQueue mutexModelActionQueue;
  

  // ==================================================================
  // Init and create engine
  // ==================================================================
  
  Experiment() {
    // The queues are created first, so they exist even if the package check below throws.
    initQueues();
    launchMode = detectLaunchMode(getClass());
    Class<?> thisClass = getClass();
    // Rejects any concrete experiment class declared in the engine's own package and puts the
    // class name in the error message; subclasses must live in another package.
    if (thisClass.getPackage().getName().equals(Engine.class.getPackage().getName()))
      throw RuntimeErrors.sanitize(new RuntimeException(SharedUtils.formatSafe(new EncodedString(new long[]
          { 6370314848326493843L, 6155585140794102918L, 7205626232876837705L,
              -377035900361378979L, 174790958935750592L, 6118339528422259929L,
              -8636750989196673430L, -8300495128059540276L }).toString(), thisClass.getCanonicalName())));
  }
      
  /**
   * A default generator is installed before setupEngine runs, so an override of setupEngine can
   * replace it or change other engine settings.
   */
  Engine createEngine() {
    Engine engine = new Engine();
    engine.setExperiment(this);
    
    initDefaultRandomNumberGenerator(engine);
    
    setupEngine(engine);    
    return engine;
  }
  
  @MireMexInternalAPI
  public void internalFillConfig(LaunchConfiguration configuration) {
    // Any launchMode other than the three cases leaves startOrigin unchanged.
    switch (launchMode) {
      case MODE_MAIN:
        configuration.startOrigin = new EncodedString(new long[]
            { 2181212515298497983L, 4208686320439440275L }).toString();
        break;
      case MODE_EMBEDDED:
        configuration.startOrigin = new EncodedString(new long[]
            { -5733091312438409908L, -6690717220424937814L, -5413144092306116002L }).toString();
        break;
      case MODE_CLOUD:
        configuration.startOrigin = new EncodedString(new long[]
            { -8854059365420632708L, -3571878859592567830L }).toString();
        break;
    }
    // Engine-specific fields are filled after startOrigin, then the Java and OS details are added.
    getEngine().fillLaunchConfiguration(configuration);
    configuration.javaVersion = System.getProperty("java.version");
    // os.name and os.version are joined with no separator between them.
    configuration.platform = System.getProperty("os.name") +
        System.getProperty("os.version");
    // Only codes 1011 and 1213 set an architecture label; any other code leaves the field as it
    // was.
    switch (RuntimeErrors.getArchitectureCode()) {
      case 1011:
        configuration.architecture = "32-bit"; break;
      case 1213:
        configuration.architecture = "64-bit"; break;
      default:
        break;
    }
  }
  
  /**
   * detectLaunchMode returns MODE_CLOUD, MODE_MAIN or MODE_EMBEDDED.
   */
  static final int MODE_NONE = 0;
  static final int MODE_MAIN = 1;
  static final int MODE_EMBEDDED = 2;
  static final int MODE_CLOUD = 8;
  
  /**
   * A cloud class takes priority. MODE_MAIN needs the outermost frame's class and method to match
   * two fixed names and RuntimeErrors.isMainLaunch to agree. Every other case falls back to
   * MODE_EMBEDDED.
   */
  static int detectLaunchMode(Class<?> clazz) {
    if (isCloudClass(clazz))
      return MODE_CLOUD;
    // The outermost stack frame tells how the model was started
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // The last array element is the bottom of the stack, where the current thread began.
    StackTraceElement element = stackTrace[stackTrace.length - 1];
    if (new EncodedString(new long[]
        { 7422474669711926443L, -1204302213745774641L, -7175638291376903272L,
            2029133151914539496L }).toString().equals(
            element.getClassName())
        && new EncodedString(new long[]
            { 1155955779445536596L, 3164541796541974641L }).toString().equals(
            element.getMethodName()) && RuntimeErrors.isMainLaunch())
      return MODE_MAIN;
    return MODE_EMBEDDED;
  }
  
  /**
   * Walks the class and every superclass and matches on a substring of the fully qualified name,
   * so a class that extends a class in that package also counts.
   */
  static boolean isCloudClass(Class<?> clazz) {
    try {
      for (Class<?> superClass = clazz;
           superClass != null;
           superClass = superClass.getSuperclass())
        if (superClass.getName().contains("com.miremex.cloud.executor.connector."))
          return true;
    } catch (Throwable exc) {}
    // Any throwable raised during the walk is swallowed, and the class is treated as not a cloud
    // class.
    return false;
  }
  
  // ==================================================================
  // General purpose API
  // ==================================================================
  
  @MireMexInternalCodegenAPI
  public void setName(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }
  
  /**
   * Delegates to the engine, so getEngine must already return a bound engine.
   */
  public int getRunCount() {
    return getEngine().getRunCount();
  }
  
  public long getStep() {
    return getEngine().getStep();
  }
  
  public abstract double getProgress();
  
  public abstract State getState();
  
  public abstract double getRunTimeSeconds();
  
  /**
   * Default window size is 800 by 600; subclasses may override both getters.
   */
  public int getWindowWidth() {
    return 800;
  }

  public int getWindowHeight() {
    return 600;
  }

  /**
   * Returns the registered experiment host, or null if none is registered.
   */
  @Override
  public IExperimentHost getExperimentHost() {
    return experimentHost;
  }
  
  // ==================================================================
  // Simulation control
  // ==================================================================
  
  public abstract void run();
  
  public abstract void step(); 
  
  public abstract void pause();
  
  public abstract void stop();
  
  /**
   * Closes the experiment host, if any.
   */
  public void close() {
    // Goes through getExperimentHost rather than the field, so an overriding getter is honored.
    IExperimentHost host = getExperimentHost();
    if (host != null)
      host.close();
  }
  
  /**
   * For example, in PAUSED the two snapshot commands, RUN, STEP and STOP are enabled, while the
   * two results commands and PAUSE are not.
   */
  public boolean isCommandEnabled(Command command) {
    State state = getState();
    switch (command) {
      case OPEN_RESULTS:
      case SAVE_RESULTS:
        return state == IDLE;        
      case OPEN_SNAPSHOT:
      case SAVE_SNAPSHOT:
        return state == IDLE || state == PAUSED; 
      case RUN:
      case STEP:
        return state == IDLE || state == PAUSED;
      case PAUSE:
        return state == RUNNING;
      case STOP:
        // STOP is also allowed in FINISHED and ERROR, not only in RUNNING and PAUSED.
        return state != IDLE && state != PLEASE_WAIT;
    }
    // A null command fails at the switch with NullPointerException instead of reaching this line.
    throw new RuntimeException(SharedUtils.formatSafe(
        MessageTemplates.UNKNOWN_COMMAND, command));
  }
  
  // ==================================================================
  // Load model root from snapshot file
  // ==================================================================
  
  public final void setLoadRootFromSnapshot(String filename) {
    // At feature level 0 the call is rejected and the filename is not stored.
    if (getEngine().getFeatureFlags().level() == 0) {
      RuntimeException exc = new RuntimeException(MessageTemplates.SNAPSHOT_NOT_SUPPORTED);
      StackTraceElement[] stackTrace = exc.getStackTrace();
      // The stack trace is cut down to its outermost frame, so the error shows the entry point
      // rather than this method.
      if (stackTrace.length > 0)
        stackTrace = new StackTraceElement[] { stackTrace[stackTrace.length - 1] };
      exc.setStackTrace(stackTrace);
      throw exc;
    }
    // Only the name is stored here; the file is read later, in loadOrCreateRoot.
    snapshotFileName = filename;
  }
  
  public final boolean isLoadRootFromSnapshot() {
    return snapshotFileName != null; 
  }
  
  public final String getSnapshotFileName() {
    return snapshotFileName;
  }
  
  /**
   * Callers never get null, and they receive the stored array itself.
   */
  public final String[] getCommandLineArguments() {
    if (commandLineArguments == null)
      commandLineArguments = new String[0];
    return commandLineArguments;
  }
      
  // ==================================================================
  // Template methods to override
  // ==================================================================
  
  @MireMexInternalCodegenAPI
  public abstract ROOT createRoot(Engine engine);
  
  /**
   * ExperimentCompareRuns calls this after setupRootParameters and prepareRun, just before the
   * engine starts; it is empty by default.
   */
  @MireMexInternalCodegenAPI
  public void onBeforeSimulationRun(ROOT root) {      
  }
  
  @MireMexInternalCodegenAPI
  public void onEngineFinished() {      
  }
  
  /**
   * The default implementation does nothing.
   */
  public void onError(Throwable exc) {
  }
  
  public void onError(Throwable exc, Agent source) {
    
  }
  
  @MireMexInternalCodegenAPI
  public void reset() {}
  
  @MireMexInternalCodegenAPI
  public void setup(IExperimentHost host) {}
  
  /**
   * Runs last in createEngine, after the default random generator is set, so an override can
   * replace that generator.
   */
  @MireMexInternalCodegenAPI
  public void setupEngine(Engine engine) {
  }
  
  @MireMexInternalCodegenAPI
  public void onDestroy() {      
  }
  
  /**
   * For internal use only. See onDestroy.
   */
  @MireMexInternalCodegenAPI
  public void onDestroy_xjal() {
  }
  
  @MireMexInternalAPI
  public final void destroy_xjal() {
    // This guard means onDestroy and onDestroy_xjal run only once, however many times destroy_xjal
    // is called.
    if (destroyed)
      return;
    // The flag is set before the hooks run, so a hook that throws still leaves the experiment
    // marked destroyed.
    destroyed = true;
    onDestroy();
    onDestroy_xjal();
  }
  
  @Override
  public RuntimeException error(Throwable exc, String message) {
    // Prefixes the message with the experiment name and the separator before passing it to the
    // engine; a null name appears as the text null.
    return getEngine().error(exc, getName() + ":" + RuntimeErrors.SEPARATOR + message);
  }
  
  @Override
  public RuntimeException errorInModel(Throwable exc, String message) {
    return getEngine().errorInModel(exc, getName() + ":" + RuntimeErrors.SEPARATOR + message);
  }
    
  /**
   * For internal use only. 
   */
  @MireMexInternalCodegenAPI
  public void initDefaultRandomNumberGenerator(Engine engine) {
    // Installs a new unseeded java.util.Random, so runs differ unless an override installs a
    // seeded generator.
    engine.setDefaultRandomGenerator(new Random());
  }

  // ==================================================================
  // Infrastructure
  // ==================================================================
  
  @Override
  protected void finalize() throws Throwable {
    try {
      // Errors from the destroy hooks are reported and printed but not rethrown, so super.finalize
      // still runs.
      destroy_xjal();
    } catch (Throwable exc) {
      RuntimeErrors.report(exc);
      exc.printStackTrace();
    }
    super.finalize();
  }
  
  /**
   * A snapshot root is returned as loaded and skips the generator reset, prepareRun and
   * createRoot. Otherwise the generator is replaced before prepareRun and createRoot run.
   */
  protected ROOT loadOrCreateRoot(Engine engine) {
    if (snapshotFileName != null)
      return (ROOT) engine.loadRootObjectFromSnapshot(snapshotFileName);
    initDefaultRandomNumberGenerator(engine);
    prepareRun();
    return createRoot(engine);
  }
  
  @MireMexInternalCodegenAPI
  public void setCommandLineArguments_xjal(String[] args) {
    commandLineArguments = args;
  }
    
  @MireMexInternalAPI
  public Object getMutexRead_xjal() {
    // The read mutex is the engine's execution lock, and the write mutex below is its state lock.
    return getEngine().executionLock;
  }
  
  @MireMexInternalAPI
  public Object getMutexWrite_xjal() {
    return getEngine().stateLock;
  }
  
  @MireMexInternalAPI
  public void registerExperimentHost_xjal(IExperimentHost experimentHost) {
    // Replaces any earlier host.
    this.experimentHost = experimentHost;
  }
  
  // ==================================================================
  // Internal API
  // ==================================================================
  
  private void initQueues() {
    // Called from both the constructor and readObject, because the queue fields are transient and
    // are not serialized.
    modelExecutionCommandQueue = new ActionQueue(MessageTemplates.MODEL_EXECUTION_QUEUE_NAME, 10, true);
    mutexModelActionQueue = new ActionQueue(MessageTemplates.MUTEX_ACTION_QUEUE_NAME, 5, true);
  }
  
  private void readObject(ObjectInputStream in) 
      throws IOException, ClassNotFoundException {
    // Default fields are read first and the transient queues rebuilt afterwards; the host stays
    // null.
    in.defaultReadObject();
    initQueues();
  }
  
}
