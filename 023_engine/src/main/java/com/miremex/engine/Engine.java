package com.miremex.engine;

import com.miremex.engine.database.DatabaseLogProperties;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.engine.internal.BlockHasher;
import com.miremex.engine.internal.CallLimitHook;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.ExecutionHook;
import com.miremex.engine.internal.Sha1Digest;
import com.miremex.engine.internal.SnapshotVersion;
import com.miremex.engine.internal.StateInputStream;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.RuntimeOptions;
import com.miremex.engine.internal.VMethodsState;
import com.miremex.engine.internal.reflection.MethodInvoker;
import com.miremex.engine.presentation.Presentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The {@code Engine} class represents a simulation engine that handles the execution of the model
 * and is responsible for managing essential simulation aspects such as:
 *
 * <ul>
 *   <li>Managing the event set and executing events
 *   <li>Allocation of random number generators
 * </ul>
 */
public final class Engine implements Serializable {
  private static final long serialVersionUID = -157347758428603836L;

  /** The engine's version: the implementation version of its package (from the jar's manifest), empty when not packaged. */
  public static String getVersion() {
    String version = Engine.class.getPackage().getImplementationVersion();
    return version != null ? version : "";
  }

  /** Maximum model time step in real-time mode, multiplied by the real-time scale. */
  private static final double REAL_TIME_STEP_FRACTION = 0.05;

  private static final int TYPE_INDEX_UNKNOWN = 0;

  private static final int TYPE_INDEX_DISCRETE = 1;

  private static final int TYPE_INDEX_CONTINUOUS = 2;

  private static final int TYPE_INDEX_HYBRID = 3;

  private static final ModelType[] MODEL_TYPE_BY_INDEX = new ModelType[4];

  public static final ModelType MODEL_TYPE_UNKNOWN;

  public static final ModelType MODEL_TYPE_DISCRETE;

  public static final ModelType MODEL_TYPE_CONTINUOUS;

  public static final ModelType MODEL_TYPE_HYBRID;

  public static final EventSelectionMode EVENT_SELECTION_LIFO;

  public static final EventSelectionMode EVENT_SELECTION_FIFO;

  /** Use {@link #EVENT_SELECTION_LIFO} instead. */
  @Deprecated public static final EventSelectionMode EVENT_SELECTION_DETERMINISTIC;

  public static final EventSelectionMode EVENT_SELECTION_RANDOM;

  private static final int RESERVED_CODE_0 = 0;

  private static final int RESERVED_CODE_1415 = 1415;

  private static final int RESERVED_CODE_9265 = 9265;

  private static final int RESERVED_CODE_3589 = 3589;

  private static final int RESERVED_CODE_7932 = 7932;

  private static final int RESERVED_CODE_3846 = 3846;

  public static final State IDLE;

  public static final State PAUSED;

  public static final State RUNNING;

  public static final State FINISHED;

  public static final State ERROR;

  public static final State PLEASE_WAIT;

  private static final Pattern DEBUGGER_ARG_PATTERN;

  /**
   * Determines the time when the next check against the last passed v-methods is required. Setting
   * it to -1 makes sure that the next check is always required.
   */
  private long vmCheckExpiry = -1;

  /** The result of the last check against the v-methods. */
  private boolean vmCheckPassed = false;

  boolean notifyExperimentOnFinish = true;

  /** Current v-methods flags. */
  private transient VMethodsState vMethods;

  private ExecutionHook methodChecker = new ExecutionHook();

  //////// REAL TIME CONTROL ////////

  private boolean realTimeMode = false;

  private double realTimeScale = 1;

  private transient volatile long lateMillis = 0;

  private transient long lastRealTimeCheck = 0;

  ///////////////////////////////////

  private double startTime = 0;

  private double stopTime = Double.POSITIVE_INFINITY;
  /** Model time at which a run started by the user pauses (run for / run until). */
  private double pauseTime = Double.POSITIVE_INFINITY;

  private Date startDate = new Date();

  private boolean calendarDateUsed = false;

  private Date timeOrigin = new Date();

  private TimeUnits timeUnit = TimeUnits.SECOND;

  private LengthUnits lengthUnit = LengthUnits.METER;

  private double absoluteTolerance = 1e-6;

  private double relativeTolerance = 1e-6;

  private double timeTolerance = 1e-3;

  private double stepTolerance = 1e-2;

  /** Euler ODE solver. See {@link #setSolverODE(SolverODEType)}. */
  public static final SolverODEType SOLVER_ODE_EULER;

  /** Runge-Kutta ODE solver. See {@link #setSolverODE(SolverODEType)}. */
  public static final SolverODEType SOLVER_ODE_RK4;

  /** Modified-Newton NAE solver for nonlinear algebraic equations. */
  public static final SolverNAEType SOLVER_NAE_MODIFIED_NEWTON;

  /**
   * Fast-Newton NAE solver for nonlinear algebraic equations. See {@link #setSolverNAE(SolverNAEType)}.
   */
  public static final SolverNAEType SOLVER_NAE_FAST_NEWTON;

  /**
   * Classic-Newton NAE solver for nonlinear algebraic equations. See {@link #setSolverNAE(SolverNAEType)}.
   */
  public static final SolverNAEType SOLVER_NAE_CLASSIC_NEWTON;

  /** RK45-Newton DAE solver. See {@link #setSolverDAE(SolverDAEType)}. */
  public static final SolverDAEType SOLVER_DAE_RK45_NEWTON;

  /** Euler-Newton DAE solver. See {@link #setSolverDAE(SolverDAEType)}. */
  public static final SolverDAEType SOLVER_DAE_EULER_NEWTON;

  private SolverODEType odeSolver = SOLVER_ODE_EULER;

  private SolverNAEType naeSolver = SOLVER_NAE_MODIFIED_NEWTON;

  private SolverDAEType daeSolver = SOLVER_DAE_RK45_NEWTON;

  private InspectionWindowColorTheme inspectionWindowColorTheme = InspectionWindowColorTheme.DEFAULT;

  private State state = IDLE;

  /** Runner thread instance */
  private transient Thread runnerThread;

  /** Set while the background runner thread is executing */
  private transient boolean inRunnerThread;

  private boolean pauseRequested;

  private boolean finishRequested;

  private boolean skipChangeNotification;

  private transient Object experiment;

  private Agent rootAgent;

  private transient Presentation presentation;

  private volatile int runCount = 0;

  private volatile long stepCount;

  /** Bit mask of {@link #TYPE_INDEX_DISCRETE} and {@link #TYPE_INDEX_CONTINUOUS}. */
  private int modelTypeIndex;

  private long startTimeMillis;

  private long runStartMillis;

  private long runTimeMillis;

  private double currentTime;

  private double realTimeBaseTime;

  private long realTimeBaseMillis;

  private transient ModelDatabase modelDatabase;

  private transient ModelProperties modelProperties;

  private DatabaseLogProperties databaseLogProperties;

  private EventOriginator currentEventOriginator;

  EventQueue eventQueue = new EventQueue(this);

  private transient ScheduledEvent freeEventNode;

  UserRequestEvent modelSupervisor = null;

  private ArrayList<Agent> agentsToDestroy = new ArrayList<>();

  private ArrayList<Agent> agentsWithEquations = new ArrayList<>();

  private ArrayList<VariableDelay> variableDelays = new ArrayList<>();

  Set<EventOriginator> conditionOriginators = new LinkedHashSet<>();

  private Random defaultRandom = new Random();

  @MireMexInternalAPI transient Object stateLock;

  @MireMexInternalAPI transient Object executionLock;

  // Path of the cached snapshot
  private transient String snapshotPath;
  // Holds snapshot for loadRootObjectFromSnapshot(String, boolean).
  private transient byte[] snapshotBytes;

  private transient Engine deserializedEngine;

  static {
    MODEL_TYPE_BY_INDEX[TYPE_INDEX_UNKNOWN] = ModelType.MODEL_TYPE_UNKNOWN;
    MODEL_TYPE_BY_INDEX[TYPE_INDEX_DISCRETE] = ModelType.MODEL_TYPE_DISCRETE;
    MODEL_TYPE_BY_INDEX[TYPE_INDEX_CONTINUOUS] = ModelType.MODEL_TYPE_CONTINUOUS;
    MODEL_TYPE_BY_INDEX[TYPE_INDEX_HYBRID] = ModelType.MODEL_TYPE_HYBRID;
    MODEL_TYPE_UNKNOWN = ModelType.MODEL_TYPE_UNKNOWN;
    MODEL_TYPE_DISCRETE = ModelType.MODEL_TYPE_DISCRETE;
    MODEL_TYPE_CONTINUOUS = ModelType.MODEL_TYPE_CONTINUOUS;
    MODEL_TYPE_HYBRID = ModelType.MODEL_TYPE_HYBRID;
    EVENT_SELECTION_LIFO = EventSelectionMode.EVENT_SELECTION_LIFO;
    EVENT_SELECTION_FIFO = EventSelectionMode.EVENT_SELECTION_FIFO;
    EVENT_SELECTION_DETERMINISTIC = EVENT_SELECTION_LIFO;
    EVENT_SELECTION_RANDOM = EventSelectionMode.EVENT_SELECTION_RANDOM;
    IDLE = State.IDLE;
    PAUSED = State.PAUSED;
    RUNNING = State.RUNNING;
    FINISHED = State.FINISHED;
    ERROR = State.ERROR;
    PLEASE_WAIT = State.PLEASE_WAIT;
    DEBUGGER_ARG_PATTERN = Pattern.compile("-Xdebubg|jdwp");
    SOLVER_ODE_EULER = SolverODEType.SOLVER_ODE_EULER;
    SOLVER_ODE_RK4 = SolverODEType.SOLVER_ODE_RK4;
    SOLVER_NAE_MODIFIED_NEWTON = SolverNAEType.SOLVER_NAE_MODIFIED_NEWTON;
    SOLVER_NAE_FAST_NEWTON = SolverNAEType.SOLVER_NAE_FAST_NEWTON;
    SOLVER_NAE_CLASSIC_NEWTON = SolverNAEType.SOLVER_NAE_CLASSIC_NEWTON;
    SOLVER_DAE_RK45_NEWTON = SolverDAEType.SOLVER_DAE_RK45_NEWTON;
    SOLVER_DAE_EULER_NEWTON = SolverDAEType.SOLVER_DAE_EULER_NEWTON;
  }

  /** Indicates state of a running model executed inside Engine. */
  public enum State {
    IDLE,
    PAUSED,
    RUNNING,
    FINISHED,
    ERROR,
    PLEASE_WAIT
  }

  /** Order, in which simultaneous events are selected. */
  public enum EventSelectionMode {
    EVENT_SELECTION_LIFO,
    EVENT_SELECTION_FIFO,
    EVENT_SELECTION_RANDOM
  }

  /** Kind of model the engine has run. */
  public enum ModelType {
    /** Unknown type (no events or equations yet). */
    MODEL_TYPE_UNKNOWN,
    /** Discrete event based objects. */
    MODEL_TYPE_DISCRETE,
    /** Continuous objects with time dependencies. */
    MODEL_TYPE_CONTINUOUS,
    /** Model with both discrete and continuous objects. */
    MODEL_TYPE_HYBRID
  }

  /** Controls which solver calculates continuous models. */
  @MireMexInternalCodegenAPI
  public enum SolverODEType {
    SOLVER_ODE_EULER,
    SOLVER_ODE_RK4
  }

  /** Controls which solver calculates nonlinear algebraic equations in continuous models. */
  @MireMexInternalCodegenAPI
  public enum SolverNAEType {
    SOLVER_NAE_MODIFIED_NEWTON,
    SOLVER_NAE_FAST_NEWTON,
    SOLVER_NAE_CLASSIC_NEWTON
  }

  /**
   * Controls which algorithms solve differential-algebraic equations in hybrid / continuous
   * models.
   */
  @MireMexInternalCodegenAPI
  public enum SolverDAEType {
    SOLVER_DAE_RK45_NEWTON,
    SOLVER_DAE_EULER_NEWTON
  }

  /** Colour theme of the model's inspection windows, in the order of the model's setting. */
  @MireMexInternalCodegenAPI
  public enum InspectionWindowColorTheme {
    DEFAULT, MONOCHROME, DARK, LIGHT, CLOUD, WARM, MIREMEX, GREEN
  }

  //******************************************************************************
  //
  //    Constructors
  //
  //******************************************************************************

  public Engine() {
    initTransients();
    snapshotPath = null;
    snapshotBytes = null;
    defaultRandom.setSeed(0);
    updateTimeOrigin();
  }

  /** Returns agent constructed as a root for this engine. */
  public Agent getRoot() {
    return rootAgent;
  }

  /** Creates an internal error with the given message. */
  public RuntimeException error(String message) {
    return EngineUtils.runtimeError(message);
  }

  /** Creates an error in the model with the given message. */
  public RuntimeException errorInModel(String message) {
    return EngineUtils.modelError(message);
  }

  /**
   * Throws an internal error caused by the given throwable.
   *
   * @param cause Reason.
   * @param message Better readable error message which helps user to see what to do now.
   */
  public RuntimeException error(Throwable cause, String message) {
    throw EngineUtils.runtimeError(cause, message);
  }

  /**
   * Throws an error in the model caused by the given throwable.
   *
   * @param cause Reason.
   * @param message Better readable error message which helps user to see what to do now.
   */
  public RuntimeException errorInModel(Throwable cause, String message) {
    throw EngineUtils.modelError(cause, message);
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double time() {
    return currentTime;
  }

  /** Deprecated use time() method */
  @Deprecated
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTime() {
    return time();
  }

  /** Get time of the next event. */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getNextEventTime() {
    return eventQueue.peekTime();
  }

  /** Returns time of the next step or -infinity if there are no more steps. */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getNextStepTime() {
    double now = currentTime;
    if (finishRequested) {
      return Double.NEGATIVE_INFINITY;
    }
    synchronized (stateLock) {
      double nextEventTime;
      if (eventQueue.isEmpty())
      {
        nextEventTime = Double.POSITIVE_INFINITY;
      } else {
        nextEventTime = eventQueue.peekTime();
      }
      if (now >= stopTime &&
              (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime)) {
        return Double.NEGATIVE_INFINITY;
      }
      if (nextEventTime > stopTime) {
        nextEventTime = stopTime;
      }
      if (nextEventTime == now) {
        return nextEventTime;
      }
      if (agentsWithEquations.size() > 0) {
        double nextStepTimes;
        if (realTimeMode) {
          nextStepTimes = Math.min(nextEventTime, now + REAL_TIME_STEP_FRACTION * realTimeScale);
        } else {
          nextStepTimes = Math.min(nextEventTime, now + 100 * stepTolerance);
        }
        return nextStepTimes;
      } else {
        double targetTime;
        if (realTimeMode) {
          targetTime = Math.min(nextEventTime, now + REAL_TIME_STEP_FRACTION * realTimeScale);
        } else {
          targetTime = nextEventTime; // just jump to the next event
        }
        return targetTime < Double.POSITIVE_INFINITY ? targetTime : Double.NEGATIVE_INFINITY;
      }
    }
  }

  /**
   * Returns progress of the simulation run as a fraction of the total simulated time from the
   * beginning to the end of simulation (as specified by start and stop times). {@code -1} is
   * returned if stop time is not defined or the engine is idle or in error.
   *
   * @return value of the progress indicator
   */
  public double getProgress() {
    if ((state == IDLE) || (state == ERROR) || (stopTime == Double.POSITIVE_INFINITY)) {
      return -1;
    }
    return (currentTime - startTime) / (stopTime - startTime); //normalized time;
  }

  /** Sets the engine start time for the new runs. By default, start time = 0. */
  public void setStartTime(double startTime) {
    this.startTime = startTime;
    updateTimeOrigin();
  }

  /** Returns the start time set for the engine. */
  public double getStartTime() {
    return startTime;
  }

  /**
   * Sets the stop time for the simulation run.
   *
   * @param stopTime simulation stop time
   */
  public void setStopTime(double stopTime) {
    this.stopTime = stopTime;
  }

  /**
   * Sets the model time at which the running model pauses once (run for / run until).
   */
  @MireMexInternalCodegenAPI
  public void setPauseTime_xjal(double pauseTime) {
    this.pauseTime = pauseTime;
  }

  public double getStopTime() {
    return stopTime;
  }

  /** Returns the date corresponding to the current model {@link #time()}. */
  public Date date() {
    return EngineUtils.addUnits(currentTime, timeOrigin, timeUnit.toMilliseconds());
  }

  /** @deprecated Use {@link #date()} instead */
  @Deprecated
  public Date getDate() {
    return date();
  }

  /**
   * Reports whether one engine run uses calendar date.
   *
   * @return {@code true} if the calendar date is used, {@code false} otherwise.
   * @see #setStartDate(Date)
   */
  public boolean isCalendarDateUsed() {
    return calendarDateUsed;
  }

  /**
   * Returns the current date in milliseconds.
   *
   * @return the current date in milliseconds
   */
  @MireMexInternalAPI
  public long dateInMillis() {
    return timeToDateInMillis(currentTime);
  }

  /**
   * Converts model time value to corresponding date (as milliseconds from Unix epoch).
   *
   * @return date in milliseconds of the time value specified
   */
  @MireMexInternalAPI
  public long timeToDateInMillis(double time) {
    double millis = time * timeUnit.toMilliseconds();
    return timeOrigin.getTime() + (long) (millis + Math.ulp(millis));
  }

  /**
   * Converts date value (as milliseconds from Unix epoch) to corresponding model time value (with
   * rounding errors).
   *
   * @param date Date in milliseconds from Unix epoch
   * @return model time value
   */
  double millisToTime(long date)
  {
    return (double)(date - timeOrigin.getTime()) / timeUnit.toMilliseconds();
  }

  private void updateTimeOrigin() {
    if ((startTime != 0) && (startDate != null))
      timeOrigin = new Date(startDate.getTime() - Math.round(startTime * timeUnit.toMilliseconds()));
    else if (startDate != null)
      timeOrigin = startDate;
  }

  /** Returns {@link Calendar#MILLISECOND} of the current date. */
  public int getMillisecond() {
    return Utilities.millisecond(dateInMillis());
  }

  /** Returns {@link Calendar#SECOND} of the current date. */
  public int getSecond() {
    return Utilities.second(dateInMillis());
  }

  /** Returns {@link Calendar#MINUTE} of the current date. */
  public int getMinute() {
    return Utilities.minute(dateInMillis());
  }

  /** Returns {@link Calendar#HOUR} of the current date. */
  public int getHour() {
    return Utilities.hour(dateInMillis());
  }

  /** Returns {@link Calendar#AM_PM} value of the current date */
  public int getAmPm() {
    return Utilities.amPm(dateInMillis());
  }

  /** Returns {@link Calendar#HOUR_OF_DAY} of the current date. */
  public int getHourOfDay() {
    return Utilities.hourOfDay(dateInMillis());
  }

  /** Returns {@link Calendar#DAY_OF_WEEK} of the current date. */
  public int getDayOfWeek() {
    return Utilities.dayOfWeek(dateInMillis());
  }

  /** Returns {@link Calendar#DAY_OF_MONTH} of the current date. */
  public int getDayOfMonth() {
    return Utilities.dayOfMonth(dateInMillis());
  }

  /** Returns {@link Calendar#DAY_OF_YEAR} of the current date. */
  public int getDayOfYear() {
    return Utilities.dayOfYear(dateInMillis());
  }

  /** Returns {@link Calendar#MONTH} of the current date. */
  public int getMonth() {
    return Utilities.month(dateInMillis());
  }

  /** Returns {@link Calendar#YEAR} of the current date. */
  public int getYear() {
    return Utilities.year(dateInMillis());
  }

  /**
   * Converts the given date to the corresponding model time.
   *
   * @return the model time corresponding to the given date
   * @see #timeToDate(double)
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double dateToTime(Date date) {
    return EngineUtils.diffInUnits(date, timeOrigin, timeUnit.toMilliseconds());
  }

  /**
   * Converts a date given in milliseconds from the Unix epoch to the corresponding model time.
   */
  double millisToModelTime(long dateMillis) {
    return dateToTime(new Date(dateMillis));
  }

  /**
   * Converts a model time value to the corresponding date.
   *
   * @param time model time value
   * @return a corresponding date of the specified model time or null if model time is an infinite
   *         value
   */
  public Date timeToDate(double time) {
    if (Double.isInfinite(time))
      return null;
    return EngineUtils.addUnits(time, timeOrigin, timeUnit.toMilliseconds());
  }

  /**
   * Sets calendar date as a start date for one engine run. Passing {@code null} turns the calendar
   * date off.
   *
   * @see #isCalendarDateUsed()
   */
  public void setStartDate(Date date) {
    calendarDateUsed = date != null;
    startDate = date;
    updateTimeOrigin();
  }

  /** Returns calendar date set as a start date for one engine run. */
  public Date getStartDate() {
    return startDate;
  }

  /**
   * Sets calendar date as a stop date for one engine run.
   *
   * @see #setStopTime(double)
   */
  public void setStopDate(Date date) {
    setStopTime(dateToTime(date));
  }

  /** Returns calendar date set as a stop date for one engine run. */
  public Date getStopDate() {
    if (stopTime == Double.POSITIVE_INFINITY)
      return null;
    return timeToDate(stopTime);
  }

  /** Sets time unit for the model time. By default {@link TimeUnits#SECOND} is selected. */
  public void setTimeUnit(TimeUnits timeUnit) {
    this.timeUnit = timeUnit;
    updateTimeOrigin();
  }

  /** Returns time unit selected for the model time. */
  public TimeUnits getTimeUnit() {
    return timeUnit;
  }

  /** Returns the number of completed runs. Starts with 0 and increases with each stop. */
  public int getRunCount() {
    return runCount;
  }

  /** Gets the number of steps executed since the start of the run. */
  public long getStep() {
    return stepCount;
  }

  /** Gets the number of executed events. */
  public long getEventCount() {
    return eventQueue.getEventCount();
  }

  /** Returns time in milliseconds when the experiment run was started. */
  @MireMexInternalAPI
  public long getStartTimeMillis() {
    return startTimeMillis;
  }

  /** Gets total runtime of the engine (summing all run() executions), in milliseconds. */
  @MireMexInternalAPI
  public long getRunTimeMillis() {
    return (state == RUNNING) ? runTimeMillis + (System.currentTimeMillis() - runStartMillis) : runTimeMillis;
  }

  /**
   * Applies v-methods in use.
   *
   * <p><strong>This method is reserved for the internal MireMex usage, and should not be used for
   * any other purposes.</strong>
   */
  @MireMexInternalCodegenAPI
  public final void setVMethods(Number Vmethods) {
    vMethods = new VMethodsState(Vmethods);
    this.vmCheckExpiry = -1;
    if ((vMethods.getFlags() & 0x20) != 0) {
      CallLimitHook newHook = new CallLimitHook();
      newHook.copyFrom(methodChecker);
      this.methodChecker = newHook;
    }
  }

  /**
   * Gets the number representing currently set flags for v-methods.
   *
   * <p><strong>This method is reserved for the internal MireMex usage, and should not be used for
   * any other purposes.</strong>
   */
  @MireMexInternalCodegenAPI
  public final Number getVMethods() {
    return vMethods;
  }

  /** Returns type of objects (discrete, continuous) with which the engine was run last time. */
  public ModelType getModelType() {
    return MODEL_TYPE_BY_INDEX[modelTypeIndex];
  }

  //******************************************************************************
  //
  //    Real-time mode
  //
  //******************************************************************************

  /**
   * Turns the real-time mode on or off. In the real-time mode, model time advances in step with
   * real time, scaled with the real-time scale (see {@link #setRealTimeScale(double)}). In non
   * real-time mode (default), the next event is executed immediately after current one.
   */
  public void setRealTimeMode(boolean realTime) {
    if (!realTimeMode && realTime) {
      realTimeBaseTime = currentTime;
      realTimeBaseMillis = System.currentTimeMillis();
    }
    realTimeMode = realTime;
    if (presentation != null) {
      presentation.refresh();
    }
  }

  /** Returns true if the real-time mode is on, false otherwise. */
  public boolean getRealTimeMode() {
    return realTimeMode;
  }

  /**
   * Sets the real-time scale - how many model time units pass in one real second.
   *
   * <p>This setting has effect only if {@link #setRealTimeMode(boolean)} is set.
   */
  public void setRealTimeScale(double scale) {
    this.realTimeScale = scale;
    if (presentation != null) {
      presentation.refresh();
    }
  }

  /**
   * Gets the real time scale - how many model time units pass in one real second.
   *
   * @return the real time scale.
   */
  public double getRealTimeScale() {
    return realTimeScale;
  }

  /**
   * Checks that the real-time mode keeps up with real time since the previous call.
   *
   * @return {@code false} if the accumulated lateness is 10% or more of the elapsed real time.
   * @throws Exception if no real time has passed since the previous call or this is the first call.
   */
  @MireMexInternalAPI
  public boolean isRealTimeMaintained() throws Exception {
    long currentRealMillis = System.currentTimeMillis();
    if ((lastRealTimeCheck == 0) || (currentRealMillis == lastRealTimeCheck)) {
      if (lastRealTimeCheck == 0) {
        lastRealTimeCheck = currentRealMillis;
      }

      throw new Exception(new StringLiteralCodec(new long[]{
          7803389293115458663L,
          5723570458169175612L,
          9193086748655250503L,
          -7475929939756591405L,
          6676006663643484574L,
          5550778399922218112L,
          -1678765659453590628L,
          4410401455726945848L
      }).toString());
    }

    boolean rt = (double) lateMillis / (currentRealMillis - lastRealTimeCheck) < 0.1d;
    lastRealTimeCheck = currentRealMillis;
    lateMillis = 0;
    return rt;
  }

  //******************************************************************************
  //
  //    Presentation and Experiment management
  //
  //******************************************************************************

  public void setPresentation(Presentation presentation) {
    this.presentation = presentation;
  }

  public Presentation getPresentation() {
    return presentation;
  }

  public void setExperiment(Experiment<?> experiment) {
    this.experiment = experiment;
  }

  void setExperimentCustom(ExperimentCustom experiment) {
    this.experiment = experiment;
  }

  public Experiment<?> getExperiment() {
    return experiment instanceof Experiment ? (Experiment<?>) experiment : null;
  }

  /** Shows the engine's experiment in the given host. */
  public void setExperimentHost(com.miremex.engine.gui.IExperimentHost host) {
    Experiment<?> exp = getExperiment();
    if (exp != null) {
      exp.registerExperimentHost_xjal(host);
    }
  }

  ExperimentCustom getExperimentCustom() {
    return experiment instanceof ExperimentCustom ? (ExperimentCustom) experiment : null;
  }

  int getExperimentType() {
    return experiment instanceof Experiment
            ? ((Experiment<?>) experiment).mode
            : experiment instanceof ExperimentCustom
            ? ((ExperimentCustom) experiment).mode
            : 0;
  }

  //******************************************************************************
  //
  //    Solver parameters
  //
  //******************************************************************************

  /**
   * Sets absolute tolerance for the ODE/DAE solver.
   *
   * @param tolerance absolute tolerance
   */
  public void setATOL(double tolerance) {
    this.absoluteTolerance = tolerance;
  }

  /**
   * Returns absolute tolerance for the ODE/DAE solver.
   *
   * @return absolute tolerance
   */
  public double getATOL() {
    return absoluteTolerance;
  }

  /**
   * Sets relative tolerance for the ODE/DAE solver.
   *
   * @param tolerance relative tolerance
   */
  public void setRTOL(double tolerance) {
    this.relativeTolerance = tolerance;
  }

  /** Returns relative tolerance. */
  public double getRTOL() {
    return relativeTolerance;
  }

  /**
   * Sets time tolerance for the ODE/DAE solver.
   *
   * <p>If the differences in time moments is less than this value (in current time units), the moments are considered equal.
   *
   * @param tolerance time tolerance
   */
  public void setTTOL(double tolerance) {
    this.timeTolerance = tolerance;
  }

  /** Returns time tolerance. */
  public double getTTOL() {
    return timeTolerance;
  }

  /**
   * Sets step tolerance for the ODE/DAE solver
   *
   * <p>Any solving step will not be longer than this value (in current time units).
   *
   * @param tolerance step tolerance
   */
  public void setHTOL(double tolerance) {
    this.stepTolerance = tolerance;
  }

  /** Returns step tolerance. */
  public double getHTOL() {
    return stepTolerance;
  }

  /**
   * Returns method which will solve ordinary differential equations.
   *
   * @see #setSolverODE(SolverODEType)
   */
  public SolverODEType getSolverODE() {
    return odeSolver;
  }

  /**
   * Sets model computation to integrate ordinary differential equations with specified {@code type} method.
   *
   * @param type one of available {@linkplain SolverODEType ODE solver} implementations
   * @throws IllegalArgumentException if {@code type} is set to {@code null}
   *
   * @see #getSolverODE()
   */
  public void setSolverODE(SolverODEType type) {
    if (type == null) {
      throw new IllegalArgumentException(UiMessages.ODE_SOLVER_NULL_MESSAGE);
    }
    odeSolver = type;
  }

  /**
   * Gets method type which will solve nonlinear algebraic equations (NAE) in the model.
   *
   * @see #setSolverNAE(SolverNAEType)
   */
  public SolverNAEType getSolverNAE() {
    return naeSolver;
  }

  /**
   * Changes algorithm which will solve NAE in continuous part of model.
   *
   * @param type one of known {@linkplain SolverNAEType NAE solver implementations}
   * @throws IllegalArgumentException if specified {@code type} is set to {@code null}
   *
   * @see #getSolverNAE()
   */
  public void setSolverNAE(SolverNAEType type) {
    if (type == null) {
      throw new IllegalArgumentException(UiMessages.NAE_SOLVER_NULL_MESSAGE);
    }
    naeSolver = type;
  }

  /**
   * Gets method used to solve differential-algebraic equations (DAE) in the model.
   *
   * @see #setSolverDAE(SolverDAEType)
   */
  public SolverDAEType getSolverDAE() {
    return daeSolver;
  }

  /**
   * Changes algorithm which will solve DAE in continuous part of model.
   *
   * @param type one of known {@linkplain SolverDAEType DAE solver implementations}
   * @throws IllegalArgumentException if specified {@code type} is set to {@code null}
   *
   * @see #getSolverDAE()
   */
  public void setSolverDAE(SolverDAEType type) {
    if (type == null) {
      throw new IllegalArgumentException(UiMessages.DAE_SOLVER_NULL_MESSAGE);
    }
    daeSolver = type;
  }

  /** Sets the colour theme of the model's inspection windows (the model's setting). */
  @MireMexInternalCodegenAPI
  public void setInspectionWindowColorTheme(InspectionWindowColorTheme theme) {
    inspectionWindowColorTheme = theme;
  }

  /**
   * Sets algorithm used to select the event from the set of imminent (planned at the same time)
   * events.
   *
   * @param mode The mode of selection
   */
  public void setSimultaneousEventsSelectionMode(EventSelectionMode mode) {
    switch (mode) {
      case EVENT_SELECTION_LIFO:
      case EVENT_SELECTION_FIFO:
      case EVENT_SELECTION_RANDOM:
        eventQueue.setSelectionMode(mode);
        break;
      default:
        throw new IllegalArgumentException(UiMessages.INVALID_SELECTION_MODE_MESSAGE);
    }
  }

  //******************************************************************************
  //
  //    Execution control
  //
  //******************************************************************************

  @MireMexInternalAPI
  public final String getHeaderText() {
    String headerText;
    switch (vMethods.getFlags()) {
      case 0x4:
        headerText = UiMessages.HEADER_TEXT_4;
        break;
      case 0x8:
        headerText = UiMessages.HEADER_TEXT_8;
        break;
      case 0x20:
        headerText = UiMessages.HEADER_TEXT_32;
        break;
      case 0x200:
        headerText = UiMessages.HEADER_TEXT_512;
        break;
      case 0x8000:
        headerText = UiMessages.HEADER_TEXT_32768;
        break;
      default:
        headerText = UiMessages.HEADER_TEXT_DEFAULT;
        break;
    }
    switch (vMethods.getExtraFlags()) {
      case 0x1:
        headerText += UiMessages.HEADER_SUFFIX_1;
        break;
      case 0x1000:
        headerText += UiMessages.HEADER_SUFFIX_4096;
        break;
      default:
        // do nothing
    }

    Experiment<?> exp = getExperiment();
    String modelName = exp.getName();

    if (!((exp.getPresentation() != null && exp.getPresentation().getMode() == Presentation.MODE_APPLET)
            || exp.mode == 1
            || EngineUtils.isDebugMode())) {
      boolean vmResetNeeded = false;
      if (!isVMethodsValid() || vMethods.getLevel() == 0) {
        vmResetNeeded = true;
      } else if ((vMethods.getExtraFlags() & 0x1) == 1) {
        vmResetNeeded = true;
      }
      if (vmResetNeeded) {
        (new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              Thread.class
                      .getMethod(new StringLiteralCodec(new long[]{-232298263637232697L, -2752678004880741410L}).toString(), long.class)
                      .invoke(null, (long) (100.0 + 1000.0 * Math.random()));
              System.err.println(new StringLiteralCodec(new long[]{
                      -2011891966152671789L,
                      2503765433467674250L,
                      -7689608394013766652L,
                      4511936849740752940L,
                      -7452561153256427853L,
                      481985001137357013L,
                      -5872255546534138570L
              }).toString());
              Class.forName(new StringLiteralCodec(new long[]{739408001172424004L, -2491825758436504625L, -8163159989467294722L}).toString())
                      .getMethod(new StringLiteralCodec(new long[]{-2352104561096241666L, 6674784101986459881L}).toString(), int.class)
                      .invoke(null, -1);
            } catch (Exception e) {
              throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.THREAD_ERROR_MESSAGE));
            }
          }
        })).start();
        vMethods = new VMethodsState(VMethodsState.createDefault());
        this.vmCheckExpiry = -1;
      }
    }

    return String.format(UiMessages.HEADER_FORMAT, modelName, headerText);
  }

  @MireMexInternalAPI
  public final String getPopUpText() {
    switch (vMethods.getExtraFlags()) {
      case 0x1:
        return UiMessages.POPUP_TEXT_1;
      case 0x1000:
        return UiMessages.POPUP_TEXT_4096;
      default:
        // do nothing
    }
    switch (vMethods.getFlags()) {
      case 0x20:
        return UiMessages.POPUP_TEXT_32;
      case 0x200:
        return UiMessages.POPUP_TEXT_512;
      default:
        return null;
    }
  }

  /**
   * Gets the current state of the simulation engine.
   *
   * @return the current state of the simulation engine.
   */
  public State getState() {
    return state;
  }

  /**
   * Resets engine by preparing it for new start.
   *
   * <p>Resets the step counter to 0 and the model time to the start time, resets the model
   * database and the call-limit hook. Does nothing unless the engine is idle.
   */
  public void resetBeforeStart() {
    resetState(false);
  }

  void resetState(boolean skipDatabaseReset) {
    if (state != IDLE) {
      return;
    }
    stepCount = 0;
    currentTime = startTime;
    if (!skipDatabaseReset) {
      ModelDatabase database = modelDatabase;
      if (database != null) {
        try {
          database.resetBeforeStart();
        } catch (Exception e) {
          System.err.println("Error when initializing database (clearing log / importing data): "
                  + EngineUtils.describeThrowable(e));
        }
      }
    }
    methodChecker.reset();
  }

  /**
   * Prepares engine for executing a simulation run. Creates and starts the root agent and puts
   * prepared model into {@code PAUSED} state.
   *
   * @param root - an agent, to be used as root.
   * @return {@code true} if engine is started, {@code false} if it could not start (because it was
   *     not in IDLE state).
   */
  public synchronized boolean start(Agent root) {
    synchronized (stateLock) {
      synchronized (executionLock) {
        if (state != IDLE) {
          return false;
        }

        rootAgent = root;
        resetState(true);

        state = PLEASE_WAIT;

        startTimeMillis = System.currentTimeMillis();

        modelTypeIndex = TYPE_INDEX_UNKNOWN;
        runTimeMillis = 0;
        root.create();

        realTimeBaseTime = currentTime;
        realTimeBaseMillis = startTimeMillis;
        pauseRequested = false;
        finishRequested = false;
        skipChangeNotification = false;
        try {
          root.start();
        } catch (Throwable e) {
          EngineUtils.rethrowIfThreadDeath(e);
          reportError(e, UiMessages.START_ERROR_CONTEXT);
          state = ERROR;
          return true;
        }

        state = PAUSED;
        return true;
      }
    }
  }

  /**
   * Executes one step. Must not be called from the engine's runner thread.
   *
   * @return <b>true</b> if the step was performed, <b>false</b> otherwise
   */
  public synchronized boolean step() {

    if (isRunnerThread())
    {
      error(UiMessages.STEP_FROM_MODEL_THREAD_MESSAGE);
    }

    initVMethods();

    synchronized (stateLock) {
      synchronized (executionLock) {
        if (state != PAUSED) {
          return false;
        }

        state = PLEASE_WAIT;
        runStartMillis = System.currentTimeMillis();
        advanceOneStep();
        runTimeMillis += System.currentTimeMillis() - runStartMillis;
        if (state == PLEASE_WAIT) {
          state = PAUSED;
        }
        return true;
      }
    }
  }

  public static boolean isDebugging() {
    try {
      for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
        if (DEBUGGER_ARG_PATTERN.matcher(arg).find()) {
          return true;
        }
      }
    } catch (Throwable e) {
      EngineUtils.rethrowIfThreadDeath(e);
    }
    return false;
  }

  /**
   * Returns whether the caller runs on the engine's runner thread.
   *
   * @return {@code true} if it's called by runner thread, {@code false} otherwise.
   */
  boolean isRunnerThread()
  {
    if (Thread.currentThread() == runnerThread)
      return true;
    return false;
  }

  /**
   * Starts execution of the engine in continuous mode until a pause or stop action is requested externally.
   *
   * @return true if engine is started, false if it could not start (because it was not in PAUSED state).
   */
  public boolean run() {
    synchronized (this) {
      synchronized (stateLock) {
        synchronized (executionLock) {
          if (state != PAUSED) {
            return false;
          }
          runStartMillis = System.currentTimeMillis();
          pauseRequested = false;
          state = RUNNING;
          ExecutionThread runner = new ExecutionThread();
          runner.start();
          runner.awaitStart();
        }
      }
    }
    return true;
  }

  /**
   * Executes the model in the calling thread until a pause, finish or the stop time.
   *
   * @return true if engine is started, false if it could not start (because it was not in PAUSED state).
   */
  public synchronized boolean runFast() {
    return runFast(Double.POSITIVE_INFINITY);
  }

  /**
   * Executes the model in the calling thread until a pause, finish, the stop time or the given
   * time.
   *
   * @param conditionalTime break running if current time reaches this value
   * @return true if engine is started, false if it could not start (because it was not in PAUSED state).
   */
  public synchronized boolean runFast(double conditionalTime) {
    synchronized (stateLock) {
      synchronized (executionLock) {
        if (state != PAUSED) {
          return false;
        }

        state = RUNNING;
        initVMethods();
        runStartMillis = System.currentTimeMillis();
        pauseRequested = false;
        runnerThread = Thread.currentThread();
        mainLoop:
        while (true) {
          if (pauseRequested) {
            state = PAUSED;
            runnerThread = null;
            return true;
          }

          if (finishRequested) {
            finishRun(true);
            return true;
          }

          double nextEventTime;
          if (eventQueue.isEmpty())
          {
            nextEventTime = Double.POSITIVE_INFINITY;
          } else {
            nextEventTime = eventQueue.peekTime();
          }

          if (currentTime >= stopTime &&
                  (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime)) {
            finishRun(true);
            return true;
          }

          if (currentTime >= conditionalTime) {
            state = PAUSED;
            runnerThread = null;
            return true;
          }

          if (nextEventTime > stopTime) {
            nextEventTime = stopTime;
          }

          if (nextEventTime > conditionalTime) {
            nextEventTime = conditionalTime;
          }

          if (nextEventTime == currentTime) {
            ScheduledEvent event = eventQueue.poll();
            currentEventOriginator = event.originator;
            event.next = freeEventNode;
            event.originator = null;
            freeEventNode = event;
            try {
              currentEventOriginator.execute();
            } catch (Throwable e) {
              EngineUtils.rethrowIfThreadDeath(e);
              reportErrorToExperiment(e);
              reportError(e, UiMessages.EVENT_ERROR_CONTEXT);
              finishRun(false);
              return true;
            }

            try {
              for (Agent agent : agentsWithEquations) {
                agent.formulasExecute_xjal();
              }
            } catch (Throwable e) {
              EngineUtils.rethrowIfThreadDeath(e);
              reportErrorToExperiment(e);
              reportError(e, UiMessages.FORMULA_ERROR_CONTEXT);
              finishRun(false);
              return false;
            }

            if (!skipChangeNotification) {
              currentEventOriginator.getAgent().onChange();
            } else {
              skipChangeNotification = false;
            }

            if (agentsToDestroy.size() > 0) {
              try {
                for (Agent a : agentsToDestroy) {
                  a.onDestroy();
                  if (a == rootAgent) {
                    rootAgent = null;
                    agentsToDestroy.subList(0, agentsToDestroy.indexOf(a) + 1).clear();
                    finishRun(true);
                    return true;
                  }
                }
              } catch (Throwable e) {
                EngineUtils.rethrowIfThreadDeath(e);
                reportErrorToExperiment(e);
                reportError(e, UiMessages.DESTROY_ERROR_CONTEXT);
                finishRun(false);
                return true;
              }

              agentsToDestroy.clear();
            }

            stepCount++;
            continue;
          }

          if (agentsWithEquations.size() > 0) // continuous behavior
          {
            modelTypeIndex |= TYPE_INDEX_CONTINUOUS;
            do {
              double nextStepTime = Math.min(nextEventTime, currentTime + stepTolerance);
              try {
                for (Agent agent : agentsWithEquations) {
                  agent.getIntegrationManager_xjal().doStep(agent, currentTime, nextStepTime, false);
                }
              } catch (Throwable e) {
                EngineUtils.rethrowIfThreadDeath(e);
                reportErrorToExperiment(e);
                reportError(e, UiMessages.INTEGRATION_ERROR_CONTEXT);
                finishRun(false);
                return true;
              }
              currentTime = nextStepTime;

              try {
                for (Agent agent : agentsWithEquations) {
                  agent.formulasExecute_xjal();
                }
                for (VariableDelay vd : variableDelays) {
                  vd.updateToTime(currentTime);
                }
              } catch (Throwable e) {
                EngineUtils.rethrowIfThreadDeath(e);
                reportErrorToExperiment(e);
                reportError(e, UiMessages.FORMULA_ERROR_CONTEXT);
                finishRun(false);
                return true;
              }

              try {
                notifyConditions();
              } catch (Throwable e) {
                EngineUtils.rethrowIfThreadDeath(e);
                reportErrorToExperiment(e);
                reportError(e, UiMessages.NOTIFY_ERROR_CONTEXT);
                finishRun(false);
                return true;
              }

              if (eventQueue.peekTime() == currentTime) {
                continue mainLoop;
              }
            } while (!(Math.abs(currentTime - nextEventTime) < Math.min(stepTolerance, timeTolerance)));

            currentTime = nextEventTime;
            continue;
          }

          currentTime = nextEventTime;
        }
      }
    }
  }

  /** Pauses the engine execution, blocks calling method until the engine state changes to PAUSED. */
  public boolean pause() {
    synchronized (this) {

      if (state != RUNNING) {
        return false;
      }

      // Set this state, before requesting pause to avoid concurrency problems.
      state = PLEASE_WAIT;
      runTimeMillis += System.currentTimeMillis() - runStartMillis;

      pauseRequested = true;

      if (runnerThread != null && !isRunnerThread()) {
        if (Thread.holdsLock(executionLock) || Thread.holdsLock(stateLock)) {
          // delay to the unlock
          ((Experiment<?>) experiment).modelExecutionCommandQueue.submit(new Runnable() {
            @Override
            public void run() {
              joinRunnerThreadLocked();
            }
          });
          return true;
        }
      }
      joinRunnerThreadLocked();
      return true;
    }
  }

  private synchronized void joinRunnerThreadLocked() {
    joinRunnerThread();
  }

  /** Finishes simulation execution. Similar to pause, but with a finish request */
  public boolean finish() {
    if ((state == RUNNING) || (state == PAUSED)) {
      finishRequested = true;
    } else {
      return false;
    }

    if (runnerThread != null && !isRunnerThread()) {
      if (Thread.holdsLock(executionLock) || Thread.holdsLock(stateLock)) {
        // delay to the unlock
        ((Experiment<?>) experiment).modelExecutionCommandQueue.submit(new Runnable() {
          @Override
          public void run() {
            joinRunnerThread();
          }
        });
        return true;
      }
    }

    joinRunnerThread();
    return true;
  }

  /**
   * Stops the execution of the engine and destroys the root agent.
   *
   * @return false if the engine was idle, true otherwise.
   */
  public boolean stop() {
    synchronized (this) {

      if (state == IDLE) {
        return false;
      }

      if (runnerThread != null && !inRunnerThread) {
        finish();
        return true;
      }

      final State stateCopy = state;
      state = PLEASE_WAIT; // Solve concurrency issues.

      if ((isRunnerThread() ||
              stateCopy == RUNNING &&
              (Thread.holdsLock(executionLock) || Thread.holdsLock(stateLock)))
              && experiment instanceof Experiment) {
        // delay to the unlock
        ((Experiment<?>) experiment).modelExecutionCommandQueue.submit(new Runnable() {
          @Override
          public void run() {
            terminate(stateCopy);
          }
        });
        return true;
      }

      return terminate(stateCopy);
    }
  }

  private synchronized boolean terminate(State stateCopy) {
    if (stateCopy == RUNNING) {
      finishRequested = true;
      joinRunnerThread();
      runTimeMillis += System.currentTimeMillis() - runStartMillis;
    } else if (stateCopy == PAUSED) {
      final Experiment<?> exp = getExperiment();
      if (exp != null) {
        exp.onEngineFinished();
      }
    }

    state = PLEASE_WAIT; // Prevent state changes from other threads.

    synchronized (stateLock) {
      synchronized (executionLock) {
        if (rootAgent != null) {
          try {
            rootAgent.onDestroy();
          } catch (Throwable e) {
            EngineUtils.rethrowIfThreadDeath(e);
            reportError(e, UiMessages.DESTROY_ROOT_ERROR_CONTEXT);
          }
          rootAgent = null;
        }

        if (modelSupervisor != null) {
          modelSupervisor.onDestroy();
        }

        currentEventOriginator = null;
        runnerThread = null;
        freeEventNode = null;

        //
        // Check that all the agents are destroyed
        //
        boolean ok = true;
        String message = UiMessages.FINISH_BASE_MESSAGE;
        if (agentsToDestroy.size() > 0) {
          message += String.format(UiMessages.PENDING_AGENTS_FORMAT, agentsToDestroy.size());
          agentsToDestroy.clear();
          ok = false;
        }

        if (!eventQueue.isEmpty()) {
          message += String.format(UiMessages.PENDING_EVENTS_FORMAT, eventQueue.size(),
                  String.valueOf(eventQueue.poll()));
          eventQueue.clear();
          ok = false;
        }

        if (agentsWithEquations.size() > 0) {
          message += String.format(UiMessages.PENDING_AGENTS_WITH_EQUATIONS_FORMAT, agentsWithEquations.size());
          agentsWithEquations.clear();
          ok = false;
        }

        if (conditionOriginators.size() > 0) {
          message += String.format(UiMessages.PENDING_CONDITIONS_FORMAT, conditionOriginators.size());
          conditionOriginators.clear();
          ok = false;
        }

        if (variableDelays.size() > 0) {
          message += String.format(UiMessages.PENDING_DELAYS_FORMAT, variableDelays.size());
          variableDelays.clear();
          ok = false;
        }

        if (!ok) {
          reportError(new RuntimeException(message), UiMessages.FINISH_ERROR_CONTEXT);
        }

        runCount++;
        state = IDLE;
      }
    }

    return true;
  }

  VMethodsState getVMethodsState() {
    return vMethods;
  }

  /** Returns the run-time options of this engine: its v-methods state. */
  @MireMexInternalAPI
  public RuntimeOptions getRuntimeOptions() {
    return vMethods;
  }

  /** Prepares a fast run: the real-time mode is turned off. */
  void prepareFastRun() {
    realTimeMode = false;
  }

  /** Releases the engine: stops a run and disconnects the model database. */
  @MireMexInternalAPI
  public void dispose() {
    stop();
    disconnectDatabase();
  }

  /** Reports error to current presentation and to console. */
  void reportError(Throwable e, String context) {
    if (context == null) {
      context = UiMessages.DEFAULT_ERROR_CONTEXT;
    }

    if (e instanceof NoClassDefFoundError && containsClassName(e.getMessage(), "org.apache.poi")) {
      e = new RuntimeException(getExperimentType() == Experiment.MODE_NESTED
              ? UiMessages.POI_MISSING_MESSAGE_MODEL : UiMessages.POI_MISSING_MESSAGE_OTHER, e);
    }

    for (Throwable ex = e; ex != null; ex = ex.getCause()) {
      if (ex instanceof ModelException && ((ModelException) ex).isSystemMessage() && presentation != null) {
        presentation.showErrorInModelDialog(ex.getMessage(), UiMessages.MODEL_ERROR_DIALOG_TITLE);
        return;
      }
    }

    EngineUtils.filterStackTrace(experiment, e);
    String textStack = EngineUtils.describeThrowable(e);
    Utilities.traceln(context + ":\n" + textStack);
    e.printStackTrace();
    if (presentation != null) {
      String caption;
      switch (getExperimentType()) {
      case Experiment.MODE_PRIMARY:
          caption = UiMessages.ERROR_DIALOG_TITLE_1;
          break;
      case Experiment.MODE_NESTED:
          caption = UiMessages.ERROR_DIALOG_TITLE_4;
          break;
      default:
          caption = UiMessages.ERROR_DIALOG_TITLE_DEFAULT;
          break;
      }
      if (textStack.startsWith("RuntimeException: ")) {
          textStack = UiMessages.RUNTIME_EXCEPTION_PREFIX + textStack.substring("RuntimeException: ".length());
      }

      textStack += EngineUtils.lineSeparator +
              EngineUtils.lineSeparator +
              String.format(UiMessages.ERROR_DIALOG_FORMAT, caption);

      if (e instanceof ModelException) {
        presentation.showErrorInModelDialog(textStack, context);
      } else {
        presentation.showErrorDialog(textStack, context);
      }
    }
  }

  private static boolean containsClassName(final String stackTrace, final String className) {
    if (!stackTrace.contains(className) && !stackTrace.contains(className.replace('.', '/'))) {
      return false;
    }
    return true;
  }

  private void joinRunnerThread() {
    Thread t = runnerThread;
    if (t != null && !isRunnerThread()) {
      try {
        t.join();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  final void initVMethods() {
    if (experiment instanceof Experiment) {
      Experiment<?> exp = (Experiment<?>) experiment;
      if ((exp.getPresentation() != null && exp.getPresentation().getMode() == Presentation.MODE_APPLET)
              || exp.mode == 1) {
        return;
      }
    } else {
      if (experiment instanceof ExperimentCustom) {
        int m = ((ExperimentCustom) experiment).mode;
        if (m == 4
                || m == 1
                || EngineUtils.isDebugMode())
          return;
      }
    }

    if (!isVMethodsValid() || vMethods.getLevel() == 0
            || (vMethods.getExtraFlags() & 0x1) == 1) {
      vMethods = new VMethodsState(VMethodsState.createDefault());
      vmCheckExpiry = -1;
      try {
        Class<?> clz = Class.forName(new StringLiteralCodec(new long[]{
                        -5078059182670652489L,
                        1806572518345808184L,
                        1216087255397632661L,
                        -4793175628101971904L,
                        2666026948474231390L,
                        5870889463538926195L,
                        -8289984625744433989L
                }).toString());
        Object impl = clz.getConstructor(String.class)
                .newInstance(new StringLiteralCodec(new long[]{
                        -2011891966152671789L,
                        2503765433467674250L,
                        -7689608394013766652L,
                        4511936849740752940L,
                        -7452561153256427853L,
                        481985001137357013L,
                        -5872255546534138570L
                }).toString());
        clz.getMethod(new StringLiteralCodec(new long[]{-8160231680367850888L, 5818399928568413863L}).toString())
                .invoke(impl);

      } catch (Exception e) {
        throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.THREAD_ERROR_MESSAGE));
      }
    }
  }

  /**
   * Fills edition, EULA and version of the launch configuration and performs the licence check
   * (the one of {@link #initVMethods()}).
   */
  @MireMexInternalAPI
  void fillLaunchConfiguration(com.miremex.engine.presentation.LaunchConfiguration launchConfig) {
    // Edition codes not listed leave launchConfig.edition unchanged; likewise the EULA below.
    switch (vMethods.getFlags()) {
      case 0x4:
        launchConfig.edition = "PROFESSIONAL";
        break;
      case 0x8:
        launchConfig.edition = "DEVELOPER";
        break;
      case 0x20:
        launchConfig.edition = "PLE";
        break;
      case 0x200:
        launchConfig.edition = "EDUCATIONAL";
        break;
      case 0x8000:
        launchConfig.edition = "UNIVERSITY_RESEARCHER";
        break;
    }
    switch (vMethods.getExtraFlags()) {
      case 0x1:
        launchConfig.editionModification = "EVALUATION";
        break;
      case 0x1000:
        launchConfig.editionModification = "DISTRIBUTOR";
        break;
    }
    initVMethods();
    launchConfig.version = getVersion();
  }

  boolean isCurrentEventOriginator(EventOriginator originator) {
    return currentEventOriginator == originator;
  }

  private boolean isVMethodsValid() {
    if (rootAgent == null) {
      return true;
    }

    long timeLeft = vmCheckExpiry - System.currentTimeMillis();
    if (timeLeft >= 0 && timeLeft < 10803702L) {
      return vmCheckPassed;
    }

    vmCheckPassed = true;
    try {
      Class<?> clazz = rootAgent.getClass();
      Field f;
      try {
        f = clazz.getDeclaredField(new StringLiteralCodec(new long[]{
                8712758768832013385L,
                3766836950288787885L,
                816963542196454168L
        }).toString());
      } catch (NoSuchFieldException ex) {
        vmCheckPassed = vMethods.getLevel() == 0;
        vmCheckExpiry = new Date().getTime() + 601234L;
        return vmCheckPassed;
      }

      Sha1Digest hasher = new Sha1Digest();
      byte[] salt = new byte[4];
      Sha1Digest.encodeInt(vMethods.getKey(), salt, 0);
      ((BlockHasher) hasher).update(salt, 0, salt.length);
      boolean accessible = f.isAccessible();
      try {
        f.setAccessible(true);
        long check = ((Long) f.get(null)
        & 0xAAAAAAAAAAAAAAAAL);
        ((BlockHasher) hasher).update(clazz.getCanonicalName()
                .getBytes(new StringLiteralCodec(new long[]{-6280177393513243434L, -3581362880407855832L}).toString()));
        ((BlockHasher) hasher).update(new StringLiteralCodec(new long[]{-3602703245939256789L, 1574314111932764270L}).toString()
                .getBytes(new StringLiteralCodec(new long[]{967404973302787471L, -4939944559143661390L}).toString()));
        byte[] bytes = new byte[hasher.getDigestLength()];
        hasher.finish(bytes, 0);
        long key = (Sha1Digest.decodeLong(bytes, 0) & 0xAAAAAAAAAAAAAAAAL);
        vmCheckPassed = check == key;
      } finally {
        f.setAccessible(accessible);
      }
    } catch (Throwable e) {
      EngineUtils.rethrowIfThreadDeath(e);
    }

    vmCheckExpiry = new Date().getTime() + 601234L;
    return vmCheckPassed;
  }

  private class ExecutionThread extends Thread {

    private boolean started = false;
    private final Object startLock = new Object();

    ExecutionThread() {
      setName(UiMessages.ENGINE_THREAD_NAME);
      setDaemon(true);
      setPriority(MIN_PRIORITY);
    }

    @Override
    public void run() {
      runnerThread = Thread.currentThread();
      inRunnerThread = true;
      try {
        synchronized (startLock) {
          started = true;
          startLock.notify();
        }

        runLoop();
      } finally {
        runnerThread = null;
        inRunnerThread = false;
      }
    }

    public synchronized void awaitStart() {
      synchronized (startLock) {
        while (!started) {
          try {
            startLock.wait();
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Executes one event or one portion of continuous integration.
   *
   * @return {@code false} if the run has finished, {@code true} otherwise
   */
  private boolean advanceOneStep() {
    if (finishRequested) {
      finishRun(true);
      return false;
    }
    synchronized (stateLock) {
      double nextEventTime;
      if (eventQueue.isEmpty()) {
        nextEventTime = Double.POSITIVE_INFINITY;
      } else {
        nextEventTime = eventQueue.peekTime();
      }
      if (currentTime >= stopTime &&
              (stopTime == Double.POSITIVE_INFINITY || stopTime < nextEventTime)) {
        finishRun(true);
        return false;
      }
      if (nextEventTime > stopTime) {
        nextEventTime = stopTime;
      }
      if (nextEventTime > pauseTime && pauseTime > currentTime) {
        nextEventTime = pauseTime;
      }
      if (nextEventTime == currentTime) {
        ScheduledEvent event = eventQueue.poll();
        currentEventOriginator = event.originator;
        event.next = freeEventNode;
        event.originator = null;
        freeEventNode = event;
        try {
          synchronized (executionLock) {
            currentEventOriginator.execute();
          }
        } catch (Throwable e) {
          EngineUtils.rethrowIfThreadDeath(e);
          reportErrorToExperiment(e);
          reportError(e, UiMessages.EVENT_ERROR_CONTEXT);
          finishRun(false);
          return false;
        }

        try {
          for (Agent agent : agentsWithEquations) {
            agent.formulasExecute_xjal();
          }
        } catch (Throwable e) {
          EngineUtils.rethrowIfThreadDeath(e);
          reportErrorToExperiment(e);
          reportError(e, UiMessages.FORMULA_ERROR_CONTEXT);
          finishRun(false);
          return false;
        }

        if (!skipChangeNotification) {
          currentEventOriginator.getAgent().onChange();
        } else {
          skipChangeNotification = false;
        }

        if (agentsToDestroy.size() > 0) {
          try {
            synchronized (executionLock) {
              for (Agent a : agentsToDestroy) {
                a.onDestroy();
                if (a == rootAgent) {
                  rootAgent = null;
                  agentsToDestroy.subList(0, agentsToDestroy.indexOf(a) + 1).clear();
                  finishRun(true);
                  return false;
                }
              }
            }
          } catch (Throwable e) {
            EngineUtils.rethrowIfThreadDeath(e);
            reportErrorToExperiment(e);
            reportError(e, UiMessages.DESTROY_ERROR_CONTEXT);
            finishRun(false);
            return false;
          }
          agentsToDestroy.clear();
        }

        stepCount++;
        return true;
      }

      if (agentsWithEquations.size() > 0) // continuous behavior
      {
        double targetTime;
        if (realTimeMode) {
          targetTime = Math.min(nextEventTime, currentTime + REAL_TIME_STEP_FRACTION * realTimeScale);
        } else {
          targetTime = Math.min(nextEventTime, currentTime + 100 * stepTolerance);
        }
        modelTypeIndex |= TYPE_INDEX_CONTINUOUS;
        do {
          synchronized (executionLock) {
            double nextStepTime = Math.min(targetTime, currentTime + stepTolerance);
            try {
              for (Agent agent : agentsWithEquations) {
                agent.getIntegrationManager_xjal().doStep(agent, currentTime, nextStepTime, false);
              }
            } catch (Throwable e) {
              EngineUtils.rethrowIfThreadDeath(e);
              reportErrorToExperiment(e);
              reportError(e, UiMessages.INTEGRATION_ERROR_CONTEXT);
              finishRun(false);
              return false;
            }
            currentTime = nextStepTime;

            try {
              for (Agent agent : agentsWithEquations) {
                agent.formulasExecute_xjal();
              }
              for (VariableDelay vd : variableDelays) {
                vd.updateToTime(currentTime);
              }
            } catch (Throwable e) {
              EngineUtils.rethrowIfThreadDeath(e);
              reportErrorToExperiment(e);
              reportError(e, UiMessages.FORMULA_ERROR_CONTEXT);
              finishRun(false);
              return false;
            }

            try {
              notifyConditions();
            } catch (Throwable e) {
              EngineUtils.rethrowIfThreadDeath(e);
              reportErrorToExperiment(e);
              reportError(e, UiMessages.NOTIFY_ERROR_CONTEXT);
              finishRun(false);
              return false;
            }
          }
          if (eventQueue.peekTime() == currentTime) {
            return true;
          }
        } while (!(Math.abs(currentTime - targetTime) < Math.min(stepTolerance, timeTolerance)));
        currentTime = targetTime;
        return true;
      }

      if (realTimeMode) {
        currentTime = Math.min(nextEventTime, currentTime + REAL_TIME_STEP_FRACTION * realTimeScale);
      } else {
        currentTime = nextEventTime; // just jump to the next event
      }
      return true;
    }
  }

  private void runLoop() {
    initVMethods();
    while (true) {
      if (pauseRequested) {
        state = PAUSED;
        break;
      }
      if (currentTime >= pauseTime) {
        pauseTime = Double.POSITIVE_INFINITY;
        runTimeMillis += System.currentTimeMillis() - runStartMillis;
        state = PAUSED;
        break;
      }

      if (!advanceOneStep()) {
        break;
      }

      if (realTimeMode) {
        //
        // Controlling the real time scaling
        //
        long difference = realTimeBaseMillis +
                (long) (1000.0 * (currentTime - realTimeBaseTime) / realTimeScale) -
                System.currentTimeMillis();

        if (difference < 0) {
          lateMillis += -difference;
        }

        if (difference > 0) {
          try {
            Thread.sleep(difference);
          } catch (InterruptedException e) {
            throw new RuntimeException(e);
          }

          realTimeBaseTime = currentTime;
          realTimeBaseMillis = System.currentTimeMillis();
        } else if (difference < -50) {
          realTimeBaseTime = currentTime;
          realTimeBaseMillis = System.currentTimeMillis();
        }
      }
    }
  }

  private void reportErrorToExperiment(Throwable e) {
    try {
      if (experiment instanceof Experiment) {
        ((Experiment<?>) experiment).onError(e);
      } else if (experiment instanceof ExperimentCustom) {
        ((ExperimentCustom) experiment).onError(e);
      }
    } catch (Throwable e2) {
      EngineUtils.rethrowIfThreadDeath(e2);
    }
  }

  private void finishRun(boolean success) {
    if (agentsToDestroy.size() > 0) {
      synchronized (stateLock) {
        synchronized (executionLock) {
          if (agentsToDestroy.size() > 0) {
            try {
              for (Agent a : agentsToDestroy) {
                a.onDestroy();
              }
            } catch (Throwable e) {
              EngineUtils.rethrowIfThreadDeath(e);
              reportError(e, UiMessages.DESTROY_ERROR_CONTEXT);
              success = false;
            }
            agentsToDestroy.clear();
          }
        }
      }
    }

    if (rootAgent != null) {
      // The root's finish hook runs after the queued agents are destroyed.
      try {
        rootAgent.doFinish();
      } catch (Throwable e) {
        EngineUtils.rethrowIfThreadDeath(e);
        reportError(e, UiMessages.DESTROY_ERROR_CONTEXT);
        success = false;
      }
    }

    runTimeMillis += System.currentTimeMillis() - runStartMillis;
    state = success ? FINISHED : ERROR;
    if (notifyExperimentOnFinish) {
      final Experiment<?> exp = getExperiment();
      if (exp != null) {
        exp.onEngineFinished();
      }
    }
    runnerThread = null;
  }

  ScheduledEvent scheduleEvent(EventOriginator originator, double time) {
    ScheduledEvent event;
    if (freeEventNode == null) {
      event = new ScheduledEvent(originator, time);
    } else {
      event = freeEventNode;
      freeEventNode = event.next;
      event.originator = originator;
      event.time = time;
    }
    eventQueue.insert(event);
    modelTypeIndex |= TYPE_INDEX_DISCRETE;
    return event;
  }

  void recycleEvent(ScheduledEvent event)
  {
    eventQueue.remove(event);
    event.originator = null;
    event.next = freeEventNode;
    freeEventNode = event;
  }

  /** Call this method from inside onChange() of the current agent to disable the "onChange". */
  void markSkipChange() {
    skipChangeNotification = true;
  }

  /**
   * Places the agent into the list of agents to be destroyed after the current event.
   */
  void addAgentToDestroy(Agent agent) {
    agentsToDestroy.add(agent);
  }

  /** Returns a (reference to) currently active event originator. */
  EventOriginator currentOriginator() {
    return currentEventOriginator;
  }

  /**
   * Adds the agent {@code agent} to the list. The list is used at each step to execute the
   * formulas and the integration of this agent.
   *
   * <p>This method is reserved for the internal MireMex usage, and should not be used for any other
   * kind of projects.
   */
  @MireMexInternalCodegenAPI
  public void registerAgentWithEquations(Agent agent) {
    agentsWithEquations.add(agent);
  }

  /**
   * Removes the agent {@code agent} from the list. The list is used at each step to execute the
   * formulas and the integration of this agent.
   *
   * <p>This method is reserved for the internal MireMex usage, and should not be used for any other
   * kind of projects.
   */
  @MireMexInternalCodegenAPI
  public boolean unregisterAgentWithEquations(Agent agent) {
    return agentsWithEquations.remove(agent);
  }

  /**
   * Adds the {@code VariableDelay} to the list, used for updating the delays at each step of the
   * engine execution.
   *
   * <p>This method is reserved for the internal MireMex usage, and should not be used for any other
   * kind of projects.
   *
   * @param vd {@code VariableDelay} to register
   */
  @MireMexInternalCodegenAPI
  public void registerDelay(VariableDelay vd) {
    variableDelays.add(vd);

    initVMethods();
  }

  /**
   * Removes the {@code VariableDelay} from the list, used for updating the delays at each step of
   * the engine execution.
   *
   * <p>This method is reserved for the internal MireMex usage, and should not be used for any other
   * kind of projects.
   *
   * @param vd {@code VariableDelay} to delete
   */
  @MireMexInternalCodegenAPI
  public void unregisterDelay(VariableDelay vd) {
    variableDelays.remove(vd);
  }

  void addConditionOriginator(EventOriginator eco) {
    conditionOriginators.add(eco);
  }

  boolean removeConditionOriginator(EventOriginator eco) {
    return conditionOriginators.remove(eco);
  }

  private boolean notifyConditions() {
    boolean anyActive = false;
    for (EventOriginator eco : conditionOriginators) {
      if (eco instanceof EventCondition) {
        ((EventCondition) eco).onChange();
      } else if (eco instanceof TransitionCondition) {
        ((TransitionCondition) eco).reevaluate();
      } else {
        error("INTERNAL ERROR: a predicate has been sumbitted by neither EventCondition nor TransitionCondition");
      }
      anyActive = anyActive || eco.isActive();
    }
    return anyActive;
  }

  public Random getDefaultRandomGenerator() {
    return defaultRandom;
  }

  public void setDefaultRandomGenerator(Random random) {
    if (random == null) {
      throw new IllegalArgumentException("DefaultRandomGenerator is null");
    }
    this.defaultRandom = random;
  }

  //******************************************************************************
  //
  //    Serialization support
  //
  //******************************************************************************

  private void writeObject(ObjectOutputStream s) throws IOException {
    if (vMethods.getLevel() != 0) {
      // The root agent is written ahead of the engine's own fields.
      s.writeObject(rootAgent);
      s.defaultWriteObject();
    }
  }

  private void readObject(ObjectInputStream s)
          throws IOException, ClassNotFoundException {
    StateInputStream in = (StateInputStream) s;
    in.setFallbackEngine(this);

    if (in.getRegistry().hasFlag(SnapshotVersion.LEGACY_FLAG)) {
      s.readObject();
    }

    s.defaultReadObject();
    initTransients();

    if (in.getEngine() != null) {
      Engine o = in.getEngine();
      deserializedEngine = o;

      //
      // Copy the deserialized state into the target engine.
      //

      o.agentsWithEquations = agentsWithEquations;
      o.absoluteTolerance = absoluteTolerance;
      o.currentEventOriginator = currentEventOriginator;
      o.defaultRandom = defaultRandom;
      o.variableDelays = variableDelays;
      o.agentsToDestroy = agentsToDestroy;
      o.modelSupervisor = modelSupervisor;
      o.skipChangeNotification = skipChangeNotification;
      o.eventQueue = eventQueue;
      o.finishRequested = finishRequested;
      o.methodChecker.copyFrom(methodChecker);
      o.stepTolerance = stepTolerance;
      o.modelTypeIndex = modelTypeIndex;
      o.pauseRequested = pauseRequested;
      o.conditionOriginators = conditionOriginators;
      o.rootAgent = rootAgent;
      o.relativeTolerance = relativeTolerance;
      o.startDate = startDate;
      o.startTime = startTime;
      o.state = state;
      o.currentTime = currentTime;
      o.databaseLogProperties = databaseLogProperties;
      o.timeUnit = timeUnit;
      o.timeTolerance = timeTolerance;
      o.updateTimeOrigin();

      o.realTimeBaseTime = o.currentTime;
      o.realTimeBaseMillis = System.currentTimeMillis();
    }
  }

  //
  // Just initializes transient fields
  //

  private void initTransients() {
    stateLock = new Object();
    executionLock = new Object();
    vMethods = new VMethodsState(VMethodsState.createDefault());
    vmCheckExpiry = -1;
  }

  protected Object readResolve() throws ObjectStreamException {
    if (deserializedEngine != null) {
      return deserializedEngine;
    }
    return this;
  }

  //******************************************************************************
  //
  //    Snapshot support
  //
  //******************************************************************************

  /**
   * Saves snapshot of current state of the simulation model in an external file located at
   * specified path.
   * <p>
   * The data is serialized with the Java serializer and compressed via GZIP.
   */
  public void saveRootObjectSnapshot(String path) {
    synchronized (this) {
      synchronized (stateLock) {
        synchronized (executionLock) {
          if (Thread.currentThread() == runnerThread) {
            error(UiMessages.SNAPSHOT_FROM_MODEL_THREAD_MESSAGE);
          }
          if (state == RUNNING) {
            error(UiMessages.SNAPSHOT_WHILE_RUNNING_MESSAGE);
          }
          if (vMethods.getLevel() == 0) {
            RuntimeException ex = new RuntimeException(UiMessages.NO_VMETHODS_MESSAGE);
            StackTraceElement[] stack = ex.getStackTrace();
            ex.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]}
                    : stack);
            throw ex;
          }
          if (rootAgent == null)
            error(UiMessages.NO_ROOT_MESSAGE);
          initVMethods();

          DataOutputStream dataOut = null;
          ObjectOutputStream out = null;
          try {
            try {
              // The header is written uncompressed first.
              FileOutputStream fileStream = new FileOutputStream(new File(path));
              dataOut = new DataOutputStream(fileStream);
              String key = EngineUtils.settingsKey + SnapshotVersion.CURRENT + "\n";
              dataOut.writeUTF(key);
              dataOut.writeInt(SnapshotVersion.CURRENT.major());
              dataOut.writeInt(SnapshotVersion.CURRENT.minor());
              dataOut.flush();
              dataOut = null;

              // Let's continue writing gzipped snapshot
              out = new ObjectOutputStream(new GZIPOutputStream(new BufferedOutputStream(fileStream)));
              if (vMethods.getLevel() == 0) {
                RuntimeException ex = new RuntimeException(UiMessages.NO_VMETHODS_MESSAGE);
                StackTraceElement[] stack = ex.getStackTrace();
                ex.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]}
                        : stack);
                throw ex;
              }
              out.writeUTF(experiment.getClass().getName());
              out.writeObject(this);
            } finally {
              if (dataOut != null) {
                dataOut.close();
                dataOut = null;
              }
              if (out != null) {
                out.close();
                out = null;
              }
              System.gc();
            }
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
  }

  /**
   * Loads snapshot of main root object from an external file located at specified path and sets
   * it as the root object of this engine.
   */
  public Agent loadRootObjectFromSnapshot(String path) {
    return loadRootObjectFromSnapshot(path, true);
  }

  /**
   * Loads snapshot of main root object from an external file located at specified path.
   * Allows to specify whether the snapshot should be cached after loading to be reused next time for speedup.
   */
  public Agent loadRootObjectFromSnapshot(String path, boolean useCache) {
    synchronized (this) {
      synchronized (stateLock) {
        synchronized (executionLock) {
          if (vMethods.getLevel() == 0) {
            RuntimeException ex = new RuntimeException(UiMessages.NO_VMETHODS_MESSAGE);
            StackTraceElement[] stack = ex.getStackTrace();
            ex.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]}
                    : stack);
            throw ex;
          }
          if (rootAgent != null)
            error(UiMessages.ROOT_ALREADY_LOADED_MESSAGE);

          State oldState = state;
          state = PLEASE_WAIT;
          initVMethods();
          try {
            InputStream stream = null;
            if (useCache) {
              if (!path.equals(snapshotPath)) {
                snapshotPath = path;
                snapshotBytes = null;
                InputStream inputStream = EngineUtils.openStream(presentation, path);
                int snapshotSize = inputStream.available();
                try {
                  if (snapshotSize <= Integer.MAX_VALUE) {
                    byte[] cache = inputStream.readAllBytes();
                    inputStream.close();
                    snapshotBytes = cache;
                  }
                } catch (OutOfMemoryError e) {
                  System.err.println(String.format(UiMessages.SNAPSHOT_TOO_LARGE_FORMAT, snapshotSize));
                } finally {
                  if (inputStream != null) {
                    inputStream.close();
                  }
                }
              }
              if (snapshotBytes != null) {
                stream = new ByteArrayInputStream(snapshotBytes);
              }
            } else {
              flushSnapshotCache();
            }

            if (stream == null) {
              stream = EngineUtils.openStream(presentation, path);
            }

            readSnapshot(stream, this);
            return rootAgent;
          } catch (Exception e) {
            // roll back
            state = oldState;
            e.printStackTrace();
            throw new RuntimeException(e);
          }
        }
      }
    }
  }

  private Engine readSnapshot(InputStream stream, Engine engine)
          throws Exception {
    DataInputStream dataIn = null;
    StateInputStream objectIn = null;
    try {
      // The same way as in saveRootObjectSnapshot(String), we first read the header.
      dataIn = new DataInputStream(stream);
      String headerLine = null;
      try {
        headerLine = dataIn.readUTF();
      } catch (Exception e) {
        // A missing header is reported below.
      }

      if (headerLine == null
              || !headerLine.startsWith(EngineUtils.settingsKey)) {
        throw new RuntimeException(UiMessages.INVALID_SNAPSHOT_MESSAGE);
      }
      int major = dataIn.readInt();
      int minor = dataIn.readInt();

      SnapshotVersion version = new SnapshotVersion(major, minor);
      dataIn = null;
      if (!SnapshotVersion.CURRENT.isSupported(version)) {
        String format = SnapshotVersion.CURRENT.isNewer(version)
                ? UiMessages.VERSION_SUFFIX_LEGACY : "";
        throw new RuntimeException(String.format(UiMessages.SNAPSHOT_VERSION_FORMAT, version, SnapshotVersion.CURRENT, format));
      }

      objectIn = new StateInputStream(
              new GZIPInputStream(new BufferedInputStream(stream)),
              version,
              engine);

      // Skip the experiment class name.
      objectIn.readUTF();
      Engine result = (Engine) objectIn.readObject();
      objectIn.readAllData();
      return result;
    } finally {
      if (dataIn != null) {
        dataIn.close();
        dataIn = null;
      }
      if (objectIn != null) {
        objectIn.close();
        objectIn = null;
      }
      if (stream != null) {
        stream.close();
        stream = null;
      }
      System.gc();
    }
  }

  /** Flushes the snapshot data cached by {@link #loadRootObjectFromSnapshot(String, boolean)}. */
  public void flushSnapshotCache() {
    snapshotPath = null;
    snapshotBytes = null;
  }

  //******************************************************************************
  //
  //    V-methods support
  //
  //******************************************************************************

  /**
   * Performs agent-specific checks against restrictions imposed by v-methods.
   * <p>
   * <b>This method is reserved for the internal MireMex usage, and should not be used for any other kind of
   * projects.</b>
   */
  void checkAgentVMethods(Agent agent) {
    String errorMessage;

    errorMessage = methodChecker.checkLimit(agent);
    if (errorMessage != null) {
      ModelException e = new ModelException(errorMessage);
      e.setSystemMessage(true);
      throw EngineUtils.trimStackTop(e, 2);
    }
  }

  /**
   * Returns Engine's ModelDatabase instance to connect to reports database attached to model. See {@link
   * ModelDatabase} documentation for details.
   */
  public ModelDatabase getModelDatabase() {
    if (modelDatabase == null) {
      modelDatabase = new ModelDatabase(this, getModelProperties(), getDatabaseLogProperties());
    }
    return modelDatabase;
  }

  /** Disconnect all active connections to the database. */
  void disconnectDatabase() {
    ModelDatabase database = modelDatabase;
    if (database != null) {
      database.disconnect();
    }
  }

  private DatabaseLogProperties getDatabaseLogProperties()
  {
    if(databaseLogProperties == null)
      databaseLogProperties = new DatabaseLogProperties();
    return databaseLogProperties;
  }

  /**
   * Returns internal engine data storage which contains data extracted from model.
   *
   * <p>This method is reserved for the internal MireMex usage, and should not be used for any other
   * kind of projects.
   */
  @MireMexInternalAPI
  public ModelProperties getModelProperties()
  {
    if(modelProperties == null)
    {
      modelProperties = new ModelProperties();

      try
      {
        modelProperties.load(EngineUtils.getOutermostClass(experiment));
      }
      catch (IOException e)
      {
        // properties stay empty
      }
      catch(NullPointerException e)
      {
        System.err.println("Couldn't load model properties: Engine has no reference to experiment. Probably it was created manually by using constructor. For 'custom experiments' please use function createEngine().");
      }
    }

    return modelProperties;
  }

  private transient MethodInvoker propertyHelper;

  @MireMexInternalAPI
  MethodInvoker getPropertyHelper() {
    if (propertyHelper == null) {
      propertyHelper = new MethodInvoker(getModelProperties());
    }
    return propertyHelper;
  }
}
