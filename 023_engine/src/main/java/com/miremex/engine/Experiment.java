package com.miremex.engine;

import com.miremex.engine.internal.ActionQueue;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Presentation;

import java.awt.Container;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Random;

/**
 * The experiment class is used to organize and run a simulation.
 */
public abstract class Experiment<ROOT extends Agent> extends com.miremex.engine.Utilities {

	private static final long serialVersionUID = -2331371218900966711L;	
	
	/**
	 * The state of the experiment.
	 * Used for {@link #getState()} return.
	 */
	public enum State {
		/**
		 * The experiment is idle.
		 */
		IDLE,
		/**
		 * The experiment is paused.
		 */
		PAUSED,
		/**
		 * The experiment is running.
		 */
		RUNNING,
		/**
		 * The experiment has finished.
		 */
		FINISHED,
		/**
		 * An error occurred during experiment execution.
		 */
		ERROR,
		/**
		 * Transitional state "please wait".
		 */
		PLEASE_WAIT
	}

	public static final State IDLE = State.IDLE,
		PAUSED = State.PAUSED, RUNNING = State.RUNNING, FINISHED = State.FINISHED, ERROR = State.ERROR,
		PLEASE_WAIT = State.PLEASE_WAIT;
	
	/**
	 * The list of control commands for experiment.
	 * Used with {@link #isCommandEnabled(Command)}.
	 */
	public enum Command {
		OPEN_RESULTS, SAVE_RESULTS,
		OPEN_SNAPSHOT, SAVE_SNAPSHOT,
		RUN, STEP, PAUSE, STOP
	}
	
	public static final Command 
	OPEN_RESULTS = Command.OPEN_RESULTS,
	SAVE_RESULTS = Command.SAVE_RESULTS,
	OPEN_SNAPSHOT = Command.OPEN_SNAPSHOT,
	SAVE_SNAPSHOT = Command.SAVE_SNAPSHOT,
	RUN = Command.RUN,
	STEP = Command.STEP,
	PAUSE = Command.PAUSE,
	STOP = Command.STOP;
	
	private String name;
	
	private boolean _xjal_destroyed = false;
	
	/**
	 * Creates new experiment.
	 */
	Experiment() {
		// The queues are transient. readObject builds them again after deserialization, so both
		// paths must create the same queues.
		initQueues();
		initLibraries();
		// The mode comes from the call stack at construction time and never changes afterwards. It
		// records how this experiment was launched.
		mode = detectMode(getClass());
		Class<? extends Experiment> clazz = getClass();
		// experiment classes may not be declared in the engine package
		if (clazz.getPackage().getName().equals(Engine.class.getPackage().getName())){
			throw EngineUtils.keepLastFrame(
					new RuntimeException(String.format(new StringLiteralCodec(new long[]{6370314848326493843L, 6155585140794102918L,
							7205626232876837705L, -377035900361378979L, 174790958935750592L, 6118339528422259929L,
							-8636750989196673430L, -8300495128059540276L}).toString(), clazz.getCanonicalName())));
		}
	}

	/**
	 * The mode values are distinct bits (0, 1, 2, 4). detectMode only ever returns PRIMARY,
	 * SECONDARY or NESTED.
	 */
	static final int MODE_NONE = 0;

	static final int MODE_PRIMARY = 1;

	static final int MODE_SECONDARY = 2;

	static final int MODE_NESTED = 4;

	final int mode;

	/**
	 * The bottommost stack frame is the thread's entry point. If its class and method match, and
	 * the time window check passes, the mode is PRIMARY. Otherwise the first frame of clazz with
	 * the given method name decides. If the frame above it (its caller) has the second method
	 * name, the mode is NESTED. In every other case it is SECONDARY.
	 */
	static int detectMode(Class<?> clazz){
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (new StringLiteralCodec(new long[]{7422474669711926443L, -1204302213745774641L, -7175638291376903272L, 2029133151914539496L})
				.toString().equals(stackTrace[stackTrace.length - 1].getClassName())
				&& new StringLiteralCodec(new long[]{1155955779445536596L, 3164541796541974641L}).toString()
				.equals(stackTrace[stackTrace.length - 1].getMethodName())
				&& EngineUtils.isInTimeWindow()) {
			return MODE_PRIMARY;
		} else {
			for (int i = 0; i < stackTrace.length; i++) {
				StackTraceElement frame = stackTrace[i];
				if (frame.getClassName().equals(clazz.getCanonicalName())
						&& new StringLiteralCodec(new long[]{-494787531462748492L, 8880837026880843824L}).toString()
						.equals(frame.getMethodName())) {
					if (i + 1 < stackTrace.length && new StringLiteralCodec(new long[]{8353499180602445631L, -2866408868596884146L})
							.toString().equals(stackTrace[i + 1].getMethodName())){
						return MODE_NESTED;
					} else {
						break;
					}
				}
			}
		}
		return MODE_SECONDARY;
	}

	@MireMexInternalCodegenAPI
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public RuntimeException error(Throwable t, String message) {
		// The message is prefixed with the experiment name and a line break. A null name is
		// printed as "null:".
		return getEngine().error(t, getName() + ":" + EngineUtils.lineSeparator + message);
	}

	@Override
	public RuntimeException errorInModel(Throwable t, String message) {
		return getEngine().errorInModel(t, getName() + ":" + EngineUtils.lineSeparator + message);
	}
	
	/**
	 * Returns the run count of the engine.
	 */
	public int getRunCount() {
		return getEngine().getRunCount();
	}
	
	/**
	 * Returns the step count of the engine.
	 */
	public long getStep() {
		return getEngine().getStep();
	}

	/**
	 * Returns current state of experiment.
	 */
	public abstract State getState();
	
	/**
	 * Returns completion perdentage (0 - 1.0) of experiment execution.
	 * If returned value can't be calculated directly negative value is returned.
	 */
	public abstract double getProgress();

	public abstract double getRunTimeSeconds();

	/**
	 * Returns the width of simulation window.
	 * @see #getWindowHeight()
	 * @see #getPresentation()
	 */
	public int getWindowWidth() {
		// This is the default window size of 800 x 600. Subclasses override it.
		return 800;
	}
	
	/**
	 * Returns the height of simulation window.
	 * @see #getWindowWidth()
	 * @see #getPresentation()
	 */
	public int getWindowHeight() {
		return 600;
	}
	
	/**
	 * Returns the instance of Presentation class registered for this experiment.
	 */
	@Override
	public Presentation getPresentation() {
		return presentation;
	}

	private transient Presentation presentation;
	
	/**
	 * Runs current experiment.
	 */
	public abstract void run();
	
	/**
	 * Executes one step of current experiment.
	 */
	public abstract void step();

	/**
	 * Pauses current experiment.
	 */
	public abstract void pause();
	
	/**
	 * Stops current experiment.
	 */
	public abstract void stop();
	
	/**
	 * Closes the presentation of the experiment.
	 */
	public void close() {
		// This requires a presentation registered through registerPresentation_xjal. The field is
		// transient, so it is null after deserialization until registered again.
		getPresentation().close();
	}

	/**
	 * Returns true if given command is currently enabled.
	 * Override for custom behavior.
	 */
	public boolean isCommandEnabled(Command command) {
		// STOP is enabled in PAUSED, RUNNING, FINISHED and ERROR. Results can only be opened or
		// saved while IDLE.
		State state = getState();
		switch (command) {
			case OPEN_RESULTS: case SAVE_RESULTS:
				return state == IDLE;
			case OPEN_SNAPSHOT: case SAVE_SNAPSHOT:
				return state == IDLE || state == PAUSED;
			case RUN: case STEP:
				return state == IDLE || state == PAUSED;
			case PAUSE:
				return state == RUNNING;
			case STOP:
				return state != IDLE && state != PLEASE_WAIT;
			default:
				// This is reached only by a Command constant that this switch does not list.
				throw new RuntimeException(String.format(UiMessages.unknownCommandFormat, command));
		}
	}
	
	/**
	 * Sets the snapshot file from which the root object is loaded
	 * instead of being created.
	 * 
	 * @see Engine#loadRootObjectFromSnapshot
	 * 
	 * @param fileName snapshot file name
	 */
	public final void setLoadRootFromSnapshot(String fileName) {
		// At level 0 snapshot loading is refused. The thrown trace keeps only its bottommost
		// frame. An empty trace is kept as is.
		if (getEngine().getRuntimeOptions().getLevel() == 0) {
			RuntimeException ex = new RuntimeException(UiMessages.snapshotLoadingNotAvailable);
			// keep only the outermost frame of the stack trace
			StackTraceElement[] stackTrace = ex.getStackTrace();
			ex.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]}
					: stackTrace);
			throw ex;
		}
		this.snapshotFileName = fileName;
	}

	public final boolean isLoadRootFromSnapshot() {
		// A null file name means the root is created fresh instead of being loaded.
		return snapshotFileName != null;
	}

	public final String getSnapshotFileName() {
		return snapshotFileName;
	}
	
	public final String[] getCommandLineArguments() {
		// The null field is replaced once by an empty array. Callers never get null, and later
		// calls return that same array.
		if (commandLineArguments == null) {
			commandLineArguments = new String[0];
		}
		return commandLineArguments;
	}
	
	private String snapshotFileName = null;
	
	private String[] commandLineArguments = null;
	
	/**
	 * Creates a new instance of root simulation model element used in simulation.
	 * 
	 * @param engine {@link Engine} associated with this Root.
	 * @return new root element instance.
	 */
	@MireMexInternalCodegenAPI
	public abstract ROOT createRoot(Engine engine);
	
	@MireMexInternalCodegenAPI
	public void onBeforeSimulationRun(ROOT root) {}
	
	
	/**
	 * Can be overridden to initialize/reinitialize custom experiment objects
	 * to initial state.
	 */
	@MireMexInternalCodegenAPI
	public void reset(){}

	@MireMexInternalCodegenAPI
	public void onEngineFinished() {}

	/**
	 * Override to setup custom components.
	 * 
	 * @param p root panel container.
	 */
	@MireMexInternalCodegenAPI
	public void setup(Container p){}

	/**
	 * Override to set up the experiment's presentation in the host that shows it.
	 */
	@MireMexInternalCodegenAPI
	public void setup(com.miremex.engine.gui.IExperimentHost host) {}
	
	/**
	 * Override to setup properties of simulation engine.
	 */
	@MireMexInternalCodegenAPI
	public void setupEngine(Engine engine) {}
	
	@MireMexInternalCodegenAPI
	public void onDestroy() {}

	@MireMexInternalCodegenAPI
	public void onDestroy_xjal() {
		_xjal_destroyed = true;
	}

	/**
	 * Runs the destroy hooks once: a second call, or one after the hooks ran, does nothing.
	 */
	@MireMexInternalAPI
	public final void destroy_xjal() {
		if (_xjal_destroyed)
			return;
		onDestroy();
		onDestroy_xjal();
	}

	/**
	 * The host the experiment is shown in (not serialized).
	 */
	private transient com.miremex.engine.gui.IExperimentHost experimentHost;

	@MireMexInternalAPI
	public void registerExperimentHost_xjal(com.miremex.engine.gui.IExperimentHost experimentHost) {
		this.experimentHost = experimentHost;
	}

	/**
	 * Fills the launch origin (by the launch mode), the engine's part (edition, EULA, version: the
	 * engine checks the licence there) and the Java version, platform and architecture.
	 */
	@MireMexInternalAPI
	public void internalFillConfig(com.miremex.engine.presentation.LaunchConfiguration configuration) {
		// MODE_NONE and any unlisted mode leave startOrigin unchanged.
		switch (mode) {
			case MODE_PRIMARY:
				configuration.startOrigin = new StringLiteralCodec(new long[]
						{ 2181212515298497983L, 4208686320439440275L }).toString();
				break;
			case MODE_SECONDARY:
				configuration.startOrigin = new StringLiteralCodec(new long[]
						{ -5733091312438409908L, -6690717220424937814L, -5413144092306116002L }).toString();
				break;
		}
		getEngine().fillLaunchConfiguration(configuration);
		configuration.javaVersion = System.getProperty("java.version");
		configuration.platform = System.getProperty("os.name") + System.getProperty("os.version");
		switch (String.valueOf(System.getProperty("sun.arch.data.model"))) {
			case "32":
				configuration.architecture = "32-bit"; break;
			case "64":
				configuration.architecture = "64-bit"; break;
			default:
				break;
		}
	}

	/** The registered experiment host, or null if none is registered. */
	@Override
	public com.miremex.engine.gui.IExperimentHost getExperimentHost() {
		return experimentHost;
	}

	@MireMexInternalCodegenAPI
	public void initDefaultRandomNumberGenerator(Engine engine) {
		// An unseeded Random gives a different sequence on every run. Override this to get
		// reproducible runs.
		engine.setDefaultRandomGenerator(new Random());
	}
	
	@MireMexInternalCodegenAPI
	public void onError(Throwable error) {
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// The guard avoids a second onDestroy_xjal after an explicit destroy. Errors are
			// printed rather than propagated, except that rethrowIfThreadDeath gets the first
			// chance to rethrow.
			if (!_xjal_destroyed)
				onDestroy_xjal();
		} catch (Throwable tt) {
			EngineUtils.rethrowIfThreadDeath(tt);
			tt.printStackTrace();
		}

		super.finalize();
	}

	private static void initLibraries() {
		EngineUtils.setSystemLookAndFeel();
		LineArrowGeometry.initialize();
	}

	/**
	 * Checks the engine's v-methods state before a root is created.
	 */
	void validateState() {
		getEngine().initVMethods();
	}

	protected ROOT loadRoot(Engine engine){
		// A snapshot supplies the root itself, so RNG setup and validateState are skipped on that
		// path.
		if (snapshotFileName != null) {
			return (ROOT) engine.loadRootObjectFromSnapshot(snapshotFileName);
		} else {
			initDefaultRandomNumberGenerator(engine);
			validateState();
			return createRoot(engine);
		}
	}

	@MireMexInternalCodegenAPI
	public void setCommandLineArguments_xjal(String[] args) {
		commandLineArguments = args;
	}
	
	@MireMexInternalAPI
	public Object getMutexRead_xjal() {
		// The read mutex is the engine's execution lock and the write mutex is its state lock.
		return getEngine().executionLock;
	}

	@MireMexInternalAPI
	public Object getMutexWrite_xjal() {
		return getEngine().stateLock;
	}

	@MireMexInternalAPI
	public void registerPresentation_xjal(Presentation presentation){
		this.presentation = presentation;
	}
	
	@MireMexInternalAPI
	public transient ActionQueue
			modelExecutionCommandQueue,
			mutexModelActionQueue;

	private void initQueues() {
		modelExecutionCommandQueue = new ActionQueue(
				UiMessages.modelExecutionQueueName, 10, true);
		mutexModelActionQueue = new ActionQueue(
				UiMessages.mutexActionQueueName, 5, true);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Default fields are read first. Then the transient queues are rebuilt, while the
		// presentation stays null.
		in.defaultReadObject();
		initQueues();
	}

}
