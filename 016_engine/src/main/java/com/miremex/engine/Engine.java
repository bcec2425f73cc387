package com.miremex.engine;

import com.miremex.engine.database.DatabaseLogProperties;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.Checksum;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.ExtendedModelChecker;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ModelChecker;
import com.miremex.engine.internal.SnapshotUtils;
import com.miremex.engine.internal.SnapshotInputStream;
import com.miremex.engine.internal.StringDecoder;
import com.miremex.engine.internal.VMethodsInfo;
import com.miremex.engine.internal.Version;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.LaunchConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * The simulation engine.
 */
public final class Engine implements Serializable {

	/**
	 * Possible states of the engine
	 */
	public static enum State {
		/** Engine has just initiated, no model is created inside engine. */
		IDLE, 

		/** Engine has created a model inside. The model is currently paused. */
		PAUSED, 

		/** Model execution is in progress. */
		RUNNING, 

		/** Model execution finished by reaching stop condition. Agents that are part of the model are still alive and significant parts of model still reside inside engine. */
		FINISHED, 

		/** Engine has stopped execution with an error. The error details are shown with error handling dialog. */
		ERROR,

		/** Engine has received command to stop, start, etc., but corresponding operation is not yet performed in model thread. */
		PLEASE_WAIT
	};

	public static enum ModelType {
		/** <b>Default.</b> Model type has not been defined yet. */
		MODEL_TYPE_UNKNOWN,

		/** Model type has been defined: discrete. Only events were executed in any run. */
		MODEL_TYPE_DISCRETE,

		/** Model type has been defined: continuous. At least one integration form has been evaluated in any run. */
		MODEL_TYPE_CONTINUOUS,

		/** Model type has been defined: hybrid. At least one event and one integration form have been executed. */
		MODEL_TYPE_HYBRID,
	};

	/**
	 * Changing this breaks reading snapshots written with the current value.
	 */
	private static final long serialVersionUID = 6222893890591873332L;

	/** Duration of one time step in real-time mode, which is then scaled by the value of {@link #setRealTimeScale}. */
	private static final double realTimeStep = 0.05;

	private static final int TYPE_UNKNOWN_INDEX = 0;
	private static final int TYPE_DISCRETE_INDEX = 1;
	private static final int TYPE_CONTINUOUS_INDEX = 2;
	private static final int TYPE_HYBRID_INDEX = 3;

	/**
	 * Indexed by modelTypeBits, so each entry's position must equal its flag combination.
	 */
	private static final ModelType[] modelTypesByIndex = new ModelType[4];
	static {
		modelTypesByIndex[TYPE_UNKNOWN_INDEX] = ModelType.MODEL_TYPE_UNKNOWN;
		modelTypesByIndex[TYPE_DISCRETE_INDEX] = ModelType.MODEL_TYPE_DISCRETE;
		modelTypesByIndex[TYPE_CONTINUOUS_INDEX] = ModelType.MODEL_TYPE_CONTINUOUS;
		modelTypesByIndex[TYPE_HYBRID_INDEX] = ModelType.MODEL_TYPE_HYBRID;
	}

	/** <b>Default.</b> Model type has not been defined yet. */
	public static final ModelType MODEL_TYPE_UNKNOWN = ModelType.MODEL_TYPE_UNKNOWN;

	/** Model type has been defined: discrete. Only events were executed in any run. */
	public static final ModelType MODEL_TYPE_DISCRETE = ModelType.MODEL_TYPE_DISCRETE;

	/** Model type has been defined: continuous. At least one integration form has been evaluated in any run. */
	public static final ModelType MODEL_TYPE_CONTINUOUS = ModelType.MODEL_TYPE_CONTINUOUS;

	/** Model type has been defined: hybrid. At least one event and one integration form have been executed. */
	public static final ModelType MODEL_TYPE_HYBRID = ModelType.MODEL_TYPE_HYBRID;

	/**
	 * Specifies what to choose from two simultaneous events on stack.
	 */
	public static enum EventSelectionMode {

		/**
		 * The newer event is executed first
		 */
		EVENT_SELECTION_LIFO,

		/**
		 * The older event is executed first
		 */
		EVENT_SELECTION_FIFO,

		/**
		 * Random selection is used
		 */
		EVENT_SELECTION_RANDOM
	};

	/**
	 * The newer event is executed first
	 */
	public static final EventSelectionMode EVENT_SELECTION_LIFO = EventSelectionMode.EVENT_SELECTION_LIFO;

	/**
	 * The older event is executed first
	 */
	public static final EventSelectionMode EVENT_SELECTION_FIFO = EventSelectionMode.EVENT_SELECTION_FIFO;

	/**
	 * @deprecated
	 *      Use {@link #EVENT_SELECTION_LIFO} or {@link #EVENT_SELECTION_FIFO}.
	 *      <p>
	 *      The most recently scheduled event of the events that have the same
	 *      execution time is executed first, this corresponds to {@link EventSelectionMode#EVENT_SELECTION_LIFO}.
	 */
	@Deprecated
	public static final EventSelectionMode EVENT_SELECTION_DETERMINISTIC = EVENT_SELECTION_LIFO;

	/**
	 * Random selection is used
	 */
	public static final EventSelectionMode EVENT_SELECTION_RANDOM = EventSelectionMode.EVENT_SELECTION_RANDOM;

	private static final int MODEL_FLAG_NONE = 0;

	private static final int checkCodeAlpha = 1415;
	private static final int checkCodeBeta = 9265;
	private static final int checkCodeGamma = 3589;
	private static final int checkCodeDelta = 7932;
	private static final int checkCodeEpsilon = 3846;


	/**
	 * Constructs a new simulation engine.
	 */
	public Engine() {
		super();
		// initTransients must come first: applyStartTime below goes through getExperimentHost,
		// which needs the default host it creates.
		initTransients();

		cachedSnapshotPath = null;
		cachedSnapshotBytes = null;
		
		warningCounts = new HashMap<String, Integer>();

		// Seed 0 gives every new engine the same random sequence until the generator is replaced.
		defaultRandom.setSeed(0);
		applyStartTime();
	}

	private long vmCheckDeadline = -1;
	private boolean vmCheckPassed = false;

	//whether the experiment is notified when the run finishes
	boolean notifyExperimentOnFinish = true;
	
	private transient VMethodsInfo vMethodsInfo;

	private ModelChecker modelChecker = new ModelChecker();
	

	//REAL TIME MODE

	private boolean realTimeMode = false;
	private double realTimeScale = 1;

	private transient volatile long lagMillis = 0;
	private transient long lastCheckMillis = 0;

	//END REAL TIME MODE


	//experiment config

	private double startTime = 0.0;

	/**
	 * An infinite stop time means the run ends only when nothing more can happen.
	 */
	private double stopTime = Double.POSITIVE_INFINITY;

	//this date always equals to startTime
	//it is used to avoid conversion errors that accumulate after multiple
	//changes in startDate and startTime
	private Date startDate = new Date();

	private boolean calendarDateUsed = false;

	//epochDate is the date that corrsponds to time = 0
	private Date epochDate = new Date();	

	private TimeUnits timeUnit = TimeUnits.SECOND;

	private double absoluteTolerance = 1e-6;
	private double relativeTolerance = 1e-6;
	private double timeTolerance = 0.001;
	private double stepTolerance = 0.01;
	private boolean eventAwareSolver = true;

	//integration time is stored separately from the current time
	private double integrationTime;


	//SOLVER PREFERENCES

	@MireMexInternalCodegenAPI //hidden from IDE
	public static enum SolverODEType {
		/** The Euler method */
		SOLVER_ODE_EULER,

		/** Runge-Kutta method with fixed time step */
		SOLVER_ODE_RK4
	}

	/** The Euler method */
	public static final SolverODEType SOLVER_ODE_EULER = SolverODEType.SOLVER_ODE_EULER;

	/** Runge-Kutta method with fixed time step */
	public static final SolverODEType SOLVER_ODE_RK4 = SolverODEType.SOLVER_ODE_RK4;


	@MireMexInternalCodegenAPI //hidden from IDE
	public static enum SolverNAEType {
		/** Default method is the Newton modified to reduce amount of function evaluations */
		SOLVER_NAE_MODIFIED_NEWTON,

		/** Experimental Newton solver which updates Jacobian matrix whenever possible and never re-evaluates derivatives inside each Newton trial step. */
		SOLVER_NAE_FAST_NEWTON,

		/** Classical Newton solver which evaluates a new Jacobian matrix before calling LU-decomposition at each Newton step. */
		SOLVER_NAE_CLASSIC_NEWTON
	}

	/** Default method is the Newton modified to reduce amount of function evaluations */
	public static final SolverNAEType SOLVER_NAE_MODIFIED_NEWTON = SolverNAEType.SOLVER_NAE_MODIFIED_NEWTON;

	/** Experimental Newton solver which updates Jacobian matrix whenever possible and never re-evaluates derivatives inside each Newton trial step. */
	public static final SolverNAEType SOLVER_NAE_FAST_NEWTON = SolverNAEType.SOLVER_NAE_FAST_NEWTON;

	/** Classical Newton solver which evaluates a new Jacobian matrix before calling LU-decomposition at each Newton step. */
	public static final SolverNAEType SOLVER_NAE_CLASSIC_NEWTON = SolverNAEType.SOLVER_NAE_CLASSIC_NEWTON;


	@MireMexInternalCodegenAPI //hidden from IDE
	public static enum SolverDAEType {
		/** Default method */
		SOLVER_DAE_RK45_NEWTON,

		/** Experimental method */
		SOLVER_DAE_EULER_NEWTON
	}

	/** Default method */
	public static final SolverDAEType SOLVER_DAE_RK45_NEWTON = SolverDAEType.SOLVER_DAE_RK45_NEWTON;
	/** Experimental method */
	public static final SolverDAEType SOLVER_DAE_EULER_NEWTON = SolverDAEType.SOLVER_DAE_EULER_NEWTON;


	private SolverODEType odeSolverType = SOLVER_ODE_EULER;
	private SolverNAEType naeSolverType = SOLVER_NAE_MODIFIED_NEWTON;
	private SolverDAEType daeSolverType = SOLVER_DAE_RK45_NEWTON;

	//END SOLVER PREFERENCES


	//experiment state

	private State state = IDLE;
	private boolean stopping = false;

	private transient Thread simulationThread;
	/**
	 * True only on a SimulationThread. A runFast call sets simulationThread but leaves this false.
	 */
	private transient boolean simulationThreadActive;

	//process/thread control flags
	private boolean pauseRequested;
	private boolean finishRequested;
	private boolean skipAgentChange;

	private transient Object experimentRef;
	private Agent rootAgent;
	
	private transient IExperimentHost experimentHost;
	private transient IExperimentHost defaultExperimentHost;
	

	//counts console/simulation runs
	//doesn't cause queue/step synchronization
	private volatile int runCount = 0;

	//current step
	//doesn't cause queue/step synchronization
	private volatile long stepCount;

	//current type of model: unknown, discrete, continuous or hybrid
	//assume model runs have homogeneous types
	private int modelTypeBits;

	//timing
	private long startTimeMillis;
	private long runStartMillis;
	private long runTimeMillis;


	private double currentTime;

	private double realTimeBaseTime;

	private long realTimeBaseMillis;

	private transient ModelDatabase modelDatabase;

	private transient ModelProperties modelProperties;


	private DatabaseLogProperties databaseLogProperties;

	//event list

	//the current event (the one whose method is currently being executed)
	private EventOriginator currentEvent;

	//the event queue
	EventQueue eventQueue = new EventQueue(this);
	/**
	 * The pool is a singly linked free list through EventNode.next.
	 */
	private transient EventNode eventNodePool;

	RootAgentHolder rootAgentHolder = null;

	//collection of agents to be disposed at the end of step
	private ArrayList<Agent> agentsToDestroy = new ArrayList<Agent>();

	//agents that can has equations inside
	private ArrayList<Agent> equationAgents = new ArrayList<Agent>();

	//delays
	private ArrayList<VariableDelay> variableDelays = new ArrayList<VariableDelay>();


	//predicates
	Set<EventOriginator> predicates = new LinkedHashSet<EventOriginator>();
	long predicateChanges = 0L;

	//the default random
	private Random defaultRandom = new Random();


	@MireMexInternalAPI
	transient Object queueLock;

	/**
	 * Lock for an entire step and for any other operations that should be atomic with respect to parallel animation.
	 * For example, custom external listener may lock the simulation engine to access its integration values.
	 */
	@MireMexInternalAPI
	transient Object stepLock;


	/**
	 * Holds at most one pending job.
	 */
	private transient volatile AtomicReference<Runnable> pendingInterrupt;


	/**
	 * Executes a single step of simulation
	 * 
	 * @return
	 * 		true if there was something to execute, false otherwise
	 */
	private boolean advanceOneStep() {
		//atomic finishing

		if (finishRequested) {
			finishRun(true);
			return false;
		}

		double nextEventTime;

		//atomic calendar event execution

		synchronized (queueLock) {
			//grab queue lock until all events for this time slice are completed

			if (eventQueue.isEmpty())
				nextEventTime = Double.POSITIVE_INFINITY;
			else
				nextEventTime = eventQueue.getNextTime();

			//time of the next queued event, not limited by the stop time
			final double queuedEventTime = nextEventTime;

			//process stop time

			//Stop time can be infinity if set by user and that means. that we don't ignore events that are also at infinity
			if (currentTime >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime)) {
				finishRun(true);
				return false;
			}
			// The clock stops on stopTime rather than jumping past it when the queue is empty or
			// the next event is later.
			if (nextEventTime > stopTime)
				nextEventTime = stopTime;


			//process one event
			if (nextEventTime == currentTime) {
				// Events fire only when the clock equals their time exactly. The integration
				// branches guarantee this by snapping currentTime onto the queued event time.
				EventNode readyEvent = eventQueue.poll();
				currentEvent = readyEvent.originator;

				//reuse event node object
				readyEvent.next = eventNodePool;
				readyEvent.originator = null;
				eventNodePool = readyEvent;

				try {
					// The event body runs under stepLock, so animation or listeners that lock the
					// engine never see a half-applied event.
					synchronized (stepLock) {
						currentEvent.execute();
					}
				} catch (Throwable e) {
					// Any failure in an event reports the error and finishes the run in ERROR.
					// Returning false stops simulationLoop.
					ErrorLogger.handleThrowable(e);
					notifyExperimentError(e);
					reportError(e, Messages.EVENT_EXECUTION_ERROR);
					finishRun(false);
					return false;
				}

				//continuous model
				if (eventAwareSolver) {
					try {
						//evaluate changed formulas
						for (Agent agent : equationAgents) {
							agent.formulasExecute_xjal();
						}
					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.FORMULA_EVALUATION_ERROR);
						finishRun(false);
						return false;
					}
				}

				//post-process event
				if (!skipAgentChange) {
					currentEvent.getAgent().onChange();
				}
				else
					skipAgentChange = false;

				// Agents queued for destruction during the event are destroyed after it and after
				// onChange. Destroying the root agent ends the run normally at once.
				if (agentsToDestroy.size()>0) {
					try {
						synchronized (stepLock) {
							for (Agent a : agentsToDestroy) {
								a.onDestroy();
								if (a==rootAgent) {
									rootAgent = null;
									agentsToDestroy.subList(0, agentsToDestroy.indexOf(a) + 1).clear();
									finishRun(true);
									return false;
								}
							}
						}
					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.AGENT_DESTRUCTION_ERROR);
						finishRun(false);
						return false;
					}
					agentsToDestroy.clear();
				}

				//step info
				stepCount++;

				return true;
			}

			//BETWEEN EVENTS 

			//algebraics and differentials are present

			if (equationAgents.size()>0) {

				double newTime;

				// The integration horizon per call in real-time mode is realTimeStep × scale: with
				// scale 2 that is 0.05 × 2 = 0.1 model time units.
				if (realTimeMode) {
					newTime = integrationTime + realTimeStep * realTimeScale;
				} else {
					// Without real time the horizon is 100 sub-steps: the default stepTolerance of
					// 0.01 gives 1.0 model time units.
					newTime = integrationTime + 100 * stepTolerance;
				}

				boolean nextEventTimeTest = false;

				// The event-aware solver never integrates past the next event, which is already
				// clamped to stopTime.
				if (eventAwareSolver) {
					newTime = Math.min(nextEventTime, newTime);
				}
				else {
					newTime = Math.min(stopTime, newTime);
					if (newTime>queuedEventTime) {
						nextEventTimeTest = true;

						// When the solver is not event-aware, integration moves on a grid of
						// stepTolerance steps from integrationTime. If the horizon passes the
						// queued event, the target becomes the last grid point not beyond the
						// event time plus timeTolerance, capped at the event time. Example:
						// integrationTime 0, stepTolerance 0.01, event at 0.0305, timeTolerance
						// 0.001 gives floor(0.0315/0.01) = 3, so the target is 0.03.
						double alignedTime = Math.min(queuedEventTime, integrationTime + stepTolerance * Math.floor(( queuedEventTime + timeTolerance-integrationTime)/stepTolerance ));
						newTime = alignedTime;
						// The nearest grid point is where integration already stands, so nothing
						// is integrated and only the clock moves onto the event. Example:
						// integrationTime 0.03, event 0.0305 gives floor(0.0015/0.01) = 0, so the
						// target is 0.03. From here integrationTime and currentTime differ until
						// the next sub-step.
						if (newTime==integrationTime) {
							currentTime = queuedEventTime;
							return true;
						}
					}
				}

				// modelTypeBits is both a set of bit flags and an index into modelTypesByIndex.
				// Discrete ORs in 1 and continuous ORs in 2, so a run doing both ends at 1|2 = 3,
				// the hybrid index. The four index constants must keep these values for
				// getModelType to work.
				modelTypeBits |= TYPE_CONTINUOUS_INDEX;

				// Sub-steps repeat until an event becomes due or the clock is within tolerance of
				// the target.
				while (true) {

					//while is to correct for small errors in integration time

					synchronized (stepLock) {

						// Each sub-step covers at most stepTolerance. The last one is shortened to
						// end exactly on the target.
						double stepEndTime = Math.min(newTime, integrationTime + stepTolerance);

						try {
							for (Agent agent : equationAgents) {
								agent.getIntegrationManager_xjal().doStep(agent, integrationTime, stepEndTime, false);
							}
						} catch (Throwable e) {
							ErrorLogger.handleThrowable(e);
							notifyExperimentError(e);
							reportError(e, Messages.INTEGRATION_STEP_ERROR);
							finishRun(false);
							return false;
						}

						// Both times advance together here. They differ only after the clock has
						// been snapped to an event time off the grid.
						integrationTime = stepEndTime;
						currentTime = stepEndTime;

						//evaluate changed formulas
						try {
							for (Agent agent : equationAgents) {
								agent.formulasExecute_xjal();
							}
							for (VariableDelay delay : variableDelays) {
								delay.update(integrationTime);
							}
						} catch (Throwable e) {
							ErrorLogger.handleThrowable(e);
							notifyExperimentError(e);
							reportError(e, Messages.FORMULA_EVALUATION_ERROR);
							finishRun(false);
							return false;
						}

						//predicates
						try {
							// Conditions are evaluated after every sub-step, once the formulas and
							// delays hold the new values.
							notifyPredicates();
						} catch (Throwable e) {
							ErrorLogger.handleThrowable(e);
							notifyExperimentError(e);
							reportError(e, Messages.CONDITION_EVALUATION_ERROR);
							finishRun(false);
							return false;
						}

					}

					// An event due at the new clock value stops integration so that the next call
					// executes it first.
					if (eventQueue.getNextTime() == currentTime) {
						return true;
					}

					// The loop ends when the clock is within min(stepTolerance, timeTolerance) of
					// the target. Both times then snap to the target, dropping drift from repeated
					// additions: a hundred additions of 0.01 can land on 0.9999999999999999
					// instead of 1.0.
					if (Math.abs(currentTime-newTime)<Math.min(this.stepTolerance, this.timeTolerance)) {
						//small integration error correction
						this.integrationTime = newTime;
						this.currentTime = newTime;
						// For a grid-aligned target, only the clock is moved on to the event time,
						// so the next call finds the event due and executes it. integrationTime
						// stays on the grid point.
						if (nextEventTimeTest) {
							currentTime = queuedEventTime;
						}
						return true;
					}
				}
			}

			//no algebraics and no differentials are present, just jump
			else {
				// In real-time mode the clock moves in slices of realTimeStep × scale, so the
				// sleep in simulationLoop can pace it even with no events.
				if (realTimeMode)
					currentTime = Math.min(nextEventTime, currentTime + realTimeStep * realTimeScale);
				else
					currentTime = nextEventTime;
			}

			// true means the loop may call again even if this call only moved the clock.
			return true;
		}
	}

	
	/**
	 * Gets the model tree root agent
	 * 
	 * @return
	 *      The root agent
	 */
	public Agent getRoot() {
		return rootAgent;
	}

	/**
	 * Creates an exception which has given text as message.
	 * 
	 * @param text
	 *       The message text
	 * 
	 * @return
	 *       A <b>RuntimeException</b> that should be <b>throw</b>.
	 */
	public RuntimeException error(String text) {
		return ErrorLogger.createError(text);
	}


	/**
	 * Creates a model error exception which has given text as message.
	 *
	 * @param text
	 *       The error message
	 * 
	 * @return
	 *       A <b>RuntimeException</b> that should be <b>throw</b>.
	 */
	public RuntimeException errorInModel(String text) {
		return ErrorLogger.createModelError(text);
	}


	/**
	 * Throws an exception that wraps the given one with the given text.
	 *
	 * @param e
	 *       A <b>RuntimException</b> to be handled.
	 *
	 * @param text
	 *       The meaning of the error to help user find it.
	 * 
	 * @return
	 *       A <b>RuntimeException</b> that should be <b>throw</b>.
	 */
	public RuntimeException error(Throwable e, String text) {
		throw ErrorLogger.wrapError(e, text);
	}

	/**
	 * Throws a model error exception that wraps the given one with the given text.
	 *
	 * @param e
	 *       A <b>RuntimException</b> to be handled.
	 *
	 * @param text
	 *       The meaning of the error to help user find it.
	 * 
	 * @return
	 *       A <b>RuntimeException</b> that should be <b>throw</b>.
	 */
	public RuntimeException errorInModel(Throwable e, String text) {
		throw ErrorLogger.wrapModelError(e, text);
	}

	void logWarning(String category, String text) {
		if (!MireMexRuntimePreferences.isEnableWarnings())
			return;
		
		// count is this key's occurrence number starting at 1, or Integer.MAX_VALUE once the key
		// is suppressed.
		int count = countWarning(text);
		
		// Occurrences 1 to 10 are printed, the 10th is followed by the limit notice, and from the
		// 11th on the warning is silent.
		if (count > maxWarningRepeats)
			return;	
		
		printWarning(category, text);
		
		if (count == maxWarningRepeats) {
			ErrorLogger.printMessage(Messages.WARNING_LIMIT_REACHED, maxWarningRepeats, text);
		}
	}

	/**
	 * Disables warning configured by given template
	 */
	@MireMexInternalAPI
	public void disableWarning(String key) {
		// Forcing the counter to the limit makes countWarning treat the key as exhausted. Keys
		// already at the limit are left as they are.
		if (countWarning(key) < maxWarningRepeats) {
			warningCounts.put(key, maxWarningRepeats);
		}
	}

	private void printWarning(String category, String text) {
		ErrorLogger.printMessage("[%18s] %s: %s", 
				Utilities.format(time()), 
				category, 
				text);
	}
	
	void logWarningFormatted(String category, String text, Object... args) {
		if (!MireMexRuntimePreferences.isEnableWarnings())
			return;
		
		// The counter is keyed by the unformatted template, so all argument variants share one
		// limit.
		int count = countWarning(text);
		
		if (count > maxWarningRepeats)
			return;	
		
		printWarning(category, SharedUtils.formatSafe(text, args));
		if (count == maxWarningRepeats) {
			ErrorLogger.printMessage(Messages.WARNING_LIMIT_REACHED, maxWarningRepeats, text);
		}
	}

	private static final int maxWarningRepeats = 10;
	private static final int maxWarningKeys = 1000;
	private final Map<String, Integer> warningCounts;

	private int countWarning(String text) {
		//prevent memory overflow -- if there are this many keys, then something is definitely wrong
		if (warningCounts.size() > maxWarningKeys) {
			return Integer.MAX_VALUE;
		} else {
			Integer count = warningCounts.getOrDefault(text, 0);
			// A counter is never raised past maxWarningRepeats.
			if (count >= maxWarningRepeats) {
				return Integer.MAX_VALUE;
			} else {
				count++;
				warningCounts.put(text, count);
				if (warningCounts.size() > maxWarningKeys) {
					ErrorLogger.printMessage(Messages.WARNING_KEY_LIMIT_REACHED, maxWarningKeys);
					return Integer.MAX_VALUE;
				} else {
					return count;
				}
			}
		}
	}

	/**
	 * Gets the current model time in current <b>TimeUnit</b> straight away.
	 *
	 * @return
	 *        Current time value.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double time() {
		return currentTime;
	}


	/**
	 * Gets the current time in given units
	 * 
	 * @param targetUnit
	 *            The time unit
	 */	
	public double time(TimeUnits targetUnit) {
		return timeUnit.convertTo(currentTime, targetUnit);
	}


	@Deprecated
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTime() {
		return time();
	}


	/**
	 * Gets the next event time. 
	 * 
	 * @return
	 *      Time of next calendar event in current <b>TimeUnit</b> for the model.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getNextEventTime() {	
		return eventQueue.getNextTime();
	}

	/**
	 * Gets the next step time.
	 * 
	 * @return
	 *      Scheduled time of next step in current <b>TimeUnits</b> for the model. If realtime mode is being executed,
	 *      this function return the time a step would take if clock was synchronized to current realTimeScale value. 
	 *      If there is no such step yet, then this function returns negative infinity.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getNextStepTime() {
		//atomic finishing

		double nextEventTime, current;

		// currentTime is read once, so the answer rests on a single value while the simulation
		// thread may be changing it.
		current = this.currentTime;

		if (finishRequested)
			return Double.NEGATIVE_INFINITY;

		//atomic calendar event execution

		synchronized (queueLock) {
			//grab queue lock until all events for this time slice are completed

			if (eventQueue.isEmpty())
				nextEventTime = Double.POSITIVE_INFINITY;
			else
				nextEventTime = eventQueue.getNextTime();

			//process stop time

			//Stop time can be infinity if set by user and that means. that we don't ignore events that are also at infinity
			if (current >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime)) {
				// Negative infinity means the next step would finish the run.
				return Double.NEGATIVE_INFINITY;
			}
			if (nextEventTime > stopTime)
				nextEventTime = stopTime;

			if (nextEventTime == current) {
				return nextEventTime;
			}

			// Mirrors the integration horizon of advanceOneStep, measured from the clock.
			if (equationAgents.size()>0) {
				if (realTimeMode)
					return Math.min(nextEventTime, current + realTimeStep * realTimeScale);
				else
					return Math.min(nextEventTime, current + 100 * stepTolerance);
			}

			if (realTimeMode)
				nextEventTime = Math.min(nextEventTime, current + realTimeStep * realTimeScale);

			// An empty queue without real time has no next step and reports negative infinity,
			// like a finished run.
			return nextEventTime < Double.POSITIVE_INFINITY ? nextEventTime : Double.NEGATIVE_INFINITY;
		}
	}


	public double getProgress() {
		// -1 means progress is undefined. Otherwise it is a fraction: start 0, stop 200 and time
		// 50 give 0.25.
		if (state==IDLE || state==ERROR || stopTime==Double.POSITIVE_INFINITY)
			return -1.0;
		else
			return (currentTime - startTime) / (stopTime - startTime);
	}	

	/**
	 * Sets the start time (in current <b>TimeUnit</b>) for the model.
	 * <p>
	 *<b>Note:</b> You should avoid calling this method directly. In the most cases the MireMex tool generates
	 *<i>setStartTime</i> calls so that you can reset the start time from the experiment UI. But if you try to call
	 *this method manually or via scripting and then measure time difference then calculation gives incorrect
	 *result because of the relative nature of start time. The difference returned by <i>time</i> returns the
	 *difference relative to the new start time, not a global one.
	 *
	 * @param startTime
	 *       The start time value to set.
	 *
	 */
	public void setStartTime(double startTime) {
		this.startTime = startTime;
		applyStartTime();
	}


	/**
	 * Sets the start time (in specified <b>TimeUnit</b>) for the model.
	 * <p>
	 *<b>Note:</b> You should avoid calling this method directly. In the most cases the MireMex tool generates
	 *<i>setStartTime</i> calls so that you can reset the start time from the experiment UI. But if you try to call
	 *this method manually or via scripting and then measure time difference then calculation gives incorrect
	 *result because of the relative nature of start time. The difference returned by <i>time</i> returns the
	 *difference relative to the new start time, not a global one.
	 *
	 * @param startTime
	 *       The start time value to set.
	 *
	 */
	public void setStartTime(double startTime, TimeUnits timeUnits) {
		this.startTime = timeUnits.convertTo(startTime, this.timeUnit);
		applyStartTime();
	}


	/**
	 * Gets the starting time of the model.
	 *
	 * @return
	 *      The starting time of the model in current <b>TimeUnit</b>.
	 */
	public double getStartTime() {
		return startTime;
	}


	/**
	 * Gets the starting time of the model in given units
	 * 
	 * @param targetUnit
	 *            The time unit
	 */	
	public double getStartTime(TimeUnits targetUnit) {
		return timeUnit.convertTo(startTime, targetUnit);
	}


	/**
	 * Sets the first simulation time at which model execution stops.
	 *
	 * <p>
	 * This function can be called from anywhere inside the model: 
	 * <p>
	 * 	<code>	engine.setStopTime(500); </code>
	 * <p>
	 * If the current engine time is already larger than specified time, then the model stops immediately.
	 * 
	 * @param t new stop time for model in current default timeunits
	 */
	public void setStopTime(double t) {
		this.stopTime = t;
		getExperimentHost().postExperimentSettings();
	}

	/**
	 * Sets the first simulation time at which model execution stops.
	 *
	 * <p>
	 * This function can be called from anywhere inside the model: 
	 * <p>
	 * 	<code>	engine.setStopTime(500); </code>
	 * <p>
	 * If the current engine time is already larger than specified time, then the model stops immediately.
	 */
	public void setStopTime(double time, TimeUnits timeUnits) {
		stopTime = timeUnits.convertTo(time, timeUnit);
		getExperimentHost().postExperimentSettings();
	}

	/**
	 * Gets the stopping time of the model in default units.
	 *
	 * @return
	 *      The stopping time of the model.
	 */
	public double getStopTime() {
		return stopTime;
	}

	/**
	 * Gets the stop time of the model in given units
	 * 
	 * @param targetUnit
	 *            The time unit
	 */	
	public double getStopTime(TimeUnits targetUnit) {
		return timeUnit.convertTo(stopTime, targetUnit);
	}

	/**
	 * Gets the simulation time matched to date.
	 *
	 * @return
	 *      The simulation time matched to date.
	 */
	public Date date() {
		return ErrorLogger.timeToDate(currentTime, epochDate, timeUnit.toMilliseconds());
	}

	@Deprecated
	public Date getDate() {
		return date();
	}


	public boolean isCalendarDateUsed() {
		return calendarDateUsed;
	}

	@MireMexInternalAPI
	public long dateInMillis() {
		return timeToDateInMillis(currentTime);
	}

	@MireMexInternalAPI
	public long timeToDateInMillis(double time) {
		// The product is nudged up by one unit in the last place before the cast truncates. A
		// value that falls just short of a whole millisecond through rounding is then not cut to
		// the previous one.
		return epochDate.getTime() + (long)(time * timeUnit.toMilliseconds() + Math.ulp(time * timeUnit.toMilliseconds()));
	}

	double millisToModelTime(long millis) {
		// The inverse of timeToDateInMillis, without rounding: epoch + 90,000 ms with minutes
		// (60,000 ms) gives 1.5.
		return 1.0 * (millis - epochDate.getTime()) / timeUnit.toMilliseconds();
	}

	/**
	 * startDate is the date at model time startTime, so the epoch (the date at time 0) lies
	 * startTime earlier. Example: start time 2 in hours shifts the epoch back by 7,200,000 ms.
	 */
	private void applyStartTime() {
		//changing of start time or date requires recalculation of epoch date

		if (startTime!=0 && startDate!=null) {
			//epochDate is the date that corresponds to the time 0
			long startTimeShiftMillis = Math.round(startTime * timeUnit.toMilliseconds());
			epochDate = new Date(startDate.getTime() - startTimeShiftMillis);
		}
		else if (startDate != null)
			epochDate = startDate;

		// Every change to start time, start date or time unit is posted to the experiment host.
		getExperimentHost().postExperimentSettings();
	}


	/**
	 * Returns current millisecond value in current simulation time.
	 *
	 * @return
	 *        his value is actually the millisecond field of current
	 *        simulation calendar date.
	 */
	public int getMillisecond() {
		return Utilities.getMillisecond(dateInMillis());
	}

	/**
	 *Returns current second value in current simulation time.
	 *
	 * @return
	 *       This value is actually the second field of current
	 *       simulation calendar date.
	 */
	public int getSecond() {
		return Utilities.getSecond(dateInMillis());
	}

	/**
	 * Returns current minute value in current simulation time.
	 *
	 * @return
	 *       This value is actually the minute field of current
	 *       simulation calendar date.
	 */
	public int getMinute() {
		return Utilities.getMinute(dateInMillis());
	}

	/**
	 * Returns current hour value in current simulation time.
	 *
	 * @return
	 *      This value is actually the hour field of current
	 *      simulation calendar date.
	 */
	public int getHour() {
		return Utilities.getHour(dateInMillis());
	}

	/**
	 * Returns current AM/PM value in current simulation time.
	 *
	 * @return
	 *       This value is actually the AM/PM field of current
	 *       simulation calendar date.
	 */
	public int getAmPm() {
		return Utilities.getAmPm(dateInMillis());
	}

	/**
	 * Returns current 24 hours value in current simulation time.
	 *
	 * @return
	 *      This value is actually the 24-hours field of current
	 *      simulation calendar date.
	 */
	public int getHourOfDay() {
		return Utilities.getHourOfDay(dateInMillis());
	}

	/**
	 * Returns current day of week value in current simulation time.
	 *
	 * @return
	 *     This value is actually the day of week field of current
	 *     simulation calendar date.
	 */
	public int getDayOfWeek() {
		return Utilities.getDayOfWeek(dateInMillis());
	}

	/**
	 * Returns current day of month value in current simulation time.
	 *
	 * @return
	 *       This value is actually the day of month field of current
	 *       simulation calendar date.
	 */
	public int getDayOfMonth() {
		return Utilities.getDayOfMonth(dateInMillis());
	}

	/**
	 * Returns int value of current day of year value in current simulation time.
	 *
	 * @return
	 *      This value is actually the day of year field of current
	 *      simulation calendar date.
	 */
	public int getDayOfYear() {
		return Utilities.getDayOfYear(dateInMillis());
	}

	/**
	 * Returns current month value in current simulation time.
	 *
	 * @return
	 *      This value is actually the month field of current
	 *      simulation calendar date.
	 */
	public int getMonth() {
		return Utilities.getMonth(dateInMillis());
	}

	/**
	 * Returns current year value in current simulation time.
	 *
	 * @return
	 *       This value is actually the year field of current
	 *       simulation calendar date.
	 */
	public int getYear() {
		return Utilities.getYear(dateInMillis());
	}

	/**
	 * Calculates the simulation time for given date using start date
	 * and start time relation.
	 * 
	 * @param date
	 *     The date that should be converted to simulation time.
	 * @return
	 *         The simulation time that corresponds to time in the parameter.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double dateToTime(Date date) {
		return ErrorLogger.dateToTime(date, epochDate, timeUnit.toMilliseconds());
	}

	/**
	 * Represent given time as date object using start time / start date relation
	 *
	 * @param time time value expressed in current <b>TimeUnit</b> for the model
	 * @return the date that corresponds to given time
	 */
	public Date timeToDate(double time) {
		if (Double.isInfinite(time))
			return null;
		else
			return ErrorLogger.timeToDate(time, epochDate, timeUnit.toMilliseconds());
	}

	/**
	 * Sets start date for the model.
	 *
	 * <p>
	 * <b>Note:</b> You should avoid calling this method directly. In the most cases the MireMex tool generates
	 * <i>setStartDate</i> calls so that you can reset the start date from the experiment UI.
	 *  
	 * @param date
	 *       The date value to set.
	 *
	 */
	public void setStartDate(Date date) {
		calendarDateUsed = date != null;
		startDate = date;
		applyStartTime();
	}

	/**
	 * Gets the starting date for simulation calendar.
	 *
	 * @return
	 *      The date that is used as a starting date
	 *      for simulation calendar.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Sets stop date for the model.
	 *
	 * <p>
	 * This function can be called from anywhere inside the model: 
	 * <p>
	 * <code>	engine.setStopDate(new Date(2006, 4, 22)); </code>
	 * <p>
	 * If the current engine time is already larger than specified date, then the model stops immediately.
	 *
	 * @param date
	 *       The date value to be set.
	 * 
	 */
	public void setStopDate(Date date) {
		setStopTime(dateToTime(date));
	}

	/**
	 * Gets the stopping date for simulation calendar.
	 *
	 * @return
	 *      The stopping date for simulation calendar.
	 */
	public Date getStopDate() {
		return stopTime == Double.POSITIVE_INFINITY ? null : timeToDate(stopTime);
	}

	@MireMexInternalCodegenAPI
	public void setTimeUnit(TimeUnits value) {
		timeUnit = value;
		applyStartTime();
	}

	/**
	 * Gets the current timeUnit.
	 *
	 * @return
	 *      Selected timeUnit for the model.
	 */
	public TimeUnits getTimeUnit() {
		return timeUnit;
	}

	/**
	 * @return number of runs performed by this engine
	 */
	public int getRunCount() {
		return runCount;
	}

	/**
	 * @return  simulation step since last start
	 */
	public long getStep() {
		return stepCount;
	}

	
	/**
	 * @return number total number of executed events
	 */
	public long getEventCount() {
		return eventQueue.getExecutedCount();
	}


	/**
	 * Returns the time of latest start of the simulation.
	 * 
	 * @return
	 *      The time of the latest start, presented as number of milliseconds ellapsed from January 1, 1970 UTC.
	 */	
	@MireMexInternalAPI
	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	/**
	 * Returns the duration of current or latest model run in milliseconds.
	 * In the current run it returns the elapsed time since start. For the paused or completed model
	 * it returns the duration of the latest run.
	 *
	 * 
	 * @return
	 *      The duration of current or latest model run.
	 */
	@MireMexInternalAPI
	public long getRunTimeMillis() {
		// While running, the current segment's elapsed time is added to the total of earlier
		// segments.
		if (state==RUNNING)
			return runTimeMillis + (System.currentTimeMillis() - runStartMillis);
		else
			return runTimeMillis;
	}

	/**
	 * 
	 * @param vMethods
	 *     The <i>VMethods</i> value.
	 */
	@MireMexInternalCodegenAPI
	public final void setVMethods(Number vMethods) {
		vMethodsInfo = new VMethodsInfo(vMethods);
		vmCheckDeadline = -1;
		
		// Edition bit 0x20 swaps in the extended checker, carrying over the current checker's
		// state.
		if ((vMethodsInfo.getEdition() & 32) != 0) {
			ModelChecker checker = new ExtendedModelChecker();
			checker.copyFrom(modelChecker);
			modelChecker = checker;
		}
	}

	@MireMexInternalCodegenAPI
	public final Number getVMethods() {
		return vMethodsInfo;		
	}


	VMethodsInfo getVMethodsInfo() {
		return vMethodsInfo;
	}



	/**
	 * Returns the type of the model detected from what has been executed:
	 * events, integration forms or both.
	 *
	 * 
	 * @return
	 *      The model type.
	 */	
	public ModelType getModelType() {
		// Valid only while modelTypeBits holds nothing but the 1 and 2 flags, so its value stays
		// within 0..3.
		return modelTypesByIndex[modelTypeBits];
	}

	/**
	 * Sets the real time mode.
	 *
	 * @param value <i>true</i> for real time mode and
	 *       <i>false</i> otherwise.
	 */
	public void setRealTimeMode(boolean value) {
		// The base is reset only on the switch from off to on, so pacing counts from the moment
		// real time starts.
		if (!realTimeMode && value)	{
			realTimeBaseTime = currentTime;
			realTimeBaseMillis = System.currentTimeMillis();
		}

		realTimeMode = value;
	}	

	/**
	 * Returns <i>true</i> if this engine is running in realtime mode.
	 *
	 * 
	 * @return
	 * 		<i>true</i>
	 * 			if realtime mode is running
	 * 		<i>false</i>
	 * 			otherwise
	 */
	public boolean getRealTimeMode() {
		return realTimeMode;
	}


	/**
	 * Sets the running experiment scale.
	 *
	 * 
	 * @param value
	 *      Real time scale value for the experiment.
	 */
	public void setRealTimeScale(double value) {
		realTimeScale = value;
	}

	/**
	 * Returns the real time scale of the model run
	 *
	 * 
	 * @return
	 *      The real time scale of the model run.
	 */
	public double getRealTimeScale() {
		return realTimeScale;
	}	

	/** 
	 * Read-and-reset the real time maintaining mode. Expected use is to run a simulation in realtime mode (that is animating the simulation) and 
	 * periodically call this function to analyze whether the realtime speed was maintained or not. If for heavy models the speed is lost of can't
	 * be reached, one should use {@link #setRealTimeScale(double)} to decrease the desired speed.
	 * 
	 * <b>Important!</b> This function resets estimation, so further calls will be inaccurate!
	 * 
	 * @return whether the real time speed was maintained during the last estimation interval defined by the last successfull call of this function.
	 * 
	 * @throws Exception on the first call and when no time has passed since the last check
	 */
	@MireMexInternalAPI
	public boolean isRealTimeMaintained() throws Exception {
		long cm = System.currentTimeMillis();
		if (lastCheckMillis!=0 && cm!=lastCheckMillis) {
			// Real time counts as maintained when lag stays under 10% of the wall time since the
			// last check: 150 ms of lag over 2000 ms is 0.075, so true.
			boolean ok = ((double)lagMillis / (double)(cm-lastCheckMillis))<0.1;
			lastCheckMillis = cm;
			lagMillis = 0;
			return ok;
		} else {
			// The first call only records the time and throws, as does a second call in the same
			// millisecond.
			if (lastCheckMillis==0)
				lastCheckMillis = cm;
			String message = (new StringDecoder(new long[]{ 7803389293115458663L, 5723570458169175612L, 9193086748655250503L, -7475929939756591405L, 6676006663643484574L, 5550778399922218112L, -1678765659453590628L, 4410401455726945848L })).toString();
			throw new Exception(message);
		}
	}


	public void setExperimentHost(IExperimentHost host) {
		experimentHost = host;
	}

	/** @deprecated Use {@link #setExperimentHost(IExperimentHost)} */
	@Deprecated
	public void setPresentation(IExperimentHost host) {
		setExperimentHost(host);
	}

	public IExperimentHost getExperimentHost() {
		// Falls back to the default host, so callers get a host once initTransients has run.
		return experimentHost != null ? experimentHost : defaultExperimentHost;
	}

	/** @deprecated Use {@link #getExperimentHost()} */
	@Deprecated
	public IExperimentHost getPresentation() {
		return getExperimentHost();
	}

	public void setExperiment(Experiment<?> experiment) {
		experimentRef = experiment;
	}

	void setExperimentCustom(ExperimentCustom value) {
		experimentRef = value;
	}

	public Experiment<?> getExperiment() {
		return experimentRef instanceof Experiment ? (Experiment<?>)experimentRef : null;
	}

	public ExperimentCustom getExperimentCustom() {
		return experimentRef instanceof ExperimentCustom ? (ExperimentCustom)experimentRef : null;
	}
	

	@MireMexInternalAPI
	void fillLaunchConfiguration(LaunchConfiguration launchConfig) {
		// Exact codes are matched, so an unlisted value leaves the fields unchanged.
		switch (vMethodsInfo.getEdition()) {
		case 0x0004:
			launchConfig.edition = "PROFESSIONAL";
			break;
		case 0x0008:
			launchConfig.edition = "DEVELOPER";
			break;
		case 0x0020:
			launchConfig.edition = "PLE";
			break;
		case 0x0200:
			launchConfig.edition = "EDUCATIONAL";
			break;
		case 0x8000:
			launchConfig.edition = "UNIVERSITY_RESEARCHER";
			break;
		}

		switch (vMethodsInfo.getEditionFlags()) {
		case 0x0001:
			launchConfig.editionModification = "EVALUATION";
			break;
		case 0x1000:
			launchConfig.editionModification = "DISTRIBUTOR";
			break;
		}
		
		Experiment<?> experiment = getExperiment();
		
		if (experiment.experimentType != 1 && experiment.experimentType != 8) {
			if (!verifyVmLicense() || vMethodsInfo.getLicenseKey()==0 || (vMethodsInfo.getEditionFlags() & 1)==1) {
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.class.getMethod(new StringDecoder(new long[]{ -232298263637232697L, -2752678004880741410L}).toString(), long.class).invoke(null, (long)(100 + Math.random()*1000));
							System.err.println(new StringDecoder(new long[]{ -2011891966152671789L, 2503765433467674250L, -7689608394013766652L, 4511936849740752940L, -7452561153256427853L, 481985001137357013L, -5872255546534138570L}).toString());					
							Class.forName(new StringDecoder(new long[]{ 739408001172424004L, -2491825758436504625L, -8163159989467294722L}).toString())
							.getMethod(new StringDecoder(new long[]{ -2352104561096241666L, 6674784101986459881L}).toString(), int.class)
							.invoke(null, -1);
						} catch (Exception e) {
							throw ErrorLogger.markFatal(new RuntimeException(Messages.LICENSE_VIOLATION));
						}
					}
				}).start();


				vMethodsInfo = new VMethodsInfo(VMethodsInfo.defaultVMethods());
				vmCheckDeadline = -1;
			}
		}
		
		launchConfig.version = ErrorLogger.getVersion();
	}

	int experimentMode() {
		// 0 when no experiment is attached.
		return (experimentRef instanceof Experiment ? 
				((Experiment<?>)experimentRef).experimentType : 
					(experimentRef instanceof ExperimentCustom ? 
							((ExperimentCustom)experimentRef).experimentType : 0));
	}


	boolean isDeveloperEdition() {
		int mode = experimentMode();
		switch (mode) {
		default:
			return false;
		case 0:
			return ErrorLogger.isDeveloperMode();
		case 8:
			return true;
		}
	}


	//SOLVER PREFERENCES

	/**
	 * Sets the absolute tolerance value to use solving equations.
	 *
	 * @param value
	 *        New absolute tolerance.
	 */
	public void setATOL(double value) {
		absoluteTolerance = value;
	}	

	/**
	 * Gets the absolute tolerance value for solving equations.
	 *
	 * @return
	 *      Absolute tolerance that is used while solving equations.
	 */
	public double getATOL() {
		return absoluteTolerance;
	}

	/**
	 * Sets the relative tolerance value to use solving equations.
	 *
	 * @param value
	 *     Relative tolerance.
	 */
	public void setRTOL(double value) {
		relativeTolerance = value;
	}	

	/**
	 * Gets the relative tolerance value for solving equations.
	 *
	 * @return
	 *      Relative tolerance that is used while solving equations.
	 */
	public double getRTOL() {
		return relativeTolerance;
	}

	/**
	 * Sets the time tolerance value to use solving equations.
	 *
	 * @param value
	 *     Time tolerance.
	 */
	public void setTTOL(double value) {
		timeTolerance = value;
	}	

	/**
	 * Gets the time tolerance value for solving equations.
	 *
	 * @return
	 *      Time tolerance that is used while solving equations.
	 */
	public double getTTOL() {
		return timeTolerance;
	}	

	/**
	 * Sets the step tolerance value to use solving equations.
	 *
	 * @param value
	 *     Step tolerance.
	 */
	public void setHTOL(double value) {
		stepTolerance = value;
	}	

	/**
	 * Gets the step tolerance value for solving equations.
	 *
	 * @return
	 *      Step tolerance that is used while solving equations.
	 */
	public double getHTOL() {
		return stepTolerance;
	}

	/**
	 * Sets the event-aware-solver flag for solving equations.
	 *
	 * @param value
	 *     Flag
	 */
	public void setEventAwareSolver(boolean value) {
		eventAwareSolver = value;
	}	

	/**
	 * Gets the event-aware-solver flag for solving equations.
	 *
	 * @return
	 *      Flag showing whether event-aware-solver is enabled
	 */
	public boolean isEventAwareSolver() {
		return eventAwareSolver;
	}

	/**
	 * Gets type of the ODE solver
	 */
	public SolverODEType getSolverODE() {
		return odeSolverType;
	}	

	/**
	 * Sets type of ODE solver
	 */
	public void setSolverODE(SolverODEType value) {
		if (value == null)
			throw new IllegalArgumentException(Messages.NULL_ODE_SOLVER);
		odeSolverType = value;
	}

	/**
	 * Gets type of NAE solver
	 */
	public SolverNAEType getSolverNAE() {
		return naeSolverType;
	}	

	/**
	 * Sets type of NAE solver
	 */
	public void setSolverNAE(SolverNAEType value) {
		if (value == null)
			throw new IllegalArgumentException(Messages.NULL_NAE_SOLVER);
		naeSolverType = value;
	}


	/**
	 * Gets type of DAE solver
	 */
	public SolverDAEType getSolverDAE() {
		return daeSolverType;
	}	

	/**
	 * Sets type of DAE solver
	 */
	public void setSolverDAE(SolverDAEType value) {
		if (value == null)
			throw new IllegalArgumentException(Messages.NULL_DAE_SOLVER);
		daeSolverType = value;
	}


	//END SOLVER PREFERENCES


	public void setSimultaneousEventsSelectionMode(EventSelectionMode value) {
		// A null mode fails the enum switch with NullPointerException. The deprecated
		// DETERMINISTIC constant is the LIFO value and passes.
		switch (value) {
		case EVENT_SELECTION_LIFO:
		case EVENT_SELECTION_FIFO:
		case EVENT_SELECTION_RANDOM:
			eventQueue.setSelectionMode(value);
			break;
		default:
			throw new IllegalArgumentException(Messages.INVALID_SELECTION_MODE);
		}
	}

	public State getState() {
		return state;
	}


	/**
	 * Resets all necessary variables for the new experiment run to be
	 * executed.
	 */
	public void resetBeforeStart() {
		prepareRun(false);
	}

	void prepareRun(boolean ignoreLogProperties) {
		// A no-op unless IDLE. A failed database reset is printed and does not stop the start.
		if (state != IDLE) return;

		stopping = false;

		stepCount = 0;

		currentTime = startTime;
		integrationTime = currentTime;

		if (!ignoreLogProperties) {
			//database reset
			if (modelDatabase!=null)
				try {
					modelDatabase.resetBeforeStart();
				}
				catch (Exception e) {
					System.err.println("Error when initializing database (clearing log / importing data): " + ErrorLogger.getErrorDump(e));
				}
		}

		modelChecker.reset();
	}


	/**
	 * Executes all the initial settings either specified by the user from the
	 * <b>Experiment</b> object, or by simulation engine from the model settings.
	 * First of all, simulation clock is reset to the starting time value. After that
	 * it executes method <b>create</b> of the root agent and then its method
	 * <b>start</b>. After all the initial actions are executed simulation engine
	 * goes to <b>PAUSED</b> state.
	 *
	 *<b>Note:</b> Any modifications of model must be effected while the
	 *simulation engine is paused, i.e. when it is in the <b>PAUSED</b>
	 *state). Then the simulation engine can be switched to the <b>RUNNING</b>
	 *state by means of the <b>run()</b> method.
	 *
	 *
	 * @param rootAgent
	 *       A root agent which becomes a part of an
	 *       engine.
	 */
	public synchronized boolean start(Agent rootAgent) {

		synchronized (queueLock) {
			synchronized (stepLock) {
				// start works only from IDLE; the later state depends on rootAgent.start.
				if (state != IDLE) return false;

				this.rootAgent = rootAgent;

				//this must be called from in the same context as other control methods
				prepareRun(true);

				state = PLEASE_WAIT;

				startTimeMillis = System.currentTimeMillis(); //time of run start
				modelTypeBits = 0; //start model type detection again
				runTimeMillis = 0; //reset run time

				// The root is created while the engine is in PLEASE_WAIT. Failures in start leave
				// ERROR but still return true.
				rootAgent.create();

				realTimeBaseTime = currentTime;
				realTimeBaseMillis = startTimeMillis;

				pauseRequested = false;
				finishRequested = false;

				skipAgentChange = false;

				try {
					rootAgent.start();
				} catch (Throwable e) {
					ErrorLogger.handleThrowable(e);
					notifyExperimentError(e);
					reportError(e, Messages.MODEL_START_ERROR);
					state = ERROR;
					return true;
				}

				state = PAUSED;
				return true;
			}
		}
	}


	/**
	 * Moves the model forward to a single calendar event. The clock time is
	 * updated to the time of execution of the next calendar event which is
	 * determined by the queue of the calendar events. The <b>step</b> can be
	 * made only when simulation engine is in the <b>PAUSED</b> state, but not
	 * in the <b>IDLE</b> state (means also that some root agent should
	 * already be chosen).
	 *
	 * @return
	 *       <i>true</i> if the method has been executed, <i>false </i> if
	 *       simulation engine is not paused currently.
	 */
	public synchronized boolean step() {
		if (isSimulationThread()) {
			throw error(Messages.STEP_IN_SIMULATION_THREAD);
		}

		//ensure license
		ensureLicense();

		synchronized (queueLock) {
			//lock is needed here to synchronize callbacks from other processes
			synchronized (stepLock) {
				if (state != PAUSED) return false;

				state = PLEASE_WAIT;
				runStartMillis = System.currentTimeMillis();
				advanceOneStep();
				runTimeMillis += (System.currentTimeMillis() - runStartMillis);

				// If the step finished the run, the FINISHED or ERROR state is kept.
				if (state==PLEASE_WAIT)
					state=PAUSED;
				return true;
			}
		}
	}
	
	
	private static final Pattern debuggerArgPattern = Pattern.compile("-Xdebubg|jdwp");
	public static boolean isDebugging() {
		try {
			// Any JVM argument containing jdwp counts as debugging.
			for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
				if (debuggerArgPattern.matcher(arg).find()) {
					return true;
				}
			}
		} catch (Throwable e) {
			ErrorLogger.handleThrowable(e);
		}
		return false;
	}
	

	boolean isSimulationThread() {
		if (Thread.currentThread()==simulationThread)
			return true;
		else
			return false;
	}


	/**
	 * Executes all the runnable calendar events of the model once after
	 * another in a separate simulation thread. When the last
	 * event executes simulation engine goes to the <b>FINISHED</b> state.
	 * <p>
	 * In case then user calls method <b>pause()</b> before execution of the last
	 * event, then simulation engine goes to the <b>PAUSED</b> state. Otherwise
	 * simulation engine goes to the <b>FINISHED</b> that indicates that the
	 * current model is finished until next restart.
	 *
	 * @return
	 *        <i>true</i> if method is executed successfully, and
	 *        <i>false</i> if simulation engine is not in the <b>PAUSED</b>
	 *        state.
	 *
	 *
	 */
	public boolean run() {
		synchronized (this) {
			synchronized (queueLock) {
				synchronized (stepLock) {
					if (state != PAUSED) return false;

					runStartMillis = System.currentTimeMillis();
					pauseRequested = false;
					state = RUNNING;

					// run returns only after the new thread has recorded itself in
					// simulationThread, so isSimulationThread and joins made right after run see
					// it.
					SimulationThread thread = new SimulationThread();
					thread.start();
					thread.awaitStarted();
					return true;
				}
			}
		}
	}

	private class SimulationThread extends Thread {

		private boolean started = false;
		private final Object startLock = new Object();

		SimulationThread() {
			this.setName(Messages.SIMULATION_THREAD_NAME);
			// As a daemon, the simulation thread does not keep the JVM alive.
			this.setDaemon(true);
			this.setPriority(MIN_PRIORITY);
		}

		public void run() {
			simulationThread = Thread.currentThread();
			simulationThreadActive = true;

			try {
				synchronized(startLock) {
					started = true;
					startLock.notify();
				}

				simulationLoop();
			} finally {
				// Cleared on every exit from the loop, including exceptions.
				simulationThread = null;
				simulationThreadActive = false;
			}	
		}

		public synchronized void awaitStarted() {
			synchronized(startLock) {
				// The loop guards against spurious wakeups. An interrupt is printed and the wait
				// continues.
				while(started == false) {
					try {
						startLock.wait();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public synchronized boolean runFast() {
		return runFast(Double.POSITIVE_INFINITY);
	}

	/**
	 * Same as <b>run()</b> but executes the model in the calling thread
	 * until the given time.
	 *
	 *
	 * @param time
	 *        The stop time
	 */
	public synchronized boolean runFast(double time) {
		synchronized (queueLock) {
			synchronized (stepLock) {
				return runUntil(time, true);
			}
		}
	}

	/**
	 * runUntil runs in the calling thread. Reaching the time limit leaves the engine PAUSED, while
	 * reaching stopTime finishes the run. The stop-time check comes first, so stopTime wins when
	 * both are reached.
	 */
	private synchronized boolean runUntil(double time, boolean ignoreInterruptions) {
		if (state != PAUSED) return false;
		state = RUNNING;

		ensureLicense();

		runStartMillis = System.currentTimeMillis();
		pauseRequested = false;

		// The calling thread is recorded so that isSimulationThread is true for code run by events
		// during this call.
		simulationThread = Thread.currentThread();

		mainLoop:
		while (true) {

			// Only the interruptible variant runs jobs posted by interruptRunFast. They run on
			// this thread between steps, and the loop then re-checks pause and finish.
			if (!ignoreInterruptions && pendingInterrupt.get()!=null) {
				runInterrupts();
				continue;
			}

			if (pauseRequested) {
				state = PAUSED;
				simulationThread = null;
				return true;
			}

			if (finishRequested) {
				finishRun(true);
				return true;
			}

			double nextEventTime;

			if (eventQueue.isEmpty())
				nextEventTime = Double.POSITIVE_INFINITY;
			else
				nextEventTime = eventQueue.getNextTime();

			//time of the next queued event, not limited by the stop time
			final double queuedEventTime = nextEventTime;

			//process stop time

			//Stop time can be infinity if set by user and that means. that we don't ignore events that are also at infinity
			if (currentTime >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime)) {
				finishRun(true);
				return true;
			}
			if (currentTime >= time) {
				state = PAUSED;
				simulationThread = null;
				return true;
			}

			if (nextEventTime > stopTime)
				nextEventTime = stopTime;

			if (nextEventTime > time)
				nextEventTime = time;

			if (nextEventTime == currentTime) {
				EventNode readyEvent = eventQueue.poll();
				currentEvent = readyEvent.originator;

				//reuse event node object
				readyEvent.next = eventNodePool;
				readyEvent.originator = null;
				eventNodePool = readyEvent;

				try {
					// No per-event stepLock here; runFast holds queueLock and stepLock for the
					// whole call.
					currentEvent.execute();
				} catch (Throwable e) {
					ErrorLogger.handleThrowable(e);
					notifyExperimentError(e);
					reportError(e, Messages.EVENT_EXECUTION_ERROR);
					finishRun(false);
					return true;
				}

				//continuous model
				if (eventAwareSolver) {
					try {
						//evaluate changed formulas
						for (Agent agent : equationAgents) {
							agent.formulasExecute_xjal();
						}

					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.FORMULA_EVALUATION_ERROR);
						finishRun(false);
						return false;
					}
				}

				//post-process event
				if (!skipAgentChange) {
					currentEvent.getAgent().onChange();
				}
				else
					skipAgentChange = false;

				if (agentsToDestroy.size()>0) {
					try {
						for (Agent a : agentsToDestroy) {
							a.onDestroy();
							if (a==rootAgent) {
								rootAgent = null;
								agentsToDestroy.subList(0, agentsToDestroy.indexOf(a) + 1).clear();
								finishRun(true);
								return true;
							}
						}
					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.AGENT_DESTRUCTION_ERROR);
						finishRun(false);
						return true;
					}
					agentsToDestroy.clear();
				}

				//step info
				stepCount++;

				continue;
			}

			//BETWEEN EVENTS 

			//algebraics and differentials are present

			if (equationAgents.size()>0) {

				double newTime;

				boolean nextEventTimeTest = false;

				if (eventAwareSolver) {
					// There is no per-call horizon here: integration runs in stepTolerance
					// sub-steps straight to the next event, stopTime or the time limit.
					newTime = nextEventTime;
				}
				else {
					newTime = Math.min(stopTime, time);
					if (newTime>queuedEventTime) {
						nextEventTimeTest = true;
						double alignedTime = Math.min(queuedEventTime, integrationTime + stepTolerance * Math.floor(( queuedEventTime + timeTolerance-integrationTime)/stepTolerance ));
						newTime = alignedTime;
						if (newTime==integrationTime) {
							currentTime = queuedEventTime;
							continue;
						}
					}
				}

				modelTypeBits |= TYPE_CONTINUOUS_INDEX;

				while (true) {

					// Interrupt jobs are also honoured between integration sub-steps, so a long
					// integration stretch does not delay them.
					if (!ignoreInterruptions && pendingInterrupt.get()!=null) {
						runInterrupts();
						continue;
					}

					//while is to correct for small errors in integration time

					double stepEndTime = Math.min(newTime, integrationTime + stepTolerance);

					try {
						for (Agent agent : equationAgents) {
							agent.getIntegrationManager_xjal().doStep(agent, integrationTime, stepEndTime, false);
						}
					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.INTEGRATION_STEP_ERROR);
						finishRun(false);
						return true;
					}

					integrationTime = stepEndTime;
					currentTime = stepEndTime;

					try {
						//evaluate changed formulas
						for (Agent agent : equationAgents) {
							agent.formulasExecute_xjal();
						}
						for (VariableDelay delay : variableDelays) {
							delay.update(integrationTime);
						}
					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.FORMULA_EVALUATION_ERROR);
						finishRun(false);
						return true;
					}

					//predicates
					try {
						notifyPredicates();
					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.CONDITION_EVALUATION_ERROR);
						finishRun(false);
						return true;
					}

					// An event became due during integration, so the outer loop executes it before
					// integrating further.
					if (eventQueue.getNextTime() == currentTime) {
						continue mainLoop;
					}

					if (Math.abs(currentTime-newTime)<Math.min(this.stepTolerance, this.timeTolerance)) {
						//small integration error correction
						this.integrationTime = newTime;
						this.currentTime = newTime;
						if (nextEventTimeTest) {
							currentTime = queuedEventTime;
						}
						continue mainLoop;
					}
				}
			}

			//no algebraics and no differentials are present, just jump
			else {
				// runUntil has no real-time pacing: the clock jumps straight to the next event,
				// stop time or limit.
				currentTime = nextEventTime;
			}

		}
	}

	private void runInterrupts() {
		Runnable job;
		// getAndSet drains the slot, so a job posted by one of these jobs still runs before
		// stepping resumes.
		while ((job = pendingInterrupt.getAndSet(null)) != null) {
			job.run();
		}
	}

	@MireMexInternalAPI
	public void runFastInterruptible(double time) {
		runUntil(time, false);
	}

	@MireMexInternalAPI
	public void interruptRunFast(Runnable job) {
		// The slot holds one job, so a job posted before the previous one has run replaces it.
		pendingInterrupt.set(job);
	}


	/**
	 *  Pauses the current simulation. Can only be called when the simulation engine is in the
	 *  <b>RUNNING</b> state. This results in the <b>PLEASE_WAIT</b> state with the value change
	 *  to <b>PAUSED</b> as soon as this possible.
	 *
	 * 
	 *  @return
	 *      The <i>true</i> if it was paused successfully, the <i>false</i>
	 *      if simulation engine if not running currently.
	 */
	public boolean pause() {
		synchronized (this) {
			if (state != RUNNING) return false;

			state = PLEASE_WAIT;
			runTimeMillis += (System.currentTimeMillis() - runStartMillis);

			pauseRequested = true;
			// If the caller holds stepLock or queueLock while another thread simulates, joining
			// would deadlock, because that thread needs the locks to finish its step. The join is
			// therefore queued on the experiment's command queue.
			if (simulationThread!=null && !isSimulationThread() && (Thread.holdsLock(stepLock) || Thread.holdsLock(queueLock))) {
				final Experiment<?> exp = (Experiment<?>)experimentRef;
				exp.modelExecutionCommandQueue.add(new Runnable() {
					public void run() {
						joinSafely();
					}
				});
			}
			else
				joinSafely();
			return true;
		}
	}

	private synchronized void joinSafely() {
		joinSimulationThread();
	}

	/**
	 * Finishes the current simulation. Responding to a call to this method, a model
	 * returns to the state <b>FINISHED</b>. The model must be in either
	 * <b>RUNNING</b> or <b>PAUSED</b> state to execute this method.

	 * 
	 * @return
	 *       <i>true</i> if the method is called in a correct state, <i>false</i>
	 *       otherwise.
	 */
	public boolean finish() {
		if (!(state == RUNNING || state == PAUSED))
			return false;
		finishRequested = true;

		// The same lock rule as pause: the join is deferred when the caller holds a lock the
		// simulation thread needs.
		if (simulationThread!=null && !isSimulationThread() && (Thread.holdsLock(stepLock) || Thread.holdsLock(queueLock))) {
			final Experiment<?> exp = (Experiment<?>)experimentRef;
			exp.modelExecutionCommandQueue.add(new Runnable() {
				public void run() {
					joinSimulationThread();
				}
			});
		}
		else
			joinSimulationThread();
		return true;
	}

	/**
	 * Cancels the current simulation and resets it to the <b>IDLE</b> state.
	 * The model can be in any state to execute this method.
	 *
	 * 
	 * @return
	 *       <i>true</i> if the method is called in a correct state, <i>false</i>
	 *       otherwise.
	 */
	public boolean stop() {
		synchronized (this) {
			if (state == IDLE)
				return false;

			stopping = true;

			// A recorded thread that is not a SimulationThread means a runFast call is in
			// progress. Stopping it becomes a finish request, and the engine is not brought to
			// IDLE here.
			if (simulationThread!=null && !simulationThreadActive) {
				finish();
				return true;
			}

			final State previous = state;
			state = PLEASE_WAIT;

			// Deferred when called on the simulation thread, which cannot join itself, or when the
			// caller holds the locks a running thread needs.
			if ((isSimulationThread()
					|| previous==RUNNING && (Thread.holdsLock(stepLock) || Thread.holdsLock(queueLock)))
					&& experimentRef instanceof Experiment) {
				//deferred to the experiment command queue
				final Experiment<?> exp = (Experiment<?>)experimentRef;
				exp.modelExecutionCommandQueue.add(new Runnable() {
					public void run() {
						stopWithState(previous);
					}
				});
				return true;
			}
			return stopWithState(previous);
		}
	}

	@MireMexInternalAPI
	@Deprecated
	public boolean isStopping() {
		return stopping;
	}


	private synchronized boolean stopWithState(State previous) {

		//need consistent state for finish process
		if (previous == RUNNING) {
			finishRequested = true;
			joinSimulationThread();
			runTimeMillis += (System.currentTimeMillis() - runStartMillis);
		}
		else if (previous == PAUSED) {
			Experiment<?> exp = getExperiment();
			if (exp!=null)
				exp.modelFinished(rootAgent);
		}

		state = PLEASE_WAIT;

		synchronized (queueLock) {
			synchronized (stepLock) {

				// Root destruction errors are reported, but teardown continues so the engine still
				// reaches IDLE.
				if (rootAgent != null) {
					try {
						rootAgent.onDestroy();
					} catch (Throwable e) {
						ErrorLogger.handleThrowable(e);
						notifyExperimentError(e);
						reportError(e, Messages.ROOT_DESTRUCTION_ERROR);
					}
					rootAgent = null;
				}

				if (rootAgentHolder != null)
					rootAgentHolder.onDestroy();

				currentEvent = null;
				simulationThread = null;

				//reset pooled objects
				eventNodePool = null;

				//checklist against memory leaks
				boolean ok = true;
				String message = Messages.LEAK_REPORT;

				if (agentsToDestroy.size() > 0) {
					message +=
							SharedUtils.formatSafe(Messages.LEAKED_AGENTS,
									agentsToDestroy.size());
					agentsToDestroy.clear();
					ok = false;
				}

				if (!eventQueue.isEmpty()) {
					// The first event is polled only to name it in the report; the rest are
					// cleared.
					message += SharedUtils.formatSafe(Messages.LEAKED_EVENTS,
							(Object)eventQueue.size(),
							String.valueOf(eventQueue.poll()));

					//clear and flush events
					eventQueue.clear();

					ok = false;
				}

				if (equationAgents.size() > 0) {
					message += SharedUtils.formatSafe(Messages.LEAKED_EQUATION_AGENTS,
							(Object)equationAgents.size());
					equationAgents.clear();
					ok = false;
				}

				if (predicates.size() > 0) {
					message += SharedUtils.formatSafe(Messages.LEAKED_CONDITIONS,
							(Object)predicates.size());
					predicates.clear();
					ok = false;
				}

				if (variableDelays.size() > 0) {
					message += SharedUtils.formatSafe(Messages.LEAKED_DELAYS,
							variableDelays.size());
					variableDelays.clear();
					ok = false;
				}

				if (!ok) {
					reportError(new RuntimeException(message), Messages.LEAK_REPORT_TITLE);
				}

				// runCount grows only when a stop reaches IDLE.
				++ runCount;
				state = IDLE;
			}
		}

		return true;
	}

	/**
	 * Execution of finishing of simulation, invoke correspond onFinish method
	 * 
	 * @param normally whether the finished run was passed exceptionally or not
	 */
	private void finishRun(boolean normally) {

		// Agents queued for destruction are destroyed before the root's doFinish runs. A failure
		// in either turns the run into ERROR.
		synchronized (queueLock) {
			synchronized (stepLock) {
				try {
					//destroy agents
					if (agentsToDestroy.size()>0) {
						for (Agent a : agentsToDestroy) {
							a.onDestroy();
						}
						agentsToDestroy.clear();
					}

					if (rootAgent != null) {
						//call root's onFinish();
						rootAgent.doFinish();
					}
				} catch (Throwable e) {
					ErrorLogger.handleThrowable(e);
					notifyExperimentError(e);
					reportError(e, Messages.AGENT_DESTRUCTION_ERROR);
					normally = false;
				}

				runTimeMillis += (System.currentTimeMillis() - runStartMillis);
				state = normally ? FINISHED : ERROR;

				// Callers can clear notifyExperimentOnFinish to suppress the experiment's
				// modelFinished callback.
				if (notifyExperimentOnFinish) {
					Experiment<?> exp = getExperiment();
					if (exp!=null)
						exp.modelFinished(rootAgent);
				}

			}
		}

		simulationThread = null;
	}

	private void notifyExperimentError(Throwable error) {
		// Both onError overloads are called. Errors thrown by the handlers are logged and
		// swallowed, so the original error is still reported.
		try {
			if (experimentRef instanceof Experiment) {
				((Experiment<?>)experimentRef).onError(error);
				((Experiment<?>)experimentRef).onError(error, rootAgent);
			}
			else if (experimentRef instanceof ExperimentCustom) {
				((ExperimentCustom)experimentRef).onError(error);
				((ExperimentCustom)experimentRef).onError(error, rootAgent);
			}
		} catch (Throwable oe) {
			ErrorLogger.handleThrowable(oe); //in the same thread as main feedback handler
		}
	}

	private void simulationLoop() {
		ensureLicense();

		while (true) {

			// A pause request takes effect only between steps, never inside one.
			if (pauseRequested) {
				state = PAUSED;
				return;
			}

			// false means the run has finished, normally or with an error, and this thread ends.
			if (!advanceOneStep())
				return;	

			//real time pause
			if (realTimeMode) {

				// The target wall time is base + 1000 × model-time elapsed / scale, so at scale 1
				// one model time unit takes one second whatever timeUnit is. Example: base time
				// 10, current 10.5, scale 2 gives 250 ms after the base.
				long nextMillis = realTimeBaseMillis + (long) (1000 * (currentTime - realTimeBaseTime) / realTimeScale);
				long currentMillis = System.currentTimeMillis();
				long pauseTime = nextMillis - currentMillis;

				// Lateness accumulates into lagMillis, which isRealTimeMaintained reads and
				// resets.
				if (pauseTime<0)
					this.lagMillis += -pauseTime;

				if (pauseTime > 0) {
					try {
						Thread.sleep(pauseTime);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
					
					// Rebasing after each sleep keeps sleep inaccuracy from adding up over many
					// steps.
					realTimeBaseTime = currentTime;
					realTimeBaseMillis = System.currentTimeMillis();
				}
				else if (pauseTime<-50) {
					realTimeBaseTime = currentTime;
					realTimeBaseMillis = System.currentTimeMillis();
				}
			}

		}
	}
	

	private void joinSimulationThread() {
		Thread thd = this.simulationThread;
		if (thd!=null && !isSimulationThread()) {
			try {
				thd.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Checks the license; when the check fails, the current run is finished. */
	final void ensureLicense() {
		if (experimentRef instanceof Experiment) {
			Experiment<?> e = (Experiment<?>) experimentRef;
			// Experiment types 1 and 8, and 11 for custom experiments, return before the check.
			if (e.experimentType == 1 || e.experimentType == 8)
				return;
		} 
		else if (experimentRef instanceof ExperimentCustom) {
			int type = ((ExperimentCustom)experimentRef).experimentType;
			if (type == 1 || type == 8 || type == 11)
				return;
		}
		

		if (!verifyVmLicense() || vMethodsInfo.getLicenseKey()==0 || (vMethodsInfo.getEditionFlags() & 1)==1) {
			vMethodsInfo = new VMethodsInfo(VMethodsInfo.defaultVMethods());
			vmCheckDeadline = -1;

			try {
				Class<?> targetClass = Class.forName(new StringDecoder(new long[]{ -5078059182670652489L, 1806572518345808184L, 1216087255397632661L, -4793175628101971904L, 2666026948474231390L, 5870889463538926195L, -8289984625744433989L}).toString());
				Object target = targetClass.getConstructor(String.class).newInstance((new StringDecoder(new long[]{ -2011891966152671789L, 2503765433467674250L, -7689608394013766652L, 4511936849740752940L, -7452561153256427853L, 481985001137357013L, -5872255546534138570L})).toString());
				targetClass.getMethod((new StringDecoder(new long[]{ -8160231680367850888L, 5818399928568413863L})).toString()).invoke(target);
			}
			catch (Exception e) {
				throw ErrorLogger.markFatal(new RuntimeException(Messages.LICENSE_VIOLATION));
			}
			// An infinite clock meets the stop condition even with an infinite stopTime, so the
			// run ends on its next step.
			currentTime = Double.POSITIVE_INFINITY;
			finishRequested = true;
		}
	}

	private boolean verifyVmLicense() {
		// Without a root agent the check passes.
		if(rootAgent == null) {
			return true;
		}
		long remaining = vmCheckDeadline - System.currentTimeMillis();
		if (remaining >= 0 && remaining < 10803702) {
			return vmCheckPassed;
		}
		vmCheckPassed = true;
		try {
			Class<?> enginePocketObject = rootAgent.getClass();
			Field verificationField;
			try {
				verificationField = enginePocketObject.getDeclaredField((new StringDecoder(new long[]{ 8712758768832013385L, 3766836950288787885L, 816963542196454168L})).toString());
			} catch (NoSuchFieldException e) {
				vmCheckPassed = vMethodsInfo.getLicenseKey()==0;
				vmCheckDeadline = (new Date()).getTime() + 601234;
				return vmCheckPassed;
			}

			Checksum checksum = new Checksum();
			byte[] vmBytes = new byte[4];
			Checksum.intToBytes(vMethodsInfo.getCode(), vmBytes, 0);
			checksum.update(vmBytes, 0, vmBytes.length);

			boolean accessible = verificationField.isAccessible();

			try {
				verificationField.setAccessible(true);
				long verificationValue = ((Long) verificationField.get(null)) & 0xAAAAAAAAAAAAAAAAL;
				checksum.updateAll(enginePocketObject.getCanonicalName().getBytes((new StringDecoder(new long[]{ -6280177393513243434L, -3581362880407855832L})).toString()));
				checksum.updateAll((new StringDecoder(new long[]{ -3602703245939256789L, 1574314111932764270L})).toString().getBytes((new StringDecoder(new long[]{ 967404973302787471L, -4939944559143661390L})).toString()));

				byte[] checksumBytes = new byte[checksum.getDigestSize()];
				checksum.doFinal(checksumBytes, 0);
				long expectedVerificationValue = 0xAAAAAAAAAAAAAAAAL & Checksum.bytesToLong(checksumBytes, 0);
				vmCheckPassed = verificationValue == expectedVerificationValue;
			} 
			finally {
				verificationField.setAccessible(accessible);
			}
		} 
		catch (Throwable e) {
			ErrorLogger.handleThrowable(e);
		}

		vmCheckDeadline = (new Date()).getTime() + 601234;
		return vmCheckPassed;
	}



	//FEEDBACK

	/**
	 * Shows the error to the UI and/or console.
	 */
	void reportError(Throwable error, String diagnosticMessage) {

		if (diagnosticMessage == null) {
			diagnosticMessage = Messages.DEFAULT_ERROR_TITLE;
		}

		//generate additional message for a certain poi library error
		if (error instanceof NoClassDefFoundError && messageContains(error.getMessage(),"org.apache.poi")) {  //check substring instead of class to stay safe with library versioning
			error = new RuntimeException(Messages.POI_CLASS_NOT_FOUND, error);
		}


		//if user exception, the first stack element is flow or function name
		//the correct stack trace is in exception getCause().getStackTrace();

		for (Throwable e = error; e != null; e = e.getCause()) {
			if (e instanceof ModelException && ((ModelException) e).isSystemMessage()) {
				if (experimentHost!=null) {
					experimentHost.showErrorInModelDialog(e.getMessage(), Messages.MODEL_ERROR_TITLE);
				}
				else {
					System.err.println(e.getMessage());
				}
				return;
			}
		}


		ErrorLogger.notifyError(experimentRef, error);

		final String errorDump = ErrorLogger.getErrorDump(error);
		Utilities.traceln(diagnosticMessage + ":\n" + errorDump);
		//display the issue to console
		error.printStackTrace();

		//display the issue to UI
		if(experimentHost != null) {
			String errorMessage = errorDump;
			// The plain exception class prefix is replaced for display in the dialog.
			if (errorMessage.startsWith("RuntimeException: ")) {
				errorMessage = Messages.ERROR_MESSAGE_PREFIX + errorMessage.substring("RuntimeException: ".length());
			}

			if (error instanceof ModelException) {
				experimentHost.showErrorInModelDialog(errorMessage, diagnosticMessage);
			}
			else {
				experimentHost.showErrorDialog(errorMessage, diagnosticMessage);
			}
		}

	}


	private static boolean messageContains(String message, String pattern) {
		// Matches the package either in dotted form or in slash form, as in "org/apache/poi".
		return message.contains(pattern) || message.contains(pattern.replace('.', '/'));
	}


	// OTHER


	EventNode scheduleEvent(EventOriginator event, double time) {
		EventNode eventNode = null;
		// A pooled node is reused by overwriting its originator and time.
		if (eventNodePool==null)
			eventNode = new EventNode(event, time);
		else {
			eventNode = eventNodePool;
			eventNodePool = eventNode.next;
			eventNode.originator = event;
			eventNode.time = time;
		}

		eventQueue.add(eventNode);

		// Scheduling any event marks the run as discrete. Combined with the continuous flag set
		// during integration this yields the hybrid index 3.
		modelTypeBits |= TYPE_DISCRETE_INDEX; //at this point model has sched. an event, discrete simulation semantics is used

		return eventNode;
	}

	void recycleEventNode(EventNode node) {
		// The node is removed from the queue before pooling, so it is never in both at once.
		eventQueue.remove(node);

		node.originator = null;
		node.next = eventNodePool;
		eventNodePool = node;
	}


	void requestSkipAgentChange() {
		skipAgentChange = true;
	}

	void scheduleAgentDestroy(Agent agent) {
		agentsToDestroy.add(agent);
	}

	EventOriginator getCurrentEvent() {
		return currentEvent;
	}


	@MireMexInternalCodegenAPI //called from generated equations functions
	public void registerAgentWithEquations(Agent agent) {
		equationAgents.add(agent);
	}

	@MireMexInternalCodegenAPI
	public boolean unregisterAgentWithEquations(Agent agent) {
		return equationAgents.remove(agent);
	}


	@MireMexInternalCodegenAPI //called from generated equations functions
	public void registerDelay(VariableDelay delay) {
		variableDelays.add(delay);
		ensureLicense();
	}


	@MireMexInternalCodegenAPI //called from generated equations functions
	public void unregisterDelay(VariableDelay delay) {
		variableDelays.remove(delay);
	}

	void addPredicate(EventOriginator transition) {
		predicates.add(transition);
		// predicateChanges grows on every add and remove, even a remove that finds nothing, so
		// readers can detect changes to the set.
		++predicateChanges;
	}

	boolean removePredicate(EventOriginator transition) {
		++predicateChanges;
		return predicates.remove(transition);
	}

	/**
	 * Assumes queue and step locks are done.
	 */
	private boolean notifyPredicates() {
		boolean anyTrue = false;

		for (EventOriginator predicate : predicates) {
			if (predicate instanceof EventCondition)
				((EventCondition)predicate).onChange();
			else if (predicate instanceof TransitionCondition)
				((TransitionCondition)predicate).evaluate();
			else
				Engine.this.error("INTERNAL ERROR: a predicate has been sumbitted by neither EventCondition nor TransitionCondition");

			anyTrue = anyTrue || predicate.isActive();
		}

		return anyTrue;
	}

	/**
	 * Returns the default random generator.
	 */
	public Random getDefaultRandomGenerator() {
		return defaultRandom;
	}

	/**
	 * Sets the default random generator.
	 *
	 * @param g the new generator
	 * @exception IllegalArgumentException if null passed.
	 */
	public void setDefaultRandomGenerator(Random g) {
		if (g == null)
			throw new IllegalArgumentException("DefaultRandomGenerator is null");
		defaultRandom = g;
	}


	// SERIALIZATION

	/* Note: Do not remove these serialization functions, they are indirectly
	 *       used by reflection for the snapshot export
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// always write modelRootObject first
		if (vMethodsInfo.getLicenseKey()!=0) {	
			out.writeObject(rootAgent);

			out.defaultWriteObject();
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		SnapshotInputStream i = (SnapshotInputStream) in;
		i.setEngine(this);
		// Snapshots from version 1.1 on start with the root agent, which writeObject writes before
		// the default fields. It is read and dropped here because the default fields carry
		// rootAgent too. This order must match writeObject.
		if(i.getVersion().isAtLeast(Version.V1_1)) {
			in.readObject();
		}
		in.defaultReadObject();
		// Locks, the interrupt slot and the default host are transient and must be rebuilt after
		// reading.
		initTransients();

		// When loading into an existing engine, the restored state is copied into it, and
		// readResolve returns that engine, so references to the live engine stay valid. Fields not
		// copied, such as stopTime, realTimeMode and runCount, keep the live engine's values.
		if(i.getExistingEngine() != null) {
			Engine orig = i.getExistingEngine();
			restoredEngine = orig;
			restoredEngine.equationAgents = equationAgents;
			restoredEngine.absoluteTolerance = absoluteTolerance;
			restoredEngine.currentEvent = currentEvent;
			restoredEngine.defaultRandom = defaultRandom;
			restoredEngine.variableDelays = variableDelays;
			restoredEngine.agentsToDestroy = agentsToDestroy;

			restoredEngine.rootAgentHolder = rootAgentHolder;
			restoredEngine.skipAgentChange = skipAgentChange;
			restoredEngine.eventQueue = eventQueue;
			restoredEngine.finishRequested = finishRequested;

			restoredEngine.modelChecker.copyFrom(modelChecker);

			restoredEngine.stepTolerance = stepTolerance;
			restoredEngine.eventAwareSolver = eventAwareSolver;

			restoredEngine.integrationTime = integrationTime;
			restoredEngine.modelTypeBits = modelTypeBits;
			restoredEngine.pauseRequested = pauseRequested;

			restoredEngine.predicates = predicates;
			restoredEngine.predicateChanges = predicateChanges;
			restoredEngine.rootAgent = rootAgent;
			restoredEngine.relativeTolerance = relativeTolerance;

			restoredEngine.startDate = startDate;

			restoredEngine.startTime = startTime;
			restoredEngine.state = state;

			restoredEngine.currentTime = currentTime;
			restoredEngine.databaseLogProperties = databaseLogProperties;

			restoredEngine.timeUnit = timeUnit;
			restoredEngine.timeTolerance = timeTolerance;

			// The epoch is recomputed from the restored start date, time and unit. The real-time
			// base is set to now so pacing does not try to make up the time before the load.
			restoredEngine.applyStartTime();
			restoredEngine.realTimeBaseTime = restoredEngine.currentTime;
			restoredEngine.realTimeBaseMillis = System.currentTimeMillis();

		}
	}

	/**
	 * Called both from the constructor and after deserialization, since none of these fields are
	 * serialized.
	 */
	private void initTransients() {
		queueLock = new Object();
		stepLock = new Object();
		vMethodsInfo = new VMethodsInfo(VMethodsInfo.defaultVMethods());
		vmCheckDeadline = -1;

		pendingInterrupt = new AtomicReference<Runnable>();

		defaultExperimentHost = new DefaultExperimentHost(this);
	}

	private transient Engine restoredEngine;
	/**
	 * During a load into an existing engine this returns that engine instead of the freshly read
	 * copy.
	 */
	protected Object readResolve() throws ObjectStreamException {
		return restoredEngine != null ? restoredEngine : this;
	}

	/**
	 * Saves all the objects that are owned by the root agent as a root
	 * model object to appropriate format, for animation and other purposes.
	 * <p>
	 *<b>Note</b> that this method must not be called from within the simulation thread.
	 *
	 * @param fileAddress 
	 *    The path of the snapshot file.
	 * @throws RuntimeException any error that occured during serialization
	 */
	public void saveRootObjectSnapshot(String fileAddress){
		synchronized (this) {
			synchronized (queueLock) {
				synchronized (stepLock) {

					if (Thread.currentThread()==simulationThread)
						throw error(Messages.SNAPSHOT_IN_SIMULATION_THREAD);

					if (state==RUNNING)
						throw error(Messages.SNAPSHOT_WHILE_RUNNING);

					if (vMethodsInfo.getLicenseKey()==0) {
						RuntimeException runtimeException = new RuntimeException(Messages.SNAPSHOT_UNAVAILABLE);
						StackTraceElement[] stackTrace = runtimeException.getStackTrace();
						runtimeException.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length-1]} : stackTrace);

						throw runtimeException;
					}

					if (rootAgent==null)
						throw error(Messages.SNAPSHOT_WITHOUT_ROOT);

					ensureLicense();

					//serialize data to the file
					try (OutputStream os = new FileOutputStream(new File(fileAddress))) {
						SnapshotUtils.write(os, this);
					} catch (Exception ex) {
						throw ErrorLogger.wrapSnapshotError(ex);
					}
				}
			}
		}
	}


	/**
	 * Loads the snapshot and returns the object that has become the root 
	 * object in the restored model. 
	 * 
	 * @param fileAddress 
	 *          The address of snapshot file.
	 * @return 
	 *         The object that has become a root object in the loaded model.
	 */
	public Agent loadRootObjectFromSnapshot(String fileAddress) {
		return loadRootObjectFromSnapshot(fileAddress, true);
	}


	/**
	 * Loads the snapshot and returns the object that has become the root 
	 * object in the restored model. 
	 * 
	 * 
	 * @param path 
	 *          The address of snapshot file.
	 * @param useCacheIfNeeded 
	 *          <ul>
	 *          <li> If <code>useCacheIfNeeded</code>==<code>true</code>, 
	 *               the snapshot bytes are read once and cached for further calls
	 *               with the same path
	 *               
	 *          <li> If <code>useCacheIfNeeded</code>==<code>false</code>, 
	 *               the cache is flushed and the snapshot file is read
	 *               by each call of the model method
	 *          </ul>
	 * 
	 * @return 
	 *         The object that has become a root object in the loaded model.
	 */
	public Agent loadRootObjectFromSnapshot(String path, boolean useCacheIfNeeded)  {
		synchronized (this) {
			synchronized (queueLock) {
				synchronized (stepLock) {
					if (vMethodsInfo.getLicenseKey()==0) {
						RuntimeException runtimeException = new RuntimeException(Messages.SNAPSHOT_UNAVAILABLE);
						StackTraceElement[] stackTrace = runtimeException.getStackTrace();
						runtimeException.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length-1]} : stackTrace);

						throw runtimeException;
					}

					if (rootAgent != null) {
						throw error(Messages.SNAPSHOT_ROOT_EXISTS);
					}

					// The previous state is restored only on failure. On success the state comes
					// from the snapshot.
					State lst = state;
					state = PLEASE_WAIT;

					ensureLicense();

					try (InputStream is = openSnapshotStream(path,useCacheIfNeeded)) {
						SnapshotUtils.read(is, this);

						// rootAgent has been set during the read through the restored-engine copy.
						return rootAgent;
					} catch (Exception ex) {
						state = lst;	
						ex.printStackTrace();
						throw ErrorLogger.wrapSnapshotError(ex);
					}
				}
			}
		}
	}

	private transient String cachedSnapshotPath;
	private transient byte[] cachedSnapshotBytes;

	private InputStream openSnapshotStream(String path, boolean useCacheIfNeeded) throws Exception, IOException {
		InputStream is = null;
		if(useCacheIfNeeded) {
			// The cache is keyed by path only: changes to the file on disk are not seen until
			// another path is loaded or the cache is flushed.
			if (!path.equals(cachedSnapshotPath)) {
				cachedSnapshotPath = path;
				cachedSnapshotBytes = null;

				InputStream tmpIs = ErrorLogger.openStream(experimentHost, path);
				int size = tmpIs.available();

				try {
					if(size <= Integer.MAX_VALUE) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(size, 32));
						byte[] buf = new byte[8192];
						int n;
						while ((n = tmpIs.read(buf)) != -1) {
							bos.write(buf, 0, n);
						}
						tmpIs.close();
						cachedSnapshotBytes = bos.toByteArray();
					}
				} catch(OutOfMemoryError e) {
					System.err.println(SharedUtils.formatSafe(Messages.SNAPSHOT_TOO_LARGE,
							size));
				} finally {
					if(tmpIs != null) {
						tmpIs.close();
					}
				}
			}
			if(cachedSnapshotBytes != null) {
				is = new ByteArrayInputStream(cachedSnapshotBytes);
			}
		} else {
			// Passing false flushes the cache.
			flushSnapshotCache();
		}

		if(is == null) {
			is = ErrorLogger.openStream(experimentHost, path);
		}
		return is;
	}

	public void flushSnapshotCache() {
		cachedSnapshotPath = null;
		cachedSnapshotBytes = null;
	}

	void checkAgentAllowed(Agent agent) {
		String datumText = modelChecker.check(agent);
		// Non-null text means the agent is rejected. The system-message flag makes reportError
		// show only this text.
		if (datumText != null) {
			ModelException ex = new ModelException(datumText);
			ex.setSystemMessage(true);
			throw ErrorLogger.adjustStackTrace(ex, 2);
		}
	}


	/**
	 * Returns a model database.
	 *
	 * @return database.
	 */
	public ModelDatabase getModelDatabase() {
		// Created on first use with this engine's properties.
		if (modelDatabase == null) {
			modelDatabase = new ModelDatabase(this, getModelProperties(), getDatabaseLogProperties());
		}
		return modelDatabase;
	}

	void disconnectDatabase() {
		if (modelDatabase != null) {
			modelDatabase.disconnect();
		}
	}

	private DatabaseLogProperties getDatabaseLogProperties() {
		if (databaseLogProperties==null) {
			databaseLogProperties = new DatabaseLogProperties();
		}

		return databaseLogProperties;
	}

	@MireMexInternalAPI
	public ModelProperties getModelProperties() {
		// Created once: a failed load leaves empty properties and is not retried.
		if (modelProperties==null) {
			modelProperties = new ModelProperties();
			try {						
				Class<?> experimentClass;
				if (experimentRef instanceof IRunConfigurationProvider) {
					experimentClass = ((IRunConfigurationProvider)experimentRef).getRunConfiguration_xjal().getClass();
				}
				else {
					experimentClass = ErrorLogger.getExperimentClass(experimentRef);
				}

				modelProperties.load(experimentClass);
			} catch (IOException e1) {
			} catch (NullPointerException npe) {
				System.err.println("Couldn't load model properties: Engine has no reference to experiment." +
						" Probably it was created manually by using constructor. For 'custom experiments' please use function createEngine().");
			}
		}

		return modelProperties;
	}


	private transient com.miremex.engine.internal.properties.ModelPropertiesCache modelPropsCache;

	@MireMexInternalAPI
	com.miremex.engine.internal.properties.ModelPropertiesCache getModelPropsCache() {
		if (modelPropsCache == null) {
			modelPropsCache = new com.miremex.engine.internal.properties.ModelPropertiesCache(getModelProperties());
		}
		return modelPropsCache;
	}

}
