package com.miremex.engine;

import com.miremex.engine.database.DatabaseLogProperties;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.r.PropertyReader;
import com.miremex.engine.internal.x.AgentValidator;
import com.miremex.engine.internal.x.ByteSink;
import com.miremex.engine.internal.x.EncodedString;
import com.miremex.engine.internal.x.EngineObjectInput;
import com.miremex.engine.internal.x.ExtendedAgentValidator;
import com.miremex.engine.internal.x.HashStream;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;
import com.miremex.engine.internal.x.SerialFeatures;
import com.miremex.engine.internal.x.SnapshotWriter;
import com.miremex.engine.internal.x.VMethodsHolder;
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
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * <b>Engine</b> is the class that simulates a model at runtime. It provides
 * general methods such as changing the engine state (starting, pausing or stopping the model)
 * and setting engine parameters such as the start date, time units, etc.
 *
 * <p>An instance of this class is created
 * automatically when the user creates a new experiment. Users don't need to explicitly
 * construct their own instances of this class.
 */

public final class Engine implements Serializable {

	private static final long serialVersionUID = 6222893890591873332L;

	/**
	 * In real-time mode a step moves model time forward by at most this value times realTimeScale.
	 * For example, 0.05 * 2 gives 0.1 model time units per step.
	 */
	private static final double REAL_TIME_LOOKAHEAD = 0.05;

	/**
	 * Bit flags that are ORed into modelTypeIndex. scheduleEvent sets the discrete bit and the
	 * integration phase sets the continuous bit. When both are set the value is 0b11, the hybrid
	 * index.
	 */
	private static final int TYPE_INDEX_UNKNOWN                 = 0b00;
	private static final int TYPE_INDEX_DISCRETE                = 0b01;
	private static final int TYPE_INDEX_CONTINUOUS              = 0b10;
	private static final int TYPE_INDEX_HYBRID                  = 0b11;

	private static final ModelType[] MODEL_TYPES;
	static {
		// This array is indexed by modelTypeIndex, so each entry must sit at the index equal to
		// its bit value. Length 4 covers every combination of the two bits.
		MODEL_TYPES = new ModelType[4];
		MODEL_TYPES[TYPE_INDEX_UNKNOWN]       = ModelType.MODEL_TYPE_UNKNOWN;
		MODEL_TYPES[TYPE_INDEX_DISCRETE]      = ModelType.MODEL_TYPE_DISCRETE;
		MODEL_TYPES[TYPE_INDEX_CONTINUOUS]    = ModelType.MODEL_TYPE_CONTINUOUS;
		MODEL_TYPES[TYPE_INDEX_HYBRID]        = ModelType.MODEL_TYPE_HYBRID;
	}

	/**
	 * Constant that designates the "unknown" model type, see
	 * {@link #getModelType()}
	 */
	public final static ModelType MODEL_TYPE_UNKNOWN            = ModelType.MODEL_TYPE_UNKNOWN;

	/**
	 * Constant that designates the "discrete" model type, see
	 * {@link #getModelType()}
	 */
	public final static ModelType MODEL_TYPE_DISCRETE           = ModelType.MODEL_TYPE_DISCRETE;

	/**
	 * Constant that designates the "continuous" model type, see
	 * {@link #getModelType()}
	 */
	public final static ModelType MODEL_TYPE_CONTINUOUS         = ModelType.MODEL_TYPE_CONTINUOUS;

	/**
	 * Constant that designates the "hybrid" model type, see
	 * {@link #getModelType()}
	 */
	public final static ModelType MODEL_TYPE_HYBRID             = ModelType.MODEL_TYPE_HYBRID;


	/**
	 * Selection by most recently scheduled event first (LIFO)
	 *
	 */
	public final static EventSelectionMode EVENT_SELECTION_LIFO = EventSelectionMode.EVENT_SELECTION_LIFO;

	/**
	 * Selection by least recently scheduled event first (FIFO).
	 *
	 */
	public final static EventSelectionMode EVENT_SELECTION_FIFO = EventSelectionMode.EVENT_SELECTION_FIFO;

	/**
	 * @deprecated use {@link #EVENT_SELECTION_LIFO} instead.
	 */
	@Deprecated
	public final static EventSelectionMode EVENT_SELECTION_DETERMINISTIC = EVENT_SELECTION_LIFO;

	/**
	 * Random selection
	 */
	public final static EventSelectionMode EVENT_SELECTION_RANDOM = EventSelectionMode.EVENT_SELECTION_RANDOM;

	/**
	 * start() resets modelTypeIndex to this value. It equals TYPE_INDEX_UNKNOWN, so a run reports
	 * the unknown type until it schedules an event or integrates.
	 */
	private static final int DEFAULT_INDEX = 0;

	private static final int ANTI_TAMPER_A = 1415;
	private static final int ANTI_TAMPER_B = 9265;
	private static final int ANTI_TAMPER_C = 3589;
	private static final int ANTI_TAMPER_D = 7932;
	private static final int ANTI_TAMPER_E = 3846;

	// PUBLIC ENGINE STATES ========================================================================

	/** Before simulation is started, or after it has been stopped */
	public final static State IDLE     = State.IDLE;

	/** While simulation is paused (middle of a run) */
	public final static State PAUSED   = State.PAUSED;

	/** While simulation is running (middle of a run) */
	public final static State RUNNING  = State.RUNNING;

	/** After the run has finished */
	public final static State FINISHED = State.FINISHED;

	/**
	 * Set after a run ends with an exception. stop() still has to be called to return to IDLE.
	 */
	public final static State ERROR    = State.ERROR;

	/**
	 * Transitional state used while start, step, pause, stop or a snapshot load is in progress.
	 * step, run and runFast all require PAUSED, so they refuse to act in this state.
	 */
	public final static State PLEASE_WAIT = State.PLEASE_WAIT;

    // STRUCTURE ===================================================

	/** True: the experiment is notified when the run finishes. */
	boolean notifyOnFinish = true;
	/**
	 * Transient. After deserialization initFields replaces it with the default holder.
	 */
	private transient VMethodsHolder vMethods;
	private AgentValidator agentValidator = new AgentValidator();

	/** True: engine executes steps with a delay so that model time is related to real time linearly. */
	private boolean realTimeMode = false;
	/** Real seconds / model time unit, i.e. real delay is equal to
	 *  model time interval times this coefficient. */
	private double realTimeScale = 1;
	/** Real time the model lagged behind since the last real time check. */
	private transient volatile long lagMillis = 0;
	/**
	 * Zero means no check has been made yet. The first isRealTimeMaintained call only records the
	 * time and throws.
	 */
	private transient long lastRealTimeCheck = 0;

	private double startTime = 0.0;
	/**
	 * Infinity means the run has no stop time. In that case getProgress returns -1 and getStopDate
	 * returns null.
	 */
	private double stopTime = Double.POSITIVE_INFINITY;
	/** Model start date. */
	private Date startDate = new Date();
	/** True if the start date has been set. */
	private boolean calendarDateUsed = false;

	/**
	 * Date at time moment 0.0.
	 * May differ from start date if start time is not zero.
	 */
	private Date timeOrigin = new Date();
    private TimeUnits timeUnit = TimeUnits.SECOND;

    // EXECUTION ===================================================

	/** <i>Absolute</i> tolerance for ODE solver */
	private double atol = 0.000001;
	/** <i>Relative</i> tolerance for ODE solver */
	private double rtol = 0.000001;
	/** Tolerance for discontinuity location. */
	private double ttol = 0.001;
	/** Integration step for ODE */
	private double htol = 0.01;

	private boolean eventAwareSolver = true;

	/** Internal time of the integrator.
	 * May differ from current model time (which is the time of scheduled event)*/
	private double integrationTime;

	/** Solution technique for ODEs */
	private SolverODEType solverODE = SOLVER_ODE_EULER;
	/** Solution technique for non-algebraic equations */
	private SolverNAEType solverNAE = SOLVER_NAE_MODIFIED_NEWTON;
	/** Solution technique for DAEs */
	private SolverDAEType  solverDAE = SOLVER_DAE_RK45_NEWTON;


	/** Current engine state */
	private State state = IDLE;
	/**
	 * Set by stop() and cleared only by resetState. It is reported by isStopping.
	 */
	private boolean stopRequested = false;
	/** Thread that currently executes the model */
	private transient Thread runThread;
	/**
	 * True only while EngineThread.run executes. stop() uses it to tell an EngineThread run apart
	 * from a runFast loop on a caller's thread, since both set runThread.
	 */
	private transient boolean runThreadActive;
	/**
	 * Read by the run loops between steps. When it is set, the loop moves to PAUSED and returns.
	 */
	private boolean pauseRequested;
	/**
	 * When set, the next step finishes the run instead of executing anything. finish, stopInState
	 * and a failed checkLicense all set it.
	 */
	private boolean finishRequested;
	/**
	 * Set through skipChangeNotification during an event. It suppresses exactly one onChange call
	 * and is then cleared.
	 */
	private boolean changeNotifySkipped;

	/**
	 * Reference to currently performed experiment
	 */
	private transient Object experimentRef;

	/** Root agent of the model */
	private Agent rootAgent;

	/**
	 * Experiment host set by the user. While it is not set,
	 * a stub host that does nothing is used instead.
	 */
	private transient IExperimentHost experimentHost;
	/**
	 * Stub that getExperimentHost returns while no host is set. initFields creates it, so it
	 * exists both after construction and after deserialization.
	 */
	private transient IExperimentHost defaultExperimentHost;

	private volatile int runCount = 0; // Total number of runs since engine creation

	// STATISTICS ==================================================

	private volatile long stepCount; // Total number of steps since model start
	/** Switch showing what kind of modeling constructs (events / equations) are used at runtime. */
	private int modelTypeIndex;

	// Time
	/** Current real timestamp of the beginning of the model execution */
	private long startTimeMillis;
	/** Real timestamp of the last "run" call */
	private long runStartMillis;
	/** Real time accumulated by previous "run" runs */
	private long accumulatedRunMillis;

	private double currentTime;

	// model time & wall time pair used in real time mode
	private double realTimeLastSimTime;
	/**
	 * Wall-clock time at which model time realTimeLastSimTime was reached. runSteps computes each
	 * target wall time from this pair.
	 */
	private long realTimeLastWallMillis;

	private transient ModelDatabase modelDatabase;
	private transient ModelProperties modelProperties;
	private DatabaseLogProperties logProperties;

	// INTERNALS ===================================================

	/**
	 * The event originator whose event is being executed or was executed last.
	 */
	private EventOriginator currentEvent;
	EventQueue eventQueue = new EventQueue(this);
	/**
	 * Free list of ScheduledEvent objects, linked through leftChild. Pooled entries have
	 * originator cleared so the pool does not keep agents alive.
	 */
	private transient ScheduledEvent eventPool;

	/**
	 * stopInState destroys it after the root agent.
	 */
	SecondaryAgent secondaryRoot = null;

	/** Agents that wait until current event is executed to safely de-register and destroy */
	private ArrayList<Agent> agentsToDestroy = new ArrayList<Agent>();
	/** All agents of current model that contain equations */
	private ArrayList<Agent> agentsWithEquations = new ArrayList<Agent>();
	/**
	 * Each delay receives the new integration time after every integration step.
	 */
	private ArrayList<VariableDelay> registeredDelays = new ArrayList<VariableDelay>();

    /** All conditions (events and transitions that should be fired on change) in model */
    Set<EventOriginator> conditions = new LinkedHashSet<EventOriginator>();
    /**
     * Incremented on every add and remove, including duplicate adds and removals of absent
     * conditions.
     */
    long conditionChangeCount = 0;

    /** Engine's default RNG */
	private Random defaultRandomGenerator = new Random();

	/**
	 * Every block that takes both locks takes this one before executionLock, and synchronized
	 * methods take the engine monitor before both. Keep this order. Both locks are transient and
	 * recreated by initFields.
	 */
	@MireMexInternalAPI transient Object stateLock;
	@MireMexInternalAPI transient Object executionLock;

	/**
	 * Holds at most one action. A later interruptRunFast replaces an action that has not been
	 * taken yet.
	 */
	private transient volatile AtomicReference<Runnable> pendingInterrupt;

	/**
	 * Name of the file whose bytes are in snapshotCache. Null means nothing is cached.
	 */
	private transient String snapshotName;
	private transient byte[] snapshotCache;

	/**
	 * Set by readObject when the stream already has a registered engine. readResolve then returns
	 * that engine instead of this object.
	 */
	private transient Engine restoredEngine;

	private transient PropertyReader propertyReader;


	/**
	 * Finds and executes the next event (or integration step) which must be executed.
	 *
	 * @return true, if execution should be continued
	 */
	private boolean executeStep() {

		// A finish requested by another thread, or by a failed checkLicense, is honoured before
		// the queue is examined.
		if (finishRequested) {
			finishRun(true);
			return false;
		}

		synchronized (stateLock ) {

			// Find the next event
			double next;
			if (eventQueue.isEmpty()) {
				// empty queue, assuming +INF
				next = Double.POSITIVE_INFINITY;
			} else {
				// Time of the next scheduled event
				next = eventQueue.getNextTime();
			}

			// Keeps the unclamped queue time. The non-event-aware solver needs the real event time
			// after next has been clamped to stopTime.
			double nextEvent = next;

			// Model's stop time is an additional potential "event"
			if ( currentTime >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < next) ) {
				// The run ends when stop time is reached and no event is due at or before it. An
				// event scheduled exactly at stopTime still runs first, because stopTime < next is
				// false for it. With an infinite stop time the run ends only once currentTime
				// itself becomes infinite, i.e. after the queue empties.
				finishRun(true);
				return false;
			}
			// Clamping here makes time stop exactly at stopTime rather than jump past it to a
			// later event.
			if ( next > stopTime ) {
				next = stopTime;
			}

			if (next == currentTime) {
				// The event object goes back to the pool before execute(). The originator can
				// therefore reschedule during execute and get the same object back. currentEvent
				// still holds the originator.
				ScheduledEvent event = eventQueue.removeFirst();
				currentEvent = event.originator;
				event.leftChild = eventPool;
				event.originator = null;
				eventPool = event;

				try {
					synchronized (executionLock) {
						currentEvent.execute();
					}
				} catch (Throwable e) {
					RuntimeErrors.processCaught(e);
					notifyExperimentError(e);
					reportError(e, MessageTemplates.ERROR_IN_EVENT);
					finishRun(false);
					return false;
				}

				// With the event-aware solver, formulas are refreshed after each event so that
				// equations see values the event changed.
				if (eventAwareSolver) {
					try {
						// only formulas are executed here, functions and parameters
						// are evaluated on demand
						for (Agent agent : agentsWithEquations) {
							agent.formulasExecute_xjal();
						}

					} catch (Throwable e) {
						RuntimeErrors.processCaught(e);
						notifyExperimentError(e);
						reportError(e, MessageTemplates.ERROR_IN_FORMULAS);
						finishRun(false);
						return false;
					}
				}

				// onChange can be skipped once
				if (!changeNotifySkipped) {
					currentEvent.getAgent().onChange();
				} else {
					changeNotifySkipped = false;
				}

				if (agentsToDestroy.size() > 0) {
					try {
						synchronized (executionLock) {
							// Destroy agents stored during the event: they could not be destroyed earlier,
							// because the event had to be executed completely first.
							for (Agent agent : agentsToDestroy) {
								agent.onDestroy();
								// Destroying the root agent ends the run immediately.
								if (agent == rootAgent) {
									rootAgent = null;
									agentsToDestroy.subList(0, agentsToDestroy.indexOf(agent) + 1).clear();
									finishRun(true);
									return false;
								}
							}
						}
					} catch (Throwable e) {
						RuntimeErrors.processCaught(e);
						notifyExperimentError(e);
						reportError(e, MessageTemplates.ERROR_DESTROYING_AGENTS);
						finishRun(false);
						return false;
					}
					agentsToDestroy.clear();
				}

				// Only executed events are counted. The integration phase below returns without
				// incrementing.
				stepCount++;

				return true;
			}

			// Reached only when the next event lies later than the current time.
			if (agentsWithEquations.size() > 0) {
				// ODE/DAE phase
				double limitMax = realTimeMode ? integrationTime + REAL_TIME_LOOKAHEAD * realTimeScale
						: integrationTime + 100*htol;

				// One call integrates at most 100 htol steps ahead, or the real-time lookahead.
				// For example, integrationTime 5 and htol 0.01 give a limit of 6.
				boolean restrictedByLimit = false;

				double currentLimit;
				if (eventAwareSolver) {
					// The event-aware solver integrates right up to the next event or stop time.
					currentLimit = Math.min(next, limitMax);
				} else {

					double defaultLimit = Math.min(stopTime, limitMax);

					// Otherwise it stops on the htol grid, at the last multiple of htol from
					// integrationTime that does not pass nextEvent + ttol, capped at nextEvent.
					// For example, integrationTime 0, htol 0.1, nextEvent 0.25 and ttol 0.001 give
					// floor(2.51) = 2, so the limit is 0.2.
					if (defaultLimit > nextEvent) {
						restrictedByLimit = true;

						// Don't integrate beyond the next event unless the solver is event-aware
						defaultLimit = Math.min(nextEvent, integrationTime +
								htol * Math.floor((nextEvent + ttol - integrationTime) / htol));

						// When the event is less than one step away, time jumps straight to it and
						// integrationTime stays behind. Continuing the example, integrationTime
						// 0.2 gives floor(0.51) = 0, so the limit equals integrationTime.
						if (defaultLimit == integrationTime) {
							// No integration step is possible before the next event, just move current time forward
							currentTime = nextEvent;
							return true;
						}
					}
					currentLimit = defaultLimit;
				}

				// Marks the run as continuous, or hybrid if events were also scheduled.
				modelTypeIndex |= TYPE_INDEX_CONTINUOUS;

				while (true) {

					// Each integration step holds executionLock, so code that synchronizes on it
					// never sees a half-finished step.
					synchronized (executionLock) {

						// Integration phase
						double nextIntegrationTime = Math.min(currentLimit, integrationTime + htol);

						// The step is at most htol long and never passes currentLimit, so the last
						// step before the limit can be shorter.
						try {
							for (Agent agent : agentsWithEquations) {
								agent.getIntegrationManager_xjal().doStep(agent, integrationTime, nextIntegrationTime, false);
							}
						} catch (Throwable e) {
							RuntimeErrors.processCaught(e);
							notifyExperimentError(e);
							reportError(e, MessageTemplates.ERROR_IN_INTEGRATION);
							finishRun(false);
							return false;
						}

						// Step succeeded, move current time forward
						integrationTime = nextIntegrationTime;
						currentTime = nextIntegrationTime;

						// only formulas are executed here, functions and parameters
						// are evaluated on demand
						try {
							for (Agent agent : agentsWithEquations) {
								agent.formulasExecute_xjal();
							}
							for (VariableDelay delay : registeredDelays) {
								delay.updateTime(integrationTime);
							}
						} catch (Throwable e) {
							RuntimeErrors.processCaught(e);
							notifyExperimentError(e);
							reportError(e, MessageTemplates.ERROR_IN_FORMULAS);
							finishRun(false);
							return false;
						}

						try {
							// Conditions are checked after formulas and delays, so they see the
							// values from the new step.
							notifyConditions();
						} catch (Throwable e) {
							RuntimeErrors.processCaught(e);
							notifyExperimentError(e);
							reportError(e, MessageTemplates.ERROR_IN_CONDITIONS);
							finishRun(false);
							return false;
						}
					}

					// an event is due at the current time
					if (eventQueue.getNextTime() == currentTime) {
						// A condition may have scheduled an event at the current time. Returning
						// lets the next step execute it before integrating further.
						return true;
					}

					// limit reached within tolerance
					if (Math.abs(currentTime - currentLimit) < Math.min(htol, ttol)) {
						// Being within min(htol, ttol) of the limit counts as reaching it. Both
						// times snap to the limit so rounding error does not build up.
						integrationTime = currentLimit;

						currentTime = currentLimit;
						// When the limit came from the htol grid, model time moves on to the event
						// while integrationTime stays on the grid.
						if (restrictedByLimit) {
							// restricted by the next event: move to that event's time
							currentTime = nextEvent;
						}
						return true;
					}
				}
			}

			// Without equations, time jumps straight to the next event. In real-time mode it
			// advances by at most the lookahead, so runSteps can pace the run.
			if (realTimeMode) {
				currentTime = Math.min(next, currentTime + REAL_TIME_LOOKAHEAD * realTimeScale);
			} else {
				currentTime = next;
			}

		return true;

		}
	}

	// CONSTRUCTORS ==================================================================

	public Engine() {
		// Creates the locks and the default host. recomputeMillisOrigin below needs both, because
		// it posts to getExperimentHost().
		initFields();
        snapshotName = null;
        snapshotCache = null;
		// Seed 0 makes every new engine's default generator produce the same sequence.
		defaultRandomGenerator.setSeed(0);

		// Keep it at the end
		recomputeMillisOrigin();
	}


	// PUBLIC METHODS ==============================================================================

	/** Returns the root agent of the model */
	public Agent getRoot() {
		return rootAgent;
	}

	// ERROR HANDLING

	/**
	 * Creates a special exception that is handled by the engine and notifies the
	 * modeler that the source of the problem is in the model
	 * @param message a String containing the message.
	 */
	public RuntimeException error(String message) {
		return RuntimeErrors.createError(message);
	}

	/**
	 * Creates a special exception that is handled internally by the engine
	 * and marks the problem as caused by the model.
	 */
	public RuntimeException errorInModel(String message) {
		return RuntimeErrors.createErrorInModel(message);
	}

    /**
     * Throws a special exception that is handled internally by the engine.
     *
     * @param e the original exception
     * @param message descriptive text
     */
    public RuntimeException error(Throwable e, String message) {
        // Always throws. The return type only lets callers write "throw error(e, msg)".
        throw RuntimeErrors.wrapError(e, message);
    }

    /**
     * Throws a special exception that is handled internally by the engine.
     * Notifies the user that the cause of the exception is in the model.
     *
     * @param e the original exception
     * @param message descriptive text
     */
    public RuntimeException errorInModel(Throwable e, String message) {
        throw RuntimeErrors.wrapErrorInModel(e, message);
    }

    // TIME MANAGEMENT

    /**
	 * Returns the current model time in the units of the engine.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double time() {
		return currentTime;
	}


	/**
	 * Returns the current model time in time units required,
	 * converting it from the units of the engine if necessary.
	 * @param requestedTimeUnit TimeUnit requested
	 */
	public double time(TimeUnits requestedTimeUnit) {
        return timeUnit.convertTo(currentTime, requestedTimeUnit);
	}


	/**
	 * Returns the current model time in the units of the engine.
	 */
	@Deprecated
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTime() {
		return time();
	}

	/**
	 * Returns the time of the next event in the queue, in terms of the engine's current time units.
	 *
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getNextEventTime() {
		return eventQueue.getNextTime();
	}

	/**
	 * Predicts the model time of the next engine step.
	 *
	 * @return predicted moment for the next step in units of engine, or negative infinity if there is none
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getNextStepTime() {
		double next;
		double curremtModelTime; // snapshot of the model time used throughout

		// Read once so the whole prediction uses one value even if the run thread moves time on.
		curremtModelTime = this.currentTime;

		if (finishRequested) {
			return Double.NEGATIVE_INFINITY;
		}

		synchronized (stateLock ) {
			// Find the next event
			if (eventQueue.isEmpty()) {
				// empty queue, assuming +INF
				next = Double.POSITIVE_INFINITY;
			} else {
				// Time of the next scheduled event
				next = eventQueue.getNextTime();
			}

			// Model's stop time is an additional potential "event"
			if ( curremtModelTime >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < next) ) {
				return Double.NEGATIVE_INFINITY;
			}

			if ( next > stopTime ) {
				next = stopTime;
			}

			if (next == curremtModelTime) {
				return next;
			}

			if (agentsWithEquations.size() > 0) {
				// ODE/DAE phase
				return realTimeMode ?
						Math.min(next, curremtModelTime + REAL_TIME_LOOKAHEAD * realTimeScale) :
						Math.min(next, curremtModelTime + 100 * this.htol);
			}

			if (realTimeMode) {
				next = Math.min(next, curremtModelTime + REAL_TIME_LOOKAHEAD * realTimeScale);
			}
		}

		// No finite next step is reported as negative infinity, matching the finish cases above.
		return next < Double.POSITIVE_INFINITY ? next : Double.NEGATIVE_INFINITY;
	}

	/**
	 * Returns the current value of {@link #time()} relative to the [start, stop] interval,
	 * or -1 if the engine is idle, in error or the stop time is infinite.
	 */
	public double getProgress() {
		if ( state == IDLE || state == ERROR || stopTime == Double.POSITIVE_INFINITY ) {
			return -1;
		} else {
			// Example: start 0, stop 200 and current 50 give 0.25.
			return (currentTime - startTime) / (stopTime - startTime);
		}
	}

	public void setStartTime(double startTime) {
		// The value is in engine units. The origin is recomputed so that startDate remains the
		// date of startTime.
		this.startTime = startTime;
        recomputeMillisOrigin();
	}

	/**
	 * Sets the model start time.
	 *
	 * @param startTime the start time
     * @param timeUnit the time units of the argument
	 */
    public void setStartTime ( double startTime, TimeUnits timeUnit ) { // no checks
        this.startTime = timeUnit.convertTo( startTime, this.timeUnit );
        recomputeMillisOrigin();
    }

	/**
	 * Returns the model start time.
	 */
	public double getStartTime() {
		return startTime;
	}

	/**
	 * Returns the model start time, converted from the engine's units into time units required.
	 * @param units the requested time unit to return time
     */
	public double getStartTime( TimeUnits units ) {
		return timeUnit.convertTo(startTime, units);
	}


	public void setStopTime(double stopTime) {
		this.stopTime = stopTime;

		// The host is told about the change. Start time changes reach it through
		// recomputeMillisOrigin instead.
		getExperimentHost().postExperimentSettings();
	}

	/**
	 * Sets model stop time.
	 * @param stopTime to set
	 * @param timeUnit units of input stopTime, to convert to engine's unit
	 */
    public void setStopTime ( double stopTime, TimeUnits timeUnit ) { // no checks
        this.stopTime = timeUnit.convertTo(stopTime, this.timeUnit);

        getExperimentHost().postExperimentSettings();
    }

	/**
	 * Returns the model stop time.
	 */
	public double getStopTime() {
		return stopTime;
	}

	/**
	 * Returns the model stop time, converted from the engine's units into time units required.
	 */
	public double getStopTime( TimeUnits units ) {
		return timeUnit.convertTo(stopTime, units);
	}


	/**
	 * Returns the current model date.
	 */
	public Date date() {
        return RuntimeErrors.toDate( currentTime, timeOrigin, timeUnit.toMilliseconds() );
	}

    @Deprecated
    public Date getDate() {
 	   return  date();
    }

	/** Returns whether {@link #getStartDate()} has been set by the modeler. */
	public boolean isCalendarDateUsed() {
		return calendarDateUsed;
	}

	/**
	 * Returns the current model date in milliseconds.
	 *
	 * @return the date in milliseconds
	 */
    @MireMexInternalAPI
	public long dateInMillis() {
        return timeToDateInMillis( currentTime );
	}

	/**
     * Converts model time to date in milliseconds.
     * 
     * @param modelTime the model time.
     */
    @MireMexInternalAPI
    public long timeToDateInMillis( double modelTime ) {
        // Adding one ulp before truncating keeps a product that lands just below a whole
        // millisecond, such as 2999.9999999999995, from becoming 2999. The cast truncates toward
        // zero, so negative times round up.
        double time = modelTime * timeUnit.toMilliseconds();
		return timeOrigin.getTime() + (long)(time + Math.ulp(time));
	}

    /**
     * Converts milliseconds to model time in engine's unit
     *
     * @param millis time in millis
     * @return time in engine's unit
     */
    double timeFromMillis( long millis ) {
        long diff = millis - timeOrigin.getTime();
        // Example: with minutes as the unit (60000 ms), 90000 ms after the origin gives 1.5.
        double time = (double) diff / timeUnit.toMilliseconds();
        return time;
    }

    /**
     * timeOrigin is the date at model time 0, i.e. startDate minus startTime in milliseconds. For
     * example, startTime 2 with hours as the unit shifts it back by 7,200,000 ms. A null startDate
     * leaves timeOrigin as it is.
     */
    private void recomputeMillisOrigin() {
		if (startTime == 0 || startDate == null) {
			if (startDate != null) timeOrigin = startDate;
		} else {
			long shift = Math.round(startTime * timeUnit.toMilliseconds());
			timeOrigin = new Date(startDate.getTime() - shift);
		}

		getExperimentHost().postExperimentSettings();
	}

	public int getMillisecond() {
		return Utilities.millisecondOf(dateInMillis());
	}

	public int getSecond() {
		return Utilities.secondOf(dateInMillis());
	}

	public int getMinute() {
		return Utilities.minuteOf(dateInMillis());
	}

	public int getHour() {
		return Utilities.hourOf(dateInMillis());
	}

	public int getAmPm() {
		return Utilities.amPmOf(dateInMillis());
	}

	public int getHourOfDay() {
		return Utilities.hourOfDayOf(dateInMillis());
	}

	public int getDayOfWeek() {
		return Utilities.dayOfWeekOf(dateInMillis());
	}

	public int getDayOfMonth() {
		return Utilities.dayOfMonthOf(dateInMillis());
	}

	public int getDayOfYear() {
		return Utilities.dayOfYearOf(dateInMillis());
	}

	public int getMonth() {
		return Utilities.monthOf(dateInMillis());
	}

	public int getYear() {
		return Utilities.yearOf(dateInMillis());
	}

	/**
	 * Converts a date into model time in terms of the engine's current units.
	 *
	 * @param date the date.
	 * @return the model time in the engine's time units.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double dateToTime( Date date ) {
        return RuntimeErrors.toTime(date, timeOrigin, timeUnit.toMilliseconds());
	}

    /**
     * Converts model time in the engine's time units to a calendar date.
     * @param time the model time, in the engine's time units.
     * @return the Date corresponding to the input time, or null for infinite time.
     */
    public Date timeToDate(double time) {
        if (Double.isInfinite(time)) {
            return null;
        }

        return RuntimeErrors.toDate(time, timeOrigin, timeUnit.toMilliseconds());
    }

	/**
	 * Sets model start date.
	 *
	 * @param date the date.
     */
	public void setStartDate(Date date) {
		// A null date turns the flag off; timeOrigin stays as it is.
		calendarDateUsed = date != null;
		this.startDate = date;
        recomputeMillisOrigin();
	}

	/**
	 * Returns the model start date.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Sets model stop date.
	 *
	 * @param date the date.
     */
	public void setStopDate( Date date ) {
		// Converted with the current origin and unit. A later unit or start change does not update
		// the stored stopTime.
		setStopTime( dateToTime(date) );
	}


	/**
	 * Returns the model stop date, or null if the stop time is infinite.
	 */
	public Date getStopDate() {
		if ( stopTime == Double.POSITIVE_INFINITY ) {
			return null;
		} else {
			return timeToDate(stopTime);
		}
	}

	/**
	 * Sets time units of the engine.
	 * Does not adjust any time-dependent values automatically.
	 *
	 */
    @MireMexInternalCodegenAPI
    public void setTimeUnit(TimeUnits timeUnit) {
        this.timeUnit = timeUnit;
        // The origin shift in milliseconds depends on the unit, so it is recomputed here.
        recomputeMillisOrigin();
    }


	/**
	 * Reads the time units currently used by the engine.
	 */
	public TimeUnits getTimeUnit() {
		return timeUnit;
	}

	/**
	 * Returns the number of runs.
	 */
	public int getRunCount() {
		return runCount;
	}

	/**
	 * Returns the number of steps executed during current run.
	 */
	public long getStep() {
		return stepCount;
	}

	/**
	 * Returns the total number of events already executed in current simulation run.
	 * @see Engine#getStep() */
	public long getEventCount() {
		return eventQueue.getEventCount();
	}

	/**
	 * Returns the real time that started the run.
	 */
    @MireMexInternalAPI
	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	@MireMexInternalAPI
	public long getRunTimeMillis() {
		// While running, the stretch since the last run start is added to the accumulated total.
		long result = accumulatedRunMillis;
		if ( state == RUNNING ) {
			result += System.currentTimeMillis() - runStartMillis;
		}
		return result;
	}


	@MireMexInternalCodegenAPI
	public final void setVMethods(Number vMethods) {
		this.vMethods = new VMethodsHolder(vMethods);
		// Clears the cache deadline so the next isLicenseValid call recomputes.
		licenseCheckDeadline = -1L;
		// When edition bit 0x20 is set, the validator is replaced by an ExtendedAgentValidator
		// that copies the current one's state.
		if ((this.vMethods.getEdition() & 0x20) != 0) {
			AgentValidator av = new ExtendedAgentValidator();
			av.copyFrom(agentValidator);
			this.agentValidator = av;
		}
	}

	@MireMexInternalCodegenAPI
	public final Number getVMethods() {
		return this.vMethods;
	}

	/**
	 * Returns the type of the model: {@link #MODEL_TYPE_HYBRID},
	 * {@link #MODEL_TYPE_CONTINUOUS}, {@link #MODEL_TYPE_DISCRETE},
	 * or {@link #MODEL_TYPE_UNKNOWN}.
	 */
	public ModelType getModelType() {
		return MODEL_TYPES[modelTypeIndex];
	}

	/** If true, the engine synchronizes the model time with real time
	 * when making steps. */
	public void setRealTimeMode( boolean realTimeMode ) {
		// Re-anchors only on an off-to-on switch, so time spent outside real-time mode is neither
		// counted as lag nor paid back by sleeping.
		if (!this.realTimeMode && realTimeMode) {
			realTimeLastSimTime = currentTime;
			realTimeLastWallMillis = System.currentTimeMillis();
		}
		this.realTimeMode = realTimeMode;
	}

	public boolean getRealTimeMode() {
		return realTimeMode;
	}

	public void setRealTimeScale( double realTimeScale ) {
		this.realTimeScale = realTimeScale;
	}

	public double getRealTimeScale() {
		return realTimeScale;
	}

	/** Checks whether the model keeps up with real time since the previous check. */
    @MireMexInternalAPI
	public boolean isRealTimeMaintained() throws Exception {
		long timestampNow = System.currentTimeMillis();
		if ( lastRealTimeCheck != 0 && timestampNow != lastRealTimeCheck ) {
			// The model keeps up while lag stays under 10% of the wall time since the last check.
			// For example, 150 ms of lag over 2000 ms is 0.075, so the result is true. The lag is
			// reset on every successful check.
			boolean result = (double) lagMillis / (timestampNow - lastRealTimeCheck) < 0.1;
			lastRealTimeCheck = timestampNow;
			lagMillis = 0;
			return result;
		} else {
			// The first call only sets the reference point and throws. So does a second call in
			// the same millisecond.
			if ( lastRealTimeCheck == 0 ) {
				lastRealTimeCheck = timestampNow;
			}
			throw new Exception(new EncodedString(new long[]{
					7803389293115458663L, 5723570458169175612L, 9193086748655250503L, -7475929939756591405L,
					6676006663643484574L, 5550778399922218112L, -1678765659453590628L, 4410401455726945848L
			}).toString());
		}
	}


	/**
	 * Sets the experiment host.
	 */
	public void setExperimentHost(IExperimentHost host) {
		this.experimentHost = host;
	}

	/**
	 * @deprecated use {@link #setExperimentHost(com.miremex.engine.gui.IExperimentHost)} instead
	 */
	@Deprecated
	public void setPresentation(final IExperimentHost host) {
		setExperimentHost(host);
	}

	/**
	 * Returns the experiment host that shows GUI / animation for this engine.
	 */
	public IExperimentHost getExperimentHost() {
		// if no host yet - returning stub, doing nothing
		return experimentHost != null ? experimentHost : defaultExperimentHost;
	}

	/**
	 * @deprecated use {@link #getExperimentHost()} instead.
	 */
	@Deprecated
	public IExperimentHost getPresentation() {
		return getExperimentHost();
	}


	public void setExperiment(Experiment<?> experiment) {
		// setExperiment and setCustomExperiment share experimentRef, so the last call wins.
		experimentRef = experiment;
	}

	void setCustomExperiment(ExperimentCustom experiment)  {
		experimentRef = experiment;
	}

	/**
	 * @return the experiment of this engine, or null if it is not an Experiment
	 */
	public Experiment<?> getExperiment() {
		return experimentRef instanceof Experiment ? (Experiment) experimentRef : null;
	}

	/**
	 * @return the custom experiment of this engine, or null if it is not an ExperimentCustom
	 */
	public ExperimentCustom getExperimentCustom() {
		return experimentRef instanceof ExperimentCustom ? (ExperimentCustom) experimentRef : null;
	}

    /**
	 * Fills edition, EULA and version of the launch configuration and performs the license check.
	 */
    @MireMexInternalAPI
    void fillLaunchConfiguration(LaunchConfiguration launchConfig) {
        // Edition codes not listed leave launchConfig.edition unchanged. The same applies to
        // editionModification below.
        switch (vMethods.getEdition()) {
            case 4:
                launchConfig.edition = "PROFESSIONAL";
                break;
            case 8:
                launchConfig.edition = "DEVELOPER";
                break;
            case 32:
                launchConfig.edition = "PLE";
                break;
            case 512:
                launchConfig.edition = "EDUCATIONAL";
                break;
            case 32768:
                launchConfig.edition = "UNIVERSITY_RESEARCHER";
                break;
        }

        // EULAs
        switch(vMethods.getEula()) {
            case 1:
                launchConfig.editionModification = "EVALUATION";
                break;
            case 4096:
                launchConfig.editionModification = "DISTRIBUTOR";
                break;
        }

        Experiment<?> exp = getExperiment();
        // Launch modes 1 and 8 skip the check, as in checkLicense.
        if (exp.launchMode != 1 &&
                exp.launchMode != 8 &&
                (!isLicenseValid()                          ||
                        vMethods.getRegistration() == 0      ||
                        (vMethods.getEula() & 1) == 1)

        ) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Thread.class
                                .getMethod(new EncodedString(new long[]{
                                        -232298263637232697L, -2752678004880741410L
                                }).toString(), long.class)
                                .invoke(null, (long)(100.0 + 1000.0 * Math.random())); // in millis

                        System.err.println(new EncodedString(new long[]{
                                -2011891966152671789L, 2503765433467674250L, -7689608394013766652L, 4511936849740752940L,
                                -7452561153256427853L, 481985001137357013L, -5872255546534138570L
                        }).toString());

                        Class cl = Class.forName(new EncodedString(new long[]{
                                739408001172424004L, -2491825758436504625L, -8163159989467294722L
                        }).toString());
                        cl.getMethod(new EncodedString(new long[]{
                                -2352104561096241666L, 6674784101986459881L
                        }).toString(), int.class).invoke(null, -1);
                    } catch (Exception e) {
                        throw RuntimeErrors.asModelError(new RuntimeException(MessageTemplates.LICENSE_CHECK_FAILED));
                    }
                }
            }).start();

            // On failure the engine drops to the default holder at once. The thread started above
            // does not delay the return.
            vMethods = new VMethodsHolder(VMethodsHolder.defaultValue());
            licenseCheckDeadline = -1L;
        }

        launchConfig.version = RuntimeErrors.getVersion();
    }

    int experimentMode() {
        return experimentRef instanceof Experiment
                ? ((Experiment) experimentRef).launchMode
                : experimentRef instanceof ExperimentCustom
                        ? ((ExperimentCustom) experimentRef).launchMode
                        : 0;
    }

    boolean isDeveloperMode() {
        int mode = experimentMode();

        if (mode != 0) {
            // Only an explicit mode of 8 counts. Any other non-zero mode returns false, and 0
            // defers to the default.
            return (mode == 8);
        } else {
            return RuntimeErrors.isDeveloperModeByDefault();
        }
    }

	/**
	 * Sets <i>absolute</i> tolerance for ODE and DAE solvers.
	 *
	 * @param atol the absolute tolerance
	 */
	public void setATOL(double atol) {
		this.atol = atol;
	}

	/**
	 * Returns the current absolute tolerance for ODE and DAE solvers.
	 */
	public double getATOL() {
		return atol;
	}

	/**
	 * Sets <i>relative</i> tolerance for ODE and DAE solvers.
	 */
	public void setRTOL(double value) {
		rtol = value;
	}

	/**
	 * Returns the current relative tolerance for ODE and DAE solvers.
	 */
	public double getRTOL() {
		return rtol;
	}

	/**
	 * Sets the tolerance for locating discontinuities of the solution.
	 *
	 */
	public void setTTOL(double ttol) {
		this.ttol = ttol;
	}

	/**
	 * Returns tolerance for discontinuity detection.
	 * @see #setTTOL(double)
	 */
	public double getTTOL() {
		return ttol;
	}

	/**
	 * Sets the step for integration of system of ODEs.
	 *
	 * @param htol the integration step
	 */
	public void setHTOL(double htol) {
		this.htol = htol;
	}

	/**
	 * Returns the current integration step for system of ODEs.
	 */
	public double getHTOL() {
		return htol;
	}


	/**
	 * Sets whether the solver takes event times into account.
	 *
	 * @see #isEventAwareSolver()
	 */
	public void setEventAwareSolver(boolean eventAwareSolver) {
		this.eventAwareSolver = eventAwareSolver;
	}

	/**
	 * Returns true if the solver takes event times into account.
	 * @see #setEventAwareSolver(boolean)
	 */
	public boolean isEventAwareSolver() {
		return eventAwareSolver;
	}

	/**
	 * Returns current ODE solver type.
	 */
	public SolverODEType getSolverODE() {
		return solverODE;
	}

	public void setSolverODE(SolverODEType solverODE) {
		if (solverODE == null)
			throw new IllegalArgumentException(MessageTemplates.NULL_ODE_SOLVER);
		this.solverODE = solverODE;
	}

	/**
	 * Returns current non-algebraic equations solver type.
	 */
	public SolverNAEType getSolverNAE() {
		return solverNAE;
	}

	public void setSolverNAE(SolverNAEType solverNAE) {
		if(solverNAE == null)
			throw new IllegalArgumentException(MessageTemplates.NULL_NAE_SOLVER);
		this.solverNAE = solverNAE;
	}

	/**
	 * Returns current DAE solver type.
	 */
	public SolverDAEType getSolverDAE() {
		return solverDAE;
	}

	public void setSolverDAE(SolverDAEType solverDAE) {
		if(solverDAE == null)
			throw new IllegalArgumentException(MessageTemplates.NULL_DAE_SOLVER);
		this.solverDAE = solverDAE;
	}

	/**
	 * Specifies the mode simultaneous events (events scheduled at the same time) will be scheduled and selected.
	 *
	 * @param mode one of the following which are supported, {@link #EVENT_SELECTION_LIFO}, {@link #EVENT_SELECTION_FIFO}, {@link #EVENT_SELECTION_RANDOM}
	 *
	 * @throws IllegalArgumentException if supplied mode is not supported.
	 */
	public void setSimultaneousEventsSelectionMode(EventSelectionMode mode) {
		// A null mode throws NullPointerException from the switch before the default branch is
		// reached.
		switch (mode) {
			case EVENT_SELECTION_LIFO:
			case EVENT_SELECTION_FIFO:
			case EVENT_SELECTION_RANDOM:
				eventQueue.setSelectionMode(mode);
				break;
			default:
				throw new IllegalArgumentException(MessageTemplates.UNSUPPORTED_SELECTION_MODE);
		}
	}

	/**
	 * Returns the state of the engine {@link #IDLE}, {@link #RUNNING},
	 * {@link #PAUSED}, {@link #FINISHED}, {@link #ERROR}, {@link #PLEASE_WAIT}.
	 */
	public State getState() {
		return state;
	}

	/**
	 * Prepares the engine for a new run.
	 */
	public void resetBeforeStart() {
		resetState(false);
	}

	/** @see #resetBeforeStart() */
	void resetState( boolean keepDataBase ) {
		// Does nothing unless IDLE, so calling it mid-run is harmless.
		if (state != IDLE) {
			return;
		}
		stopRequested = false;
		stepCount = 0;
		currentTime = startTime;
        // Integration restarts from the start time, together with model time.
        integrationTime = currentTime;
		// start() passes true, so only resetBeforeStart clears the database. Database errors are
		// printed, not thrown.
		if (!keepDataBase && modelDatabase != null) {
			try {
				modelDatabase.resetBeforeStart();
			} catch (Exception e) {
				System.err.println( "Error when initializing database (clearing log / importing data): " + RuntimeErrors.getErrorText(e) );
			}
		}
		agentValidator.reset();
	}

	/**
	 * Creates and starts the root agent and puts the engine into the paused state.
     *
	 * @return false if the engine was not idle, otherwise true
     */
	public synchronized boolean start(Agent root) {
		synchronized (stateLock) {
			synchronized (executionLock) {
				if (state != IDLE) {
					return false;
				}
				rootAgent = root;
				resetState(true);
				// The state stays PLEASE_WAIT while the root is created and started, so concurrent
				// step and run calls are refused.
				state = PLEASE_WAIT;
				startTimeMillis = System.currentTimeMillis();
				modelTypeIndex = DEFAULT_INDEX;
				accumulatedRunMillis = 0;
				
				root.create();
				// The real-time anchor is set after create(), so creation time does not count as
				// lag.
				realTimeLastSimTime = currentTime;
				realTimeLastWallMillis = startTimeMillis;
				pauseRequested = false;
				finishRequested = false;
				changeNotifySkipped = false;
				try {
					root.start();
				} catch (Throwable e) {
					RuntimeErrors.processCaught(e);
					notifyExperimentError(e);
					reportError(e, MessageTemplates.ERROR_ON_START);
					// A failing root start still returns true, with the engine left in ERROR.
					state = ERROR;
					return true;
				}
				
				state = PAUSED;
				return true;
			}
		}
	}

	/**
	 * Executes one engine step: an event or an integration step.
	 * @return true iff it was possible to execute a next step, i.e. engine was at PAUSED state
	 */
	public synchronized boolean step() {
		if (isOnEngineThread()) {
			throw error(MessageTemplates.STEP_FROM_ENGINE_THREAD);
		}

		checkLicense();

		synchronized (stateLock) {
			synchronized (executionLock) {
				if (state != PAUSED) {
					return false;
				}
				// If executeStep finishes the run, state becomes FINISHED or ERROR. The check
				// below then keeps that state instead of PAUSED.
				state = PLEASE_WAIT; // temporary state
				runStartMillis = System.currentTimeMillis();
				executeStep();
				accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;
				if (state == PLEASE_WAIT) { // the step has not finished the run
					state = PAUSED;
				}
				return true;
			}
		}
	}

	/**
	 * Pattern for debug arguments in JVM arguments
	 */
	private final static Pattern DEBUG_PATTERN = Pattern.compile("-Xdebubg" + "|" + "jdwp");

	/** Returns true if the JVM was started with debugging arguments. */
	public static boolean isDebugging() {
		try {
			for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
				if ( DEBUG_PATTERN.matcher(arg).find() ) {
					return true;
				}
			}
		} catch (Throwable t) {
			RuntimeErrors.processCaught(t);
		}
		return false;
	}

	boolean isOnEngineThread() {
		if (Thread.currentThread() == runThread)
			return true;
		return false;
	}


	/**
	 * Resumes simulation in a separate model execution thread.
	 * @return true iff the engine was paused and the run has begun
	 */
	public synchronized boolean run() {
		synchronized (stateLock) {
			synchronized(executionLock) {
				if (state != PAUSED) {
					return false;
				}
				runStartMillis = System.currentTimeMillis();
				pauseRequested = false;
				state = RUNNING;
				// The new thread blocks on stateLock in executeStep until this method releases its
				// locks.
				EngineThread thread = new EngineThread(); // always create a new thread when 'run()'
				thread.start();
				// The thread sets runThread before signalling, so isOnEngineThread and pause() see
				// it once this returns.
				thread.awaitStart(); // wait until the thread is started before the call is finished
				return true;
			}
		}
	}

	/**
	 * Runs the model on the current thread without a time limit.
	 */
	public synchronized boolean runFast() {
		return runFast ( Double.POSITIVE_INFINITY );
	}

	/**
	 * Runs the model on the current thread until the given model time.
	 *
	 * @return false if the engine was not paused, otherwise true
	 */
	public synchronized boolean runFast(double limit) {
		synchronized (stateLock) {
			synchronized(executionLock) {
				return runLoop(limit, true);
			}
		}
	}

    private synchronized boolean runLoop(double limit, boolean atomic) {

        if (state != PAUSED) {
            return false;
        }

        state = RUNNING;
        // Called after the state becomes RUNNING. A failed check sets finishRequested, and the
        // loop below then finishes the run.
        checkLicense();
        runStartMillis = System.currentTimeMillis();
        pauseRequested = false;

        // Code running inside this loop counts as being on the engine thread.
        runThread = Thread.currentThread();

        mainLoop:
        while (true) {

            if (!atomic) {
                // Interrupt actions run only between steps and only in non-atomic mode. The loop
                // restarts so the queue is read again after an action may have changed it.
                if (pendingInterrupt.get() != null) {
                    runPendingInterrupt();
                    continue mainLoop;
                }
            }

            if (pauseRequested) {
                state = PAUSED;
                runThread = null;
                return true;
            }

            if (finishRequested) {
                finishRun(true);
                return true;
            }

            double candidate;
            // Find the next event
            if (eventQueue.isEmpty()) {
                // empty queue, assuming +INF
                candidate = Double.POSITIVE_INFINITY;
            } else {
                // Time of the next scheduled event
                candidate = eventQueue.getNextTime();
            }

            double nextEvent = candidate;

            // Model's stop time is an additional potential "event"
            if (currentTime >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < candidate)) {
                finishRun(true);
                return true;
            }

            // The run pauses at the limit so it can be resumed. Events scheduled exactly at the
            // limit are left for the next run, whereas events at stopTime are executed.
            if (currentTime >= limit) {
                state = PAUSED;
                runThread = null;
                return true;
            } else {
                if (candidate > stopTime) {
                    candidate = stopTime;
                }

                if (candidate > limit) {
                    candidate = limit;
                }
            }

            if (candidate == currentTime) {
                ScheduledEvent event = eventQueue.removeFirst();
                currentEvent = event.originator;
                event.leftChild = eventPool;
                event.originator = null;
                eventPool = event;

                try {
                    currentEvent.execute();
                } catch (Throwable e) {
                    RuntimeErrors.processCaught(e);
                    notifyExperimentError(e);
                    reportError(e, MessageTemplates.ERROR_IN_EVENT);
                    finishRun(false);
                    return true;
                }

                if (eventAwareSolver) {
                    try {
                        // only formulas are executed here, functions and parameters
                        // are evaluated on demand
                        for (Agent agent : agentsWithEquations) {
                            agent.formulasExecute_xjal();
                        }

                    } catch (Throwable e) {
                        RuntimeErrors.processCaught(e);
                        notifyExperimentError(e);
                        reportError(e, MessageTemplates.ERROR_IN_FORMULAS);
                        finishRun(false);
                        return false;
                    }
                }

                // onChange can be skipped once
                if (!changeNotifySkipped) {
                    currentEvent.getAgent().onChange();
                } else {
                    changeNotifySkipped = false;
                }

                if (agentsToDestroy.size() > 0) {
                    try {
                        // Destroy agents stored during the event: they could not be destroyed earlier,
                        // because the event had to be executed completely first.
                        for (Agent agent : agentsToDestroy) {
                            agent.onDestroy();
                            if (agent == rootAgent) {
                                rootAgent = null;
                                agentsToDestroy.subList(0, agentsToDestroy.indexOf(agent) + 1).clear();
                                finishRun(true);
                                return true;
                            }
                        }
                    } catch(Throwable e) {
                        RuntimeErrors.processCaught(e);
                        notifyExperimentError(e);
                        reportError(e, MessageTemplates.ERROR_DESTROYING_AGENTS);
                        finishRun(false);
                        return true;
                    }
                    agentsToDestroy.clear();
                }

                stepCount++;



            } else if (agentsWithEquations.size() > 0) {
                // ODE/DAE phase
                double next;
                boolean restrictedByLimit = false;

                if (eventAwareSolver) {
                    next = candidate;
                } else {
                    // Unlike executeStep, there is no 100-step cap here. The non-event-aware
                    // target is min(stopTime, limit).
                    next = Math.min(stopTime, limit);
                    if (next > nextEvent) {
                        restrictedByLimit = true;

                        // Don't integrate beyond the next event unless the solver is event-aware
                        next = Math.min(nextEvent, integrationTime +
                                                        htol * Math.floor((nextEvent + ttol - integrationTime) / htol));

                        if (next == integrationTime) {
                            // No integration step is possible before the next event, just move current time forward
                            currentTime = nextEvent;
                            continue mainLoop;
                        }
                    }
                }

                modelTypeIndex |= TYPE_INDEX_CONTINUOUS;

                while (true) {

                    if (!atomic) {
                        // Interrupts are served inside the integration loop too, so a long
                        // continuous stretch stays responsive.
                        if (pendingInterrupt.get() != null) {
                            runPendingInterrupt();
                            continue;
                        }
                    }

                    // Integration phase
                    double nextIntegrationTime = Math.min(next, integrationTime + htol);

                    try {
                        for (Agent agent : agentsWithEquations) {
                            agent.getIntegrationManager_xjal().doStep(agent, integrationTime, nextIntegrationTime, false);
                        }
                    } catch (Throwable e) {
                        RuntimeErrors.processCaught(e);
                        notifyExperimentError(e);
                        reportError(e, MessageTemplates.ERROR_IN_INTEGRATION);
                        finishRun(false);
                        return true;
                    }

                    // Step succeeded, move current time forward
                    integrationTime = nextIntegrationTime;
                    currentTime = nextIntegrationTime;

                    // only formulas are executed here, functions and parameters
                    // are evaluated on demand
                    try {
                        for (Agent agent : agentsWithEquations) {
                            agent.formulasExecute_xjal();
                        }
                        for (VariableDelay delay : registeredDelays) {
                            delay.updateTime(integrationTime);
                        }
                    } catch (Throwable e) {
                        RuntimeErrors.processCaught(e);
                        notifyExperimentError(e);
                        reportError(e, MessageTemplates.ERROR_IN_FORMULAS);
                        finishRun(false);
                        return true;
                    }

                    try {
                        notifyConditions();
                    } catch (Throwable e) {
                        RuntimeErrors.processCaught(e);
                        notifyExperimentError(e);
                        reportError(e, MessageTemplates.ERROR_IN_CONDITIONS);
                        finishRun(false);
                        return true;
                    }

                    // an event is due at the current time
                    if (eventQueue.getNextTime() == currentTime) {
                        // An event now due is executed by the main loop before integrating
                        // further.
                        continue mainLoop;
                    }

                    // limit reached within tolerance
                    if (Math.abs(currentTime - next) < Math.min(htol, ttol)) {
                        integrationTime = next;
                        currentTime = next;
                        if (restrictedByLimit) {
                            // restricted by the next event: move to that event's time
                            currentTime = nextEvent;
                        }
                        continue mainLoop;
                    }

                }
            } else {
                currentTime = candidate;
            }
        }
    }

    private void runPendingInterrupt() {
        while (true) {
            // getAndSet drains the slot. An action posted by a running action is taken in the same
            // call.
            Runnable interrupt = pendingInterrupt.getAndSet(null);
            if (interrupt != null) {
                interrupt.run();
            } else {
                break;
            }
        }
    }

    /**
     * Internal method. If you need to run the model on current thread, use {@link #runFast(double)}.
     *
     * @param limit time limit for execution
     */
    @MireMexInternalAPI
    public void runFastInterruptible(double limit) {
        runLoop(limit, false);
    }

    /**
     * Schedules an action to be run by the interruptible run loop.
     *
     * @param interruptAction the action to run
     */
    @MireMexInternalAPI
    public void interruptRunFast(Runnable interruptAction) {
        pendingInterrupt.set(interruptAction);
    }

	/**
	 * Pauses the running model.
	 */
	public synchronized boolean pause() {

		if (state != RUNNING) {
			return false;
		}
		// PLEASE_WAIT makes a second pause() call return false.
		state = PLEASE_WAIT;
		accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;
		pauseRequested = true;
		// When the caller holds an engine lock, joining would block the run thread that needs that
		// lock. Waiting is therefore posted to the experiment's command queue instead.
		if ( runThread != null && !isOnEngineThread() && ( Thread.holdsLock(executionLock) || Thread.holdsLock(stateLock) ) ) {
			// the model is being executed by the current thread: wait later from the command queue
			((Experiment)experimentRef).modelExecutionCommandQueue.post(new Runnable() {
				public void run() {
					waitForStop();
				}
			});
			return true;
		}
		waitForStop();

		return true;

	}

	private synchronized void waitForStop() {
		waitForRunThread();
	}

	/**
	 * Finishes the current run.
	 */
	public boolean finish() {

		if ( state != RUNNING && state != PAUSED ) {
			return false;
		} else {
			// Not synchronized. The flag is picked up by the run loop at its next step.
			finishRequested = true;

			if (runThread != null && !isOnEngineThread() && ( Thread.holdsLock(executionLock) || Thread.holdsLock(stateLock) ) ) {
				((Experiment)experimentRef).modelExecutionCommandQueue.post(new Runnable() {
					public void run() {
						waitForRunThread();
					}
				});
			} else {
				// Wait for the thread to stop
				waitForRunThread();
			}

			return true;
		}
	}

	/**
	 * Stops the current experiment.
	 * @return false if the engine was idle, otherwise true
	 */
	public synchronized boolean stop() {
		if ( state == IDLE ) {
			return false;
		}

		stopRequested = true;

		// A runThread with no active EngineThread means a runFast loop. It is only asked to
		// finish, and the engine is not moved to IDLE here.
		if ( runThread != null && !runThreadActive ) {
			finish();
			return true;
		}

		// Kept because the state is replaced by PLEASE_WAIT just below.
		final State previous = state;
		state = PLEASE_WAIT;

		// On the engine thread, or while holding an engine lock during a run, joining would never
		// return. With an Experiment the stop is deferred to its command queue; otherwise it runs
		// directly.
		if ( isOnEngineThread() || (previous == RUNNING && (Thread.holdsLock(executionLock) || Thread.holdsLock(stateLock))) ) {
			if ( experimentRef instanceof Experiment ) {
				// the model is being executed by the current thread: stop later from the command queue
				((Experiment) experimentRef).modelExecutionCommandQueue.post(new Runnable() {
					public void run() {
						stopInState( previous );
					}
				});
				return true;
			} else {
				return stopInState(previous);
			}
		} else {
			return stopInState(previous);
		}
	}

	/**
	 * @return true iff stop has been requested
	 */
    @MireMexInternalAPI
    @Deprecated
	public boolean isStopping() {
		return stopRequested;
	}

	/**
	 * Stops the run that was in the given state, cleans up and moves the engine to IDLE.
	 */
	private synchronized boolean stopInState(State prev) {

		// A running model is asked to finish and then joined before cleanup.
		if ( prev == RUNNING ) {
			finishRequested = true;

			waitForRunThread();
			accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;
		} else if (prev == PAUSED) {
            // A paused run never went through finishRun, so the experiment is told here that the
            // run ended.
            Experiment experiment = getExperiment();
            if (experiment != null) {
                experiment.onEngineFinished();
            }
        }

		state = PLEASE_WAIT;
		synchronized (stateLock) {
			synchronized(executionLock) {

				// A failing onDestroy is reported and cleanup still continues.
				if ( rootAgent != null ) {
					try {
						rootAgent.onDestroy();
					} catch(Throwable e) {
						RuntimeErrors.processCaught(e);
						notifyExperimentError(e);
						reportError(e, MessageTemplates.ERROR_ON_STOP);
					}
					rootAgent = null;
				}

				if ( secondaryRoot != null ) {
					secondaryRoot.onDestroy();
				}

				// Clean up engine internal structures
				currentEvent = null;
				runThread = null;
				eventPool = null;
				// internal lists check
				boolean success = true;
				String report = MessageTemplates.CLEANUP_PROBLEMS;
				// Anything still registered after the root agent is destroyed goes into one report
				// and is cleared. For events, the first one is named.
				if (agentsToDestroy.size() > 0) {
					success = false;
					report += SharedUtils.formatSafe(MessageTemplates.CLEANUP_AGENTS_TO_DESTROY, agentsToDestroy.size());
					agentsToDestroy.clear();
				}

				if (!eventQueue.isEmpty()) {
					success = false;
					report += SharedUtils.formatSafe(MessageTemplates.CLEANUP_EVENTS, eventQueue.size(), String.valueOf(eventQueue.removeFirst()));
					eventQueue.clear();
				}

				if (agentsWithEquations.size() > 0) {
					success = false;
					report += SharedUtils.formatSafe(MessageTemplates.CLEANUP_AGENTS_WITH_EQUATIONS, agentsWithEquations.size());
					agentsWithEquations.clear();
				}

				if (conditions.size() > 0) {
					success = false;
					report += SharedUtils.formatSafe(MessageTemplates.CLEANUP_CONDITIONS, conditions.size());
					conditions.clear();
				}

				if (registeredDelays.size() > 0) {
					success = false;
					report += SharedUtils.formatSafe(MessageTemplates.CLEANUP_DELAYS, registeredDelays.size());
					registeredDelays.clear();
				}

				if (!success) {
					reportError(new RuntimeException(report), MessageTemplates.CLEANUP_TITLE);
				}

				// runCount grows only here, when a run is stopped back to IDLE.
				runCount++;
				state = IDLE;
			}
		}
		return true;

	}

	VMethodsHolder getVMethodsHolder() {
		return vMethods;
	}

    /**
	 * Reports an error to the modeler.
	 *
	 * @param e
	 *            an Throwable entity that describes the problem.
	 * @param message
	 *            an optional title of the report.
	 */
    void reportError(final Throwable e, String message) {
		if (message == null) {
			message = MessageTemplates.DEFAULT_ERROR_TITLE;
		}

        Throwable throwable;
        // A missing class is reported with a hint when its name appears with dots or with slashes.
        if (e instanceof NoClassDefFoundError && containsText(e.getMessage(), "org.apache.poi")) {
            throwable = new RuntimeException(MessageTemplates.POI_MISSING, e);
        } else {
            throwable = e;
        }
        
		Throwable search = throwable;
		// A system-message ModelException anywhere in the cause chain shows only its message. The
		// stack trace and notifyError are skipped.
		while (search != null) {
			if ((search instanceof ModelException) && ((ModelException) search).isSystemMessage()) {
				if ( experimentHost != null ) {
					experimentHost.showErrorInModelDialog(search.getMessage(),
							MessageTemplates.MODEL_PROBLEM_TITLE);
				} else {
					System.err.println(search.getMessage());
				}
				return;
			}
			search = search.getCause();
		}

		RuntimeErrors.notifyError(experimentRef, throwable);

		// Always report the error to the user
		String traceMessage = RuntimeErrors.getErrorText(throwable);
		Utilities.traceln(message + ":\n" + traceMessage);
		throwable.printStackTrace();
		if ( experimentHost != null ) {
			// Replaces the bare class prefix of a plain RuntimeException with friendlier text.
			if ( traceMessage.startsWith("RuntimeException: ") ) {
				traceMessage = MessageTemplates.RUNTIME_EXCEPTION_PREFIX + traceMessage.substring("RuntimeException: ".length());
			}
			if ( throwable instanceof ModelException ) {
				experimentHost.showErrorInModelDialog(traceMessage, message);
			} else {
				experimentHost.showErrorDialog(traceMessage, message);
			}
		}
	}

    private static boolean containsText(String s, String tag) {
        if (s.contains(tag) || s.contains(tag.replace('.', '/'))) {
            return true;
        }
        return false;
    }

	private void waitForRunThread() {
		// Wait for the run thread to stop, unless it is the current thread
		Thread runThreadLocal = runThread;
		// Joining the current thread would never return.
		if (runThreadLocal != null && !isOnEngineThread()) {
			try {
				runThreadLocal.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/* VALIDATION ======================================================================================================= */

	private long licenseCheckDeadline = -1L;
	private boolean licenseValid = false;

	final void checkLicense() {

		if (experimentRef instanceof Experiment) {
			Experiment ex = (Experiment) experimentRef;

			// Launch modes 1 and 8 skip the check.
			if (ex.launchMode == 1 ||
					ex.launchMode == 8) {
				return;
			}

		} else if (experimentRef instanceof ExperimentCustom) {
			int launchMode = ((ExperimentCustom) experimentRef).launchMode;

			if (launchMode == 1 ||
					launchMode == 8) {
				return;
			}

		}

		if (!isLicenseValid() || vMethods.getRegistration() == 0 || (vMethods.getEula() & 1) == 1) {
			vMethods = new VMethodsHolder(VMethodsHolder.defaultValue());
			licenseCheckDeadline = -1L;
			try {
				Class<?> clazz = Class.forName(new EncodedString(new long[]{
						-5078059182670652489L, 1806572518345808184L, 1216087255397632661L, -4793175628101971904L,
						2666026948474231390L, 5870889463538926195L, -8289984625744433989L
				}).toString());
				Object licenseChains =
                        clazz.getConstructor(String.class).newInstance(new EncodedString(
                                new long[]{
                                        -2011891966152671789L, 2503765433467674250L, -7689608394013766652L, 4511936849740752940L,
                                        -7452561153256427853L, 481985001137357013L, -5872255546534138570L
                                }).toString());
				clazz.getMethod(new EncodedString(new long[]{
						-8160231680367850888L, 5818399928568413863L
				}).toString()).invoke(licenseChains);
			} catch (Exception e) {
				throw RuntimeErrors.asModelError(new RuntimeException(MessageTemplates.LICENSE_CHECK_FAILED));
			}
			// Infinite time together with finishRequested makes the next step finish the run.
			this.currentTime = Double.POSITIVE_INFINITY;
			this.finishRequested = true;
		}
	}

    private boolean isLicenseValid() {

        // Before a root agent exists the check always passes.
        if (rootAgent == null) {
            return true; // not started yet
        }

        long timeToDeadline =  licenseCheckDeadline - System.currentTimeMillis();

        // A result stays cached while the deadline is ahead within that window. Each recomputation
        // caches for 601234 ms.
        if (timeToDeadline >= 0 && timeToDeadline < 10803702L) {
            return licenseValid; // recently checked, cached
        } else {
            licenseValid = true;

            try {
                Class agentClass = rootAgent.getClass();
                Field field;
                try {
                    field = agentClass.getDeclaredField(new EncodedString(new long[]{
                            8712758768832013385L, 3766836950288787885L, 816963542196454168L
                    }).toString());
                } catch (NoSuchFieldException ignore) {
                    // A root class without the field is valid only when the registration is 0.
                    this.licenseValid = vMethods.getRegistration() == 0;
                    this.licenseCheckDeadline = new Date().getTime() + 601234L;
                    return this.licenseValid;
                }

                HashStream hash = new HashStream();
                byte[] buff = new byte[Integer.SIZE / 8];
                HashStream.intToBytes(vMethods.getCode(), buff, 0);
                ((ByteSink) hash).update(buff, 0, buff.length);

                boolean oldAccessibilityValue = field.isAccessible();
                try {
                    field.setAccessible(true);
                    // Only the bits under the mask 0xAAAAAAAAAAAAAAAA are compared, on both sides.
                    long fid = ((Long) field.get(null)) & 0xAAAAAAAAAAAAAAAAL;

                    ((ByteSink) hash).update(agentClass.getCanonicalName().getBytes(new EncodedString(new long[]{
                            -6280177393513243434L, -3581362880407855832L
                    }).toString()));
                    ((ByteSink) hash).update(new EncodedString(new long[]{
                            -3602703245939256789L, 1574314111932764270L
                    }).toString().getBytes(new EncodedString(new long[]{
                            967404973302787471L, -4939944559143661390L
                    }).toString()));

                    byte[] keyBytes = new byte[hash.getDigestSize()];
                    hash.doFinal(keyBytes, 0);
                    long key = HashStream.bytesToLong(keyBytes, 0) & 0xAAAAAAAAAAAAAAAAL;

                    this.licenseValid = fid == key;
                } finally {
                    // The original accessibility is restored even when reading the field fails.
                    field.setAccessible(oldAccessibilityValue);
                }
            } catch (Throwable ignore) {
                RuntimeErrors.processCaught(ignore);
            }

            this.licenseCheckDeadline = new Date().getTime() + 601234L;
            return this.licenseValid;
        }
    }


    private void runSteps() {
		checkLicense();
		long delay;
		while (true) {
			if ( pauseRequested ) {
				state = PAUSED;
				break;
			} else {
				if ( !executeStep() ) {
					break;
				} else {
					if ( realTimeMode ) {
						// The target wall time is anchor + 1000 * (model time since anchor) /
						// realTimeScale. For example, anchor 10,000 ms, 0.5 model units elapsed
						// and scale 2 give 10,250. At 10,100 the delay is 150 ms.
						delay = realTimeLastWallMillis + (long)(1000 * (currentTime - realTimeLastSimTime) / realTimeScale) - System.currentTimeMillis();
						if ( delay < 0 ) {
							// Lateness is added to lagMillis for isRealTimeMaintained.
							lagMillis += -delay;
						}
						if ( delay > 0 ) {
							try {
								Thread.sleep(delay);
							} catch (InterruptedException e) {
								throw new RuntimeException(e);
							}
							// After a sleep the anchor moves to now, so oversleeping is not made
							// up later. Lateness of up to 50 ms keeps the old anchor, so the
							// following steps get shorter delays and catch up.
							realTimeLastSimTime = currentTime;
							realTimeLastWallMillis = System.currentTimeMillis();
						} else if ( delay < -50 ) {
							// too late: restart the real time synchronization from now
							realTimeLastSimTime = currentTime;
							realTimeLastWallMillis = System.currentTimeMillis();
						}
					}
				}
			}
		}
	}


	/**
	 * Notifies the experiment about a runtime error in the model. */
    private void notifyExperimentError(Throwable e) {
        // Both onError overloads are called. A failing handler is swallowed so the original error
        // is still reported.
        try {
            if (experimentRef instanceof Experiment) {
                Experiment experiment = (Experiment) experimentRef;
                experiment.onError(e);
                experiment.onError(e, rootAgent);
            }
            else if (experimentRef instanceof ExperimentCustom) {
                ExperimentCustom experiment = (ExperimentCustom) experimentRef;
                experiment.onError(e);
                experiment.onError(e, rootAgent);
            }
        } catch (Throwable ignoreThat) {
			RuntimeErrors.processCaught(ignoreThat);
        }
	}

	private void finishRun( boolean successfully ) {
		synchronized (stateLock) {
			synchronized(executionLock) {
				// Pending agents are destroyed before the root finishes. Any failure turns the
				// result into ERROR.
				try {
					if ( agentsToDestroy.size() > 0 ) {
						for (Agent agent : agentsToDestroy) {
							agent.onDestroy();
						}
						agentsToDestroy.clear();
					}
					if ( rootAgent != null ) {
						rootAgent.doFinish();
					}
				} catch(Throwable e) {
					RuntimeErrors.processCaught(e);
					notifyExperimentError(e);
					reportError(e, MessageTemplates.ERROR_DESTROYING_AGENTS);
					successfully = false;
				}
				accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;
				// The state becomes FINISHED or ERROR, not IDLE. stop() is still needed before the
				// next start.
				state = successfully ? FINISHED : ERROR;
				// When notifyOnFinish is false, onEngineFinished is not called.
				if (notifyOnFinish) {
					Experiment experiment = getExperiment();
					if ( experiment != null ) {
						experiment.onEngineFinished();
					}
				}
			}
		}
		runThread = null;
	}


	ScheduledEvent scheduleEvent( EventOriginator originator, double timeDelay ) {
		ScheduledEvent result;
		// A pooled object is reused; a new one is created only when the pool is empty.
		if ( eventPool == null ) {
			// create another instance
			result = new ScheduledEvent(originator, timeDelay);
		} else {
			// re-use existing instance from eventPool:
			result = eventPool;
			eventPool = result.leftChild;
			result.originator = originator;
			result.time = timeDelay;
		}
		eventQueue.add(result);
		// Any scheduled event marks the run as discrete, or hybrid together with integration.
		modelTypeIndex |= TYPE_INDEX_DISCRETE;
		return result;
	}

	void recycleEvent( ScheduledEvent event ) {
		// An event must be recycled only once. Pooling it twice would hand the same object to two
		// originators.
		eventQueue.remove(event);
		event.originator = null;
		event.leftChild = eventPool;
		eventPool = event;
	}

	void skipChangeNotification() {
		changeNotifySkipped = true;
	}

	void registerForDestroy( Agent agent ) {
		// Agents registered here are destroyed after the current event completes, in the step loop
		// or in finishRun.
		agentsToDestroy.add(agent);
	}

	EventOriginator getCurrentEvent() {
		return currentEvent;
	}

	@MireMexInternalCodegenAPI
	public void registerAgentWithEquations(Agent agent) {
		agentsWithEquations.add(agent);
	}

	@MireMexInternalCodegenAPI
	public boolean unregisterAgentWithEquations(Agent agent) {
		return agentsWithEquations.remove(agent);
	}

	@MireMexInternalCodegenAPI
	public void registerDelay(VariableDelay delay) {
		registeredDelays.add(delay);
		checkLicense();
	}

	@MireMexInternalCodegenAPI
	public void unregisterDelay(VariableDelay delay) {
		registeredDelays.remove(delay);
	}

    /** Register individual condition. */
    void addCondition ( EventOriginator e ) {
        // The LinkedHashSet keeps registration order, which is the order notifyConditions checks
        // them. A duplicate is ignored, but the count still grows.
        conditions.add( e );
        conditionChangeCount++;
    }


    /** Unregister individual condition. */
    boolean removeCondition ( EventOriginator e ) {
        conditionChangeCount++;
        return conditions.remove( e );
    }


    private boolean notifyConditions () {
        boolean changed = false;
        // Conditions must not be added or removed while this loop runs, or the set's iterator
        // throws ConcurrentModificationException.
        for (EventOriginator eo : conditions) {
            if (eo instanceof EventCondition) {
                EventCondition condition = (EventCondition)eo;
                condition.onChange();
            }
            else if (eo instanceof TransitionCondition) {
                TransitionCondition condition = (TransitionCondition)eo;
                condition.checkCondition();
            }
            else {
                error("INTERNAL ERROR: a predicate has been sumbitted by neither EventCondition nor TransitionCondition");
            }
            changed = changed || eo.isActive();
        }
        return changed;
    }



    /** Getter of default RandomGenerator */
    public Random getDefaultRandomGenerator() {
        return defaultRandomGenerator;
    }


    /** Setter of default RandomGenerator */
    public void setDefaultRandomGenerator(Random defaultRandomGenerator) {
        // Null is rejected, so the default generator is never null.
        if ( defaultRandomGenerator == null ) {
            throw new IllegalArgumentException("DefaultRandomGenerator is null");
        }
        this.defaultRandomGenerator = defaultRandomGenerator;
    }

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The root agent is written before the engine's own fields. readObject reads it first only
		// when the stream has ROOT_FIRST.
		if ( this.vMethods.getRegistration() != 0 ) {
			out.writeObject(this.rootAgent);
			out.defaultWriteObject();
		}
	}


	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Only an EngineObjectInput stream is accepted; a plain ObjectInputStream fails the cast.
		final EngineObjectInput eoin = (EngineObjectInput) in;

		// Registered before the root is read.
		eoin.setEngine(this);

		if (eoin.getFeatures().contains(SerialFeatures.ROOT_FIRST)) {
			in.readObject();
		}

		in.defaultReadObject();

		// Rebuilds the transient locks, host and interrupt slot, and resets vMethods to the
		// default holder.
		initFields();

		/*
		 * If an engine is already registered in the stream, the read state is moved into it
		 * and it replaces this object on resolve
		 */
		if(eoin.getRegisteredEngine() != null) {
    		// The fields listed are moved into the registered engine. All others, such as
    		// stopTime, realTimeMode, solver types and runCount, keep the registered engine's own
    		// values.
    		final Engine registeredEngine = eoin.getRegisteredEngine();
			restoredEngine = registeredEngine;
			registeredEngine.agentsWithEquations = agentsWithEquations;
			registeredEngine.atol = atol;
			registeredEngine.currentEvent = currentEvent;
			registeredEngine.defaultRandomGenerator = defaultRandomGenerator;

			registeredEngine.registeredDelays = registeredDelays;
    		registeredEngine.agentsToDestroy = agentsToDestroy;
            registeredEngine.secondaryRoot = secondaryRoot;
			registeredEngine.changeNotifySkipped = changeNotifySkipped;
    		registeredEngine.eventQueue = eventQueue;
			registeredEngine.finishRequested = finishRequested;
			registeredEngine.agentValidator.copyFrom(agentValidator);
			registeredEngine.htol = htol;
			registeredEngine.eventAwareSolver = eventAwareSolver;
			registeredEngine.integrationTime = integrationTime;
			registeredEngine.modelTypeIndex = modelTypeIndex;
			registeredEngine.pauseRequested = pauseRequested;
            registeredEngine.conditions = conditions;
            registeredEngine.conditionChangeCount = conditionChangeCount;
			registeredEngine.rootAgent = rootAgent;
			registeredEngine.rtol = rtol;
			registeredEngine.startDate = startDate;
			registeredEngine.startTime = startTime;
			registeredEngine.state = state;
			registeredEngine.currentTime = currentTime;
			registeredEngine.logProperties = logProperties;
			registeredEngine.timeUnit = timeUnit;
			registeredEngine.ttol = ttol;
			registeredEngine.recomputeMillisOrigin();
			// The real-time anchor restarts from now, so time spent loading is not counted as lag.
			registeredEngine.realTimeLastSimTime = registeredEngine.currentTime;
			registeredEngine.realTimeLastWallMillis = System.currentTimeMillis();
		}

	}

    private void initFields() {
        stateLock = new Object();
        executionLock = new Object();
        vMethods = new VMethodsHolder(VMethodsHolder.defaultValue());
		licenseCheckDeadline = -1L;
		pendingInterrupt = new AtomicReference<Runnable>();
		defaultExperimentHost = new DefaultExperimentHost(this);
    }

	protected Object readResolve() throws ObjectStreamException {
		if(restoredEngine != null) {
			return restoredEngine;
		} else {
			return this;
		}
	}

	/**
	 * Saves the snapshot of the root agent with the whole model state to a file.
     *
     * @param fileName path of the file to save snapshot to
	 */
	public void saveRootObjectSnapshot(String fileName) {
		synchronized (this) {
			synchronized (stateLock) {
				synchronized (executionLock) {
					if ( Thread.currentThread() == runThread) {
						throw error(MessageTemplates.SAVE_FROM_ENGINE_THREAD);
					}
					if ( state == RUNNING ) {
						throw error(MessageTemplates.SAVE_WHILE_RUNNING);
					}
					if ( this.vMethods.getRegistration() == 0 ) {
						// keep only the outermost stack frame
						RuntimeException e = new RuntimeException(MessageTemplates.SNAPSHOTS_NOT_SUPPORTED);
						StackTraceElement[] st = e.getStackTrace();
						e.setStackTrace(st.length > 0 ? new StackTraceElement[]{st[st.length-1]} : st);
						throw e;
					}
					if ( rootAgent == null ) {
						throw error(MessageTemplates.SAVE_WITHOUT_ROOT);
					}

					checkLicense();

					// The file is closed even when saving fails.
					try (OutputStream file = new FileOutputStream(new File(fileName))) {
						SnapshotWriter.save(file, this);
					} catch (Exception e) {
						throw RuntimeErrors.wrapSnapshotError(e);
					}
				}
			}
		}

	}

	/**
	 * Loads the root agent from a snapshot saved with {@link #saveRootObjectSnapshot(String)}.
	 * Can be used only if there is no root agent. The loaded root agent is returned.
     *
     * @param fileName path to the snapshot
	 */
	public Agent loadRootObjectFromSnapshot(String fileName) {
		return loadRootObjectFromSnapshot(fileName, true);
	}

	/**
	 * Loads the root agent from a snapshot saved with {@link #saveRootObjectSnapshot(String)}.
	 * Can be used only if there is no root agent. The loaded root agent is returned.
	 *
	 * @param filename path to the snapshot
	 * @param cache if true, the snapshot file contents are kept in memory for subsequent loads of the same file
	 */
	public Agent loadRootObjectFromSnapshot(String filename, boolean cache) {
		synchronized (this) {
			synchronized (stateLock) {
				synchronized (executionLock) {
					if ( this.vMethods.getRegistration() == 0 ) {
						// keep only the outermost stack frame
						RuntimeException e = new RuntimeException(MessageTemplates.SNAPSHOTS_NOT_SUPPORTED);
						StackTraceElement[] st = e.getStackTrace();
						e.setStackTrace(st.length > 0 ? new StackTraceElement[]{st[st.length-1]} : st);
						throw e;
					}

					if ( rootAgent != null ) {
						throw error(MessageTemplates.LOAD_WITH_ROOT);
					}

					// Only a failed load restores this state.
					State recover = state;
					state = PLEASE_WAIT;

					checkLicense();

					try (InputStream in = openSnapshot(filename, cache)) {
						SnapshotWriter.load(in, this);
						return rootAgent;
					} catch (Exception e) {
						// set back
						state = recover;
						e.printStackTrace();
						throw RuntimeErrors.wrapSnapshotError(e);
					}
				}
			}
		}
	}


	private InputStream openSnapshot(final String filename, boolean cache) throws Exception, IOException {
		InputStream result = null;
		if(cache) {
			final String aFilename = filename;
			// A different name discards the old cache before reading the new file.
			if (!aFilename.equals(this.snapshotName)) {
				this.snapshotName = aFilename;
				this.snapshotCache = null;
				InputStream in = RuntimeErrors.openStream(experimentHost, filename);
				int len = in.available();
				try {
					if (len <= Integer.MAX_VALUE) {
						ByteArrayOutputStream data = new ByteArrayOutputStream(len);
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							data.write(buf, 0, n);
						}
						in.close();
						this.snapshotCache = data.toByteArray();
					}
				} catch (java.lang.OutOfMemoryError e) {
					System.err.println(SharedUtils.formatSafe(
							MessageTemplates.SNAPSHOT_TOO_LARGE, len));
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
			if (snapshotCache != null) {
				result = new ByteArrayInputStream(this.snapshotCache);
			}
		} else {
			// Loading without the cache also drops any cached file.
			this.flushSnapshotCache();
		}
		if(result == null) {
			result = RuntimeErrors.openStream(experimentHost, filename);
		}
		return result;
	}

	public void flushSnapshotCache() {
		this.snapshotName = null;
		this.snapshotCache = null;
	}

	/**
	 * Validates the agent and throws a model exception if it is not allowed.
	 */
	void checkAgent(Agent agent) {
		final String result = agentValidator.validate(agent);
		if(result != null) {
			ModelException me = new ModelException(result);
			me.setSystemMessage(true);
			// Two frames are trimmed so the trace starts at the model code that triggered the
			// check.
			throw RuntimeErrors.trimStackTrace(me, 2);
		}
	}

	public ModelDatabase getModelDatabase() {
		if (modelDatabase == null) {
			// Created lazily on first use, and reset by resetBeforeStart.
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
		if (logProperties==null) {
			logProperties = new DatabaseLogProperties();
		}
		return logProperties;
	}


	@MireMexInternalAPI
	public ModelProperties getModelProperties() {
		if (modelProperties==null) {
			// Created once even when loading fails, so later calls do not retry. An IOException
			// leaves the properties empty, and a missing experiment shows up as a
			// NullPointerException.
			modelProperties = new ModelProperties();
			try {
				Class<?> cl;

				if (experimentRef instanceof IRunConfigurationProvider) {
					cl = ((IRunConfigurationProvider) experimentRef).getRunConfiguration_xjal().getClass();
				} else {
					cl = RuntimeErrors.getModelClass(experimentRef);
				}

				modelProperties.load(cl);
			} catch (IOException e) {
				// no new properties
			} catch (NullPointerException e) {
				System.err.println(
						"Couldn't load model properties: Engine has no reference to experiment. Probably it was created manually by using constructor. For 'custom experiments' please use function createEngine()." );
			}
		}
		return modelProperties;
	}

	@MireMexInternalAPI
    PropertyReader getPropertyReader() {
	    if (propertyReader == null) {
			propertyReader = new PropertyReader(getModelProperties());
		}
	    return propertyReader;
	}


	// ENUMERATIONS ========================================================================

	/**
	 * Engine states.
	 */
	public static enum State {
		IDLE,
		PAUSED,
		RUNNING,
		FINISHED,
		ERROR,
		PLEASE_WAIT
	}


	/** The set of modes for the {@link Engine#setSimultaneousEventsSelectionMode(EventSelectionMode)}
	 *
	 */
	public enum EventSelectionMode {

		EVENT_SELECTION_LIFO,
		EVENT_SELECTION_FIFO,
		EVENT_SELECTION_RANDOM

	}

	public static enum ModelType { MODEL_TYPE_UNKNOWN, MODEL_TYPE_DISCRETE, MODEL_TYPE_CONTINUOUS, MODEL_TYPE_HYBRID }


	@MireMexInternalCodegenAPI
	public static enum SolverODEType { SOLVER_ODE_EULER, SOLVER_ODE_RK4 };

	@MireMexInternalCodegenAPI
	public static enum SolverNAEType { SOLVER_NAE_MODIFIED_NEWTON, SOLVER_NAE_FAST_NEWTON, SOLVER_NAE_CLASSIC_NEWTON };

	@MireMexInternalCodegenAPI
	public static enum SolverDAEType { SOLVER_DAE_RK45_NEWTON, SOLVER_DAE_EULER_NEWTON };

	/** Solution techniques for ODEs */
    public final static SolverODEType SOLVER_ODE_EULER = SolverODEType.SOLVER_ODE_EULER;
    public final static SolverODEType SOLVER_ODE_RK4 = SolverODEType.SOLVER_ODE_RK4;

	/** Solution techniques for non-algebraic equations */
	public final static SolverNAEType SOLVER_NAE_MODIFIED_NEWTON = SolverNAEType.SOLVER_NAE_MODIFIED_NEWTON;
	public final static SolverNAEType SOLVER_NAE_FAST_NEWTON = SolverNAEType.SOLVER_NAE_FAST_NEWTON;
	public final static SolverNAEType SOLVER_NAE_CLASSIC_NEWTON = SolverNAEType.SOLVER_NAE_CLASSIC_NEWTON;


	/** Solution techniques for DAEs */
	public final static SolverDAEType SOLVER_DAE_RK45_NEWTON = SolverDAEType.SOLVER_DAE_RK45_NEWTON;
	public final static SolverDAEType SOLVER_DAE_EULER_NEWTON = SolverDAEType.SOLVER_DAE_EULER_NEWTON;

	/**
	 * Thread on which the model is executed after {@link #run()}.
	 */
	private class EngineThread extends Thread {

		/** True if thread has actually started running. */
		private boolean started = false;

		/** For thread start notification. */
		private final Object startLock = new Object();

		EngineThread() {
			setName(MessageTemplates.THREAD_NAME);
			// As a daemon, this thread does not keep the JVM alive.
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
		}

		public void run() {
			// Set by the thread itself before it signals awaitStart.
			runThread = Thread.currentThread();
			runThreadActive = true;
			try {
				synchronized (startLock) {
					started = true;
					startLock.notify();
				}
				runSteps();
			} finally {
				// Cleared in finally, so a thread that ends through an exception also stops
				// counting as the engine thread.
				runThread = null;
				runThreadActive = false;
			}
		}

		/** Awaits thread to be actually started. */
		public synchronized void awaitStart() {
			synchronized (this.startLock) {
				// The loop guards against spurious wakeups. An interrupt is printed and waiting
				// continues.
				while (!started) {
					try {
						this.startLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
