/*
 * Holds waiting agents in a ring buffer ordered first-in-first-out, last-in-first-out, by numeric
 * priority or by a pairwise comparison, and lets them leave by a main exit, a timeout exit or a
 * preemption exit. Agents arrive through an inner input block whose hooks reserve a place, may
 * push out a buffered agent when the queue is full, and then insert the newcomer. Three inner
 * output blocks take out the head, the expired agents or the pushed-out agents. State for each
 * agent lives in its TransferState extension: spareDouble1 is the timeout deadline, spareDouble2
 * the priority, and spareObject1 links a pushed-out agent to the newcomer that pushed it out. A
 * deadline-ordered priority queue drives the nextOutTimeout event, and three asynchronous actions
 * rerun dispatching after capacity changes, removals and changes of the leading agent.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationMovingLocationProvider;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Iterable yields buffered agents in queue order first, then the pushed-out agents that are still
 * waiting for the preemption exit.
 */
public class Queue<T extends Agent> extends DEBlockResCompatible implements EntityContainer<T>, EntityLocationUpdater, ResourceCompatibleBlock, Iterable<T> {

  /**
   * Limit checked against size(), which also counts pushed-out agents that have not yet left. It
   * must be positive: applyCapacity and onCreate report an error otherwise. It is not used as a
   * limit while maximumCapacity is true.
   */
  public int capacity;

  /**
   * When true the queue has no limit. onCreate gives the buffer at least 10 slots, and the add
   * methods double the array instead of throwing when it is full. canPreempt also turns preemption
   * off in this case.
   */
  public boolean maximumCapacity;

  /**
   * Where waiting agents are drawn. With null, updateCoordinates returns false without moving
   * anyone.
   */
  public AnimationStaticLocationProvider entityLocation;

  /**
   * Ordering rule fixed at creation. set_queuing reports an error on any later change, so the
   * buffer order never has to be rebuilt for a new mode.
   */
  public Queue.QueuingMode queuing;

  /**
   * With timeouts on, each reserved entry gets time() plus timeout(agent) as its deadline in
   * spareDouble1 and joins timeoutQueue when that deadline is finite. The setter refuses changes
   * after creation.
   */
  public boolean enableTimeout;

  /**
   * Applies only with a limited capacity, and then lets a full queue send an agent to the
   * preemption exit. In FIFO mode that agent is always the newcomer itself; in the other modes it
   * can be the last buffered agent.
   */
  public boolean enablePreemption;

  /**
   * Passed on to TransferExt.placeEntity when an agent enters and to releaseLocation when it
   * leaves the buffer.
   */
  public boolean restoreEntityLocationOnExit;

  public boolean forceStatisticsCollection;

  /**
   * Parameter names built on first use by getParameterNames and shared by all instances.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Ring buffer of agents in queue order. Logical index i lives at physical slot (headIndex + i) %
   * buffer.length. onCreate sizes it and only ensureBufferCapacity replaces it.
   */
  private Agent[] buffer;

  /**
   * Physical slot of the last buffered agent. It has meaning only while headIndex is not -1.
   */
  private int tailIndex;

  /**
   * Agents pushed out by preemption that wait to leave through outputP. They still count in size()
   * and come after the buffer in get and iterator. It is an immutable empty list unless onCreate
   * finds preemption on and a mode other than FIFO.
   */
  private List<T> overflowEntities;

  /**
   * Number of agents currently announced as ready on the timeout exit. The timer branch and resume
   * raise it. Every cancelled timeout notice and every exit there lowers it. It decides whether
   * decoratorOutT is shown.
   */
  private int timeoutReadyCount;

  /**
   * Reservations made by reserveEntry that have not yet turned into an entry or been cancelled.
   * dispatchPending pulls waiting agents in only while this is positive.
   */
  private int enterReserveCount;

  public static final Queue.QueuingMode QUEUING_FIFO = QueuingMode.QUEUING_FIFO;

  public static final Queue.QueuingMode QUEUING_PRIORITY = QueuingMode.QUEUING_PRIORITY;

  public static final Queue.QueuingMode QUEUING_COMPARISON = QueuingMode.QUEUING_COMPARISON;

  /**
   * Physical slot of the first buffered agent, or -1 for an empty buffer. The marker is needed
   * because the formula in bufferCount can never give zero.
   */
  private int headIndex;

  /**
   * False only while dispatchPending admits a batch. This keeps enterAgent from restarting
   * nextOutTimeout for every agent; dispatchPending restarts it once at the end.
   */
  private boolean allowTimeoutUpdate;

  public static final Queue.QueuingMode QUEUING_LIFO = QueuingMode.QUEUING_LIFO;

  /**
   * Model time of the last layout pass in updateCoordinates. It starts as NaN so the first call
   * always runs, since NaN equals no time.
   */
  private double lastCoordinatesTime;

  /**
   * One comparator shared by all queues; it orders timeoutQueue by deadline.
   */
  private static final Comparator<Agent> timeoutComparator = new TimeoutComparator();

  @MireMexCustomSerialization
  private transient PriorityQueue<T> timeoutQueue;

  /**
   * Set on the first call of checkConnections, so the port wiring is checked once, at the first
   * reservation.
   */
  public boolean initialized;

  /**
   * Agents held in place by suspend. getFirst, getLast, takeFirstFromBuffer, the timeout exit and
   * head announcements all skip them. Only agents found in the buffer are added, and remove(int)
   * drops them. That is why findFirstUnsuspended can compare sizes to detect a buffer in which
   * every agent is suspended.
   */
  private LinkedHashSet<T> suspendedAgents = new LinkedHashSet<T>();

  @MireMexInternalCodegenAPI
  private static Map<String,IElementDescriptor> elementDescriptors = null;

  /**
   * Single timer for the timeout exit. It is restarted to the earliest pending deadline and, when
   * it fires, runs the branch in executeActionOf.
   */
  public EventTimeout nextOutTimeout = new EventTimeout(this);

  @MireMexInternalCodegenAPI
  private static short codegenCounter = 0;

  /**
   * Input block of the Queue
   */
  @MireMexInternalAPI
  public InputBlock<T> input;

  /**
   * Timeout exit block of the Queue
   */
  @MireMexInternalAPI
  public OutputBlock<T> outputT;

  /**
   * Preemption exit block of the Queue
   */
  @MireMexInternalAPI
  public OutputBlock<T> outputP;

  /**
   * Main exit block of the Queue
   */
  @MireMexInternalAPI
  public OutputBlock<T> output;

  /**
   * Runs dispatchPending later. It is requested when capacity grows or becomes unlimited.
   */
  @MireMexInternalAPI
  public AsynchronousSingleAction_xjal acceptPendingEntitiesAsync;

  /**
   * Runs dispatchAfterExit later. remove(int, FlowchartBlock) requests it after taking an agent
   * out.
   */
  @MireMexInternalAPI
  public AsynchronousSingleAction_xjal checkOnEntityRemovedAsync;

  /**
   * Runs dispatchAfterExit later. sortEntities, suspend and resume request it when the leading
   * agent may have changed.
   */
  @MireMexInternalAPI
  public AsynchronousSingleAction_xjal checkForNewLeaderAsync;

  /**
   * Time-weighted samples of size(), added by reset(). onStartup sets it to null when statistics
   * are not collected, so every user checks for null.
   */
  public StatisticsContinuous statsSize = new StatisticsContinuous();

  @MireMexInternalCodegenAPI
  private static Font baseFont = new Font("SansSerif",Font.PLAIN,10);

  @MireMexInternalCodegenAPI
  private static Font outFont = baseFont;

  @MireMexInternalCodegenAPI
  private static Font sizeFont = baseFont;

  @MireMexInternalCodegenAPI
  private static Font outPTFont = baseFont;

  private static Color highlightColor;

  private static Color backgroundColor;

  /**
   * Shape ids used by every presentation switch below. An id listed in a group array must match
   * the case that describes that shape.
   */
  private static final int iconClickSensorId = 1;

  private static final int iconInfoInId = 2;

  private static final int iconInfoOutId = 3;

  private static final int iconInfoSizeId = 4;

  private static final int iconInfoOutPTId = 5;

  private static final int iconInfoId = 6;

  private static final int iconBackgroundId = 7;

  private static final int iconBarUtilizationId = 8;

  private static final int iconInfoButtonId = 9;

  private static final int iconInfoButtonLineId = 10;

  private static final int line6Id = 11;

  private static final int line7Id = 12;

  private static final int line3Id = 13;

  private static final int line4Id = 14;

  private static final int line5Id = 15;

  private static final int iconMnemonicId = 16;

  private static final int decoratorInId = 17;

  private static final int decoratorOutId = 18;

  private static final int decoratorOutPId = 19;

  private static final int decoratorOutTId = 20;

  private static final int indicatorCouldNotExitPId = 21;

  private static final int indicatorCouldNotExitTId = 22;

  private static final int indicatorCouldNotExitId = 23;

  private static final int iconIndicatorsId = 24;

  /**
   * First id after the fixed shape ids 1 to 24.
   */
  @MireMexInternalCodegenAPI
  private static int spareShapeId = 25;

  @MireMexInternalCodegenAPI
  private static int[] emptyGroupShapes;

  /**
   * Id 0 is the root group. getShapeGroupContent reports it as empty and getPersistentShape maps
   * it to null.
   */
  private static final int rootShapeId = 0;

  @MireMexInternalCodegenAPI
  private static int[] topLevelShapes;

  /**
   * Id -1 names the top-level group, whose members are listed in topLevelShapes.
   */
  private static final int topGroupId = -1;

  @MireMexInternalCodegenAPI
  private static int[] infoGroupShapes;

  @MireMexInternalCodegenAPI
  private static int[] mnemonicGroupShapes;

  @MireMexInternalCodegenAPI
  private static int[] indicatorGroupShapes;

  /**
   * Point offsets of the five-point click-sensor polygon and the three-point info button, filled
   * by the static initializer.
   */
  @MireMexInternalCodegenAPI
  private static double[] clickSensorDx;

  @MireMexInternalCodegenAPI
  private static double[] clickSensorDy;

  @MireMexInternalCodegenAPI
  private static double[] buttonDx;

  @MireMexInternalCodegenAPI
  private static double[] buttonDy;

  public FlowchartMappedPort in = new FlowchartMappedPort(this);

  public FlowchartMappedPort out = new FlowchartMappedPort(this);

  public FlowchartMappedPort outTimeout = new FlowchartMappedPort(this);

  public FlowchartMappedPort outPreempted = new FlowchartMappedPort(this);

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 723435773098498218L;

  static {
    new Color(-8740391, true);
    new Color(-8740391, true);
    // Group membership tables read by getShapeGroupContent. Every id listed here also has a case
    // in getShapeType.
    emptyGroupShapes = new int[0];
    topLevelShapes = new int[]{iconClickSensorId,iconInfoId,iconBackgroundId,iconBarUtilizationId,iconInfoButtonId,iconInfoButtonLineId,iconMnemonicId,iconIndicatorsId};
    infoGroupShapes = new int[]{iconInfoInId,iconInfoOutId,iconInfoSizeId,iconInfoOutPTId};
    mnemonicGroupShapes = new int[]{line6Id,line7Id,line3Id,line4Id,line5Id};
    indicatorGroupShapes = new int[]{decoratorInId,decoratorOutId,decoratorOutPId,decoratorOutTId,indicatorCouldNotExitPId,indicatorCouldNotExitTId,indicatorCouldNotExitId};
    // The point arrays are built once, so getShapePointsDx and getShapePointsDy return the same
    // arrays on every call.
    clickSensorDx = defaultClickSensorDx();
    clickSensorDy = defaultClickSensorDy();
    buttonDx = defaultButtonDx();
    buttonDy = defaultButtonDy();
  }

  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    // Default capacity written by setParametersToDefaultValues.
    return 100;
  }

  /**
   * A value equal to the current one is ignored. Otherwise the value is stored, applyCapacity
   * validates it and reacts using the old value, and onChange runs last.
   */
  public void set_capacity(int var_capacity) {
    if (var_capacity == capacity) {
      return;
    }
    int var_capacity_old = capacity;
    capacity = var_capacity;
    applyCapacity(var_capacity_old);
    onChange();
  }

  /**
   * Passes the current capacity as the old one. applyCapacity then still validates and grows the
   * buffer, but the "grew" test is false and no dispatch is requested.
   */
  private void reapplyCapacity() {
    applyCapacity(capacity);
  }

  @MireMexInternalCodegenAPI
  private void applyCapacity(int var_capacity_old) {
    // capacity.onChanged.
    if (capacity <= 0) {
      error(Messages.format(Messages.CAPACITY_NOT_POSITIVE));
    }
    
    // The array only ever grows. Lowering capacity keeps the larger array, and the size() <
    // capacity checks stop new entries. Example: 100 to 150 reallocates 150 slots and unwraps the
    // ring; 100 to 50 keeps 100 slots.
    ensureBufferCapacity(capacity);
    
    // Waiting agents can only be let in when a limited capacity actually rises. A switch to
    // unlimited capacity is handled in applyMaximumCapacity.
    if (capacity > var_capacity_old && !maximumCapacity) {
    
      // If there are some entities waiting, dispatch some of them into the queue until its full.
      acceptPendingEntitiesAsync.restartEventIfIdle();
    }
  }

  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() {
    return false;
  }

  public void set_maximumCapacity(boolean var_maximumCapacity) {
    if (var_maximumCapacity == maximumCapacity) {
      return;
    }
    boolean var_maximumCapacity_old = maximumCapacity;
    maximumCapacity = var_maximumCapacity;
    applyMaximumCapacity(var_maximumCapacity_old);
    onChange();
  }

  /**
   * Passing the current value as the old one means applyMaximumCapacity never sees a switch from
   * off to on, so nothing is dispatched.
   */
  private void reapplyMaximumCapacity() {
    applyMaximumCapacity(maximumCapacity);
  }

  @MireMexInternalCodegenAPI
  private void applyMaximumCapacity(boolean var_maximumCapacity_old) {
    // maximumCapacity.onChanged.
    if (maximumCapacity && !var_maximumCapacity_old) {
      // If some agents were waiting when the maximum capacity was set, they have to be dispatched right away.
      acceptPendingEntitiesAsync.restartEventIfIdle();
    }
  }

  @MireMexInternalCodegenAPI
  public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
    return null;
  }

  /**
   * Providers are compared by reference. A different provider is checked through
   * TransferExt.checkLocation before onChange runs.
   */
  public void set_entityLocation(AnimationStaticLocationProvider var_entityLocation) {
    if (var_entityLocation == entityLocation) {
      return;
    }
    entityLocation = var_entityLocation;
    applyEntityLocation();
    onChange();
  }

  private void reapplyEntityLocation() {
    applyEntityLocation();
  }

  @MireMexInternalCodegenAPI
  private void applyEntityLocation() {
    // entityLocation.onChanged.
    TransferExt.checkLocation(entityLocation);
  }

  @MireMexInternalCodegenAPI
  public Queue.QueuingMode _queuing_DefaultValue_xjal() {
    return QUEUING_FIFO;
  }

  /**
   * The new mode is stored and then an error is reported, so the mode cannot be changed after
   * creation.
   */
  public void set_queuing(Queue.QueuingMode var_queuing) {
    if (var_queuing == queuing) {
      return;
    }
    queuing = var_queuing;
    rejectQueuingChange();
    onChange();
  }

  private void reapplyQueuing() {
    rejectQueuingChange();
  }

  @MireMexInternalCodegenAPI
  private void rejectQueuingChange() {
    error(Messages.format(Messages.PARAMETER_NOT_CHANGEABLE, "queuing"));
  }

  /**
   * Priority used by QUEUING_PRIORITY. applyPriority reads it on entry and sortEntities reads it
   * again. Larger values sit nearer the head, NaN is rejected, and the default 0 for every agent
   * keeps arrival order.
   */
  public double priority(T agent) {
    return 0.0;
  }

  /**
   * Used by QUEUING_COMPARISON: true means agent1 belongs before agent2. findComparisonIndex uses
   * binary search and assumes that, for a new agent, the result is false over a prefix of the
   * buffer and true over the rest. The default false appends every agent at the tail.
   */
  public boolean comparison(T agent1, T agent2) {
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean _enableTimeout_DefaultValue_xjal() {
    return false;
  }

  public void set_enableTimeout(boolean var_enableTimeout) {
    if (var_enableTimeout == enableTimeout) {
      return;
    }
    enableTimeout = var_enableTimeout;
    rejectEnableTimeoutChange();
    onChange();
  }

  private void reapplyEnableTimeout() {
    rejectEnableTimeoutChange();
  }

  @MireMexInternalCodegenAPI
  private void rejectEnableTimeoutChange() {
    error(Messages.format(Messages.PARAMETER_NOT_CHANGEABLE, "enableTimeout"));
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double timeout(T agent) {
    return 100.0;
  }

  /**
   * Converts the second-based value into the requested units. enterAgent asks for the model's own
   * time units.
   */
  public final double timeout(T agent, TimeUnits timeUnits) {
    return SECOND.convertTo(timeout(agent), timeUnits);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeout() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeout() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public boolean _enablePreemption_DefaultValue_xjal() {
    return false;
  }

  public void set_enablePreemption(boolean var_enablePreemption) {
    if (var_enablePreemption == enablePreemption) {
      return;
    }
    enablePreemption = var_enablePreemption;
    rejectEnablePreemptionChange();
    onChange();
  }

  private void reapplyEnablePreemption() {
    rejectEnablePreemptionChange();
  }

  @MireMexInternalCodegenAPI
  private void rejectEnablePreemptionChange() {
    error(Messages.format(Messages.PARAMETER_NOT_CHANGEABLE, "enablePreemption"));
  }

  @MireMexInternalCodegenAPI
  public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
    return true;
  }

  public void set_restoreEntityLocationOnExit(boolean var_restoreEntityLocationOnExit) {
    if (var_restoreEntityLocationOnExit == restoreEntityLocationOnExit) {
      return;
    }
    restoreEntityLocationOnExit = var_restoreEntityLocationOnExit;
    onChange();
  }

  private void reapplyRestoreEntityLocation() {
  }

  @MireMexInternalCodegenAPI
  private static void initRestoreLocationStatics() {
  }

  @MireMexInternalCodegenAPI
  public boolean _forceStatisticsCollection_DefaultValue_xjal() {
    return false;
  }

  public void set_forceStatisticsCollection(boolean var_forceStatisticsCollection) {
    if (var_forceStatisticsCollection == forceStatisticsCollection) {
      return;
    }
    forceStatisticsCollection = var_forceStatisticsCollection;
    onChange();
  }

  private void reapplyForceStatistics() {
  }

  @MireMexInternalCodegenAPI
  private static void initStatisticsStatics() {
  }

  /**
   * Callback after an entry. A reserved agent has already been inserted and placed; an entry
   * without a reservation reaches only this call.
   */
  public void onEnter(T agent) {
  }

  /**
   * Called from the main exit's onAtExit hook through notifyAtExit.
   */
  public void onAtExit(T agent) {
  }

  public void onExit(T agent) {
  }

  /**
   * Called from exitOnTimeout once an agent leaves by the timeout exit.
   */
  public void onExitTimeout(T agent) {
  }

  /**
   * Called from exitPreempted, both for pushed-out buffered agents and for newcomers sent straight
   * to the preemption exit.
   */
  public void onExitPreempted(T agent) {
  }

  @Override
  public void onRemove(T agent) {
  }

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    capacity = _capacity_DefaultValue_xjal();
    maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    entityLocation = _entityLocation_DefaultValue_xjal();
    queuing = _queuing_DefaultValue_xjal();
    enableTimeout = _enableTimeout_DefaultValue_xjal();
    enablePreemption = _enablePreemption_DefaultValue_xjal();
    restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
    forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String fieldName, Object value, boolean callSetter) {
    switch (fieldName) {
      case "capacity": {
        if (callSetter) {
          set_capacity(((Number) value).intValue());
        }
        else {
          capacity = ((Number) value).intValue();
        }
        return true;
      }
      case "maximumCapacity": {
        if (callSetter) {
          set_maximumCapacity(((Boolean) value).booleanValue());
        }
        else {
          maximumCapacity = ((Boolean) value).booleanValue();
        }
        return true;
      }
      case "entityLocation": {
        if (callSetter) {
          set_entityLocation(((AnimationStaticLocationProvider) value));
        }
        else {
          entityLocation = ((AnimationStaticLocationProvider) value);
        }
        return true;
      }
      case "queuing": {
        if (callSetter) {
          set_queuing(((Queue.QueuingMode) value));
        }
        else {
          queuing = ((Queue.QueuingMode) value);
        }
        return true;
      }
      case "enableTimeout": {
        if (callSetter) {
          set_enableTimeout(((Boolean) value).booleanValue());
        }
        else {
          enableTimeout = ((Boolean) value).booleanValue();
        }
        return true;
      }
      case "enablePreemption": {
        if (callSetter) {
          set_enablePreemption(((Boolean) value).booleanValue());
        }
        else {
          enablePreemption = ((Boolean) value).booleanValue();
        }
        return true;
      }
      case "restoreEntityLocationOnExit": {
        if (callSetter) {
          set_restoreEntityLocationOnExit(((Boolean) value).booleanValue());
        }
        else {
          restoreEntityLocationOnExit = ((Boolean) value).booleanValue();
        }
        return true;
      }
      case "forceStatisticsCollection": {
        if (callSetter) {
          set_forceStatisticsCollection(((Boolean) value).booleanValue());
        }
        else {
          forceStatisticsCollection = ((Boolean) value).booleanValue();
        }
        return true;
      }
    }
    return super.setParameter(fieldName, value, callSetter);
  }

  @Override
  public <T> T getParameter(String fieldName) {
    switch (fieldName) {
      case "capacity":
        return ((T) ((java.lang.Integer) capacity));
      case "maximumCapacity":
        return ((T) ((java.lang.Boolean) maximumCapacity));
      case "entityLocation":
        return ((T) entityLocation);
      case "queuing":
        return ((T) queuing);
      case "enableTimeout":
        return ((T) ((java.lang.Boolean) enableTimeout));
      case "enablePreemption":
        return ((T) ((java.lang.Boolean) enablePreemption));
      case "restoreEntityLocationOnExit":
        return ((T) ((java.lang.Boolean) restoreEntityLocationOnExit));
      case "forceStatisticsCollection":
        return ((T) ((java.lang.Boolean) forceStatisticsCollection));
    }
    return (T) super.getParameter(fieldName);
  }

  @Override
  public String[] getParameterNames() {
    // Built once and shared statically: superclass names first, then the eight parameters of this
    // block.
    if (parameterNames == null) {
      List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      names.add("capacity");
      names.add("maximumCapacity");
      names.add("entityLocation");
      names.add("queuing");
      names.add("enableTimeout");
      names.add("enablePreemption");
      names.add("restoreEntityLocationOnExit");
      names.add("forceStatisticsCollection");
      parameterNames = names.toArray(new String[names.size()]);
    }
    return parameterNames;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String,IElementDescriptor> getElementDesciptors() {
    // Built on first request from the superclass map and this class, then shared statically.
    if (elementDescriptors == null) {
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Queue.class);
    }
    return elementDescriptors;
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(EventTimeout timeout) {
    // Only the timeout timer is named here; any other timeout falls through to the superclass.
    if (timeout == nextOutTimeout) {
      return "nextOutTimeout";
    }
    return super.getNameOf(timeout);
  }

  @MireMexInternalCodegenAPI
  @Override
  public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
    if (eventTimeout == nextOutTimeout) {
      return EVENT_TIMEOUT_MODE_USER;
    }
    return super.getModeOf(eventTimeout);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
    if (eventTimeout == nextOutTimeout) {
      // The configured first time is 0 and the period 1 minute. In this class the timer is moved
      // with restartTo to actual deadlines.
      return toModelTime(0.0, MINUTE);
    }
    return super.getFirstOccurrenceTime(eventTimeout);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double evaluateTimeoutOf(EventTimeout eventTimeout) {
    if (eventTimeout == nextOutTimeout) {
      return toModelTime(1.0, MINUTE);
    }
    return super.evaluateTimeoutOf(eventTimeout);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void executeActionOf(EventTimeout eventTimeout) {
    // Fires at the earliest deadline and takes every agent sharing it from timeoutQueue. Each one
    // loses any notice on the main exit and, unless suspended, is announced on the timeout exit.
    // Example: deadlines 5, 5 and 8 at time 5 announce both agents with deadline 5 and restart the
    // timer to 8.
    if (eventTimeout == nextOutTimeout) {
      T entity = timeoutQueue.poll();
      TransferState state = (TransferState) entity.ext(TransferExt.ProcessModelKeys);
      // limit is the shared deadline of this firing; the loop stops at the first agent whose
      // deadline differs.
      double limit = state.spareDouble1;
    
      for (; ; ) {
        // An agent announced on the main exit would otherwise be offered on two exits at once.
        if (output.hasReadyPort(state)) {
          output.cancelReady(entity);
        }
        // A suspended agent is only dropped from timeoutQueue here. resume later sends it to the
        // timeout exit because its deadline has passed.
        if (!suspendedAgents.contains(entity)) {
          outputT.notifyReady(entity);
          timeoutReadyCount++;
        }
        if (timeoutQueue.isEmpty()) {
          break;
        }
        state = (TransferState) timeoutQueue.peek().ext(TransferExt.ProcessModelKeys);
        // Deadlines are compared exactly. The first differing one becomes the next firing time.
        if (state.spareDouble1 != limit) {
          nextOutTimeout.restartTo(state.spareDouble1);
          break;
        }
        entity = timeoutQueue.poll();
      }
      return;
    }
    super.executeActionOf(eventTimeout);
  }

  @Override
  public String getNameOf(Agent _instance) {
    if (_instance == input) {
      return "input";
    }
    if (_instance == outputT) {
      return "outputT";
    }
    if (_instance == outputP) {
      return "outputP";
    }
    if (_instance == output) {
      return "output";
    }
    if (_instance == acceptPendingEntitiesAsync) {
      return "acceptPendingEntitiesAsync";
    }
    if (_instance == checkOnEntityRemovedAsync) {
      return "checkOnEntityRemovedAsync";
    }
    if (_instance == checkForNewLeaderAsync) {
      return "checkForNewLeaderAsync";
    }
    return super.getNameOf(_instance);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent _instance) {
    return super.getAnimationSettingsOf(_instance);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  private InputBlock<T> createInputBlock() {
    // Connects the input block's hooks to this queue. receiveImmediately asks for free room,
    // onAtEnter reserves a place, forwardImmediatelyToOutput decides preemption, outputBlock names
    // the preemption exit, onCancelEnter returns a reservation and onEnter inserts the agent.
    return new InputBlock<T>(getEngine(), this, null) {

      @Override
      public boolean isOpen() {
        return isEnabledByDefault();
      }

      @Override
      public boolean forwardImmediatelyToOutput(T agent, boolean reserved) {
        return Queue.this.acceptEntering(agent, reserved);
      }

      @Override
      public OutputBlock<T> outputBlock(T agent, boolean reserved) {
        // The preemption exit is the only target offered for agents that are passed straight
        // through.
        return Queue.this.getOutputP();
      }

      @Override
      public boolean receiveImmediately(T agent, boolean reserved) {
        return Queue.this.hasFreeCapacity();
      }

      @Override
      public void onAtEnter(T agent) {
        Queue.this.reserveEntry();
      }

      @Override
      public void onCancelEnter(T agent, boolean reserved) {
        Queue.this.releaseEnterReservation(reserved);
      }

      @Override
      public void onEnter(T agent, boolean reserved) {
        Queue.this.enterAgent(agent, reserved);
      }

    };
  }

  private void reapplyInputBlock(InputBlock<T> block) {
  }

  @MireMexInternalCodegenAPI
  private void setupInputBlock(InputBlock<T> block) {
    instantiateInputBlock(block);
  }

  private static void initInputBlockStatics() {
  }

  @MireMexInternalCodegenAPI
  private static void instantiateInputBlock(InputBlock block) {
    block.create();
  }

  private OutputBlock<T> createOutputTBlock() {
    // Timeout exit. A request picks an expired, unsuspended agent, an immediate retrieval removes
    // the named agent, and onExit adjusts the count and runs callbacks.
    return new OutputBlock<T>(getEngine(), this, null) {

      @Override
      public T entityRetrievalByRequest(List<DEPort> ports, boolean check) {
        return Queue.this.selectTransmittable(this, ports);
      }

      @Override
      public void entityRetrievalImmediate(T agent) {
        Queue.this.removeFromBuffer(agent);
      }

      @Override
      public void onExit(T agent) {
        Queue.this.exitOnTimeout(agent);
      }

    };
  }

  private void reapplyOutputTBlock(OutputBlock<T> block) {
    configureOutputTDefaults(block);
  }

  @MireMexInternalCodegenAPI
  private void setupOutputTBlock(OutputBlock<T> block) {
    instantiateOutputTBlock(block);
  }

  private static void configureOutputTDefaults(OutputBlock block) {
    // The timeout exit pushes agents out; the disconnected-port flag keeps the block's default.
    block.pushProtocol = true;
    block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void instantiateOutputTBlock(OutputBlock block) {
    block.create();
  }

  private OutputBlock<T> createOutputPBlock() {
    // Preemption exit. Requests are served from overflowEntities or from the input; onExit admits
    // a linked newcomer.
    return new OutputBlock<T>(getEngine(), this, null) {

      @Override
      public T entityRetrievalByRequest(List<DEPort> ports, boolean check) {
        return Queue.this.takeOverflowOrReceive(this, ports);
      }

      @Override
      public void onExit(T agent) {
        Queue.this.exitPreempted(agent);
      }

    };
  }

  private void configureOutputPBlock(OutputBlock<T> block) {
    configureOutputPDefaults(block);
  }

  @MireMexInternalCodegenAPI
  private void setupOutputPBlock(OutputBlock<T> block) {
    instantiateOutputPBlock(block);
  }

  private static void configureOutputPDefaults(OutputBlock block) {
    // Same protocol settings as the timeout exit.
    block.pushProtocol = true;
    block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void instantiateOutputPBlock(OutputBlock block) {
    block.create();
  }

  private OutputBlock<T> createOutputBlock() {
    // Main exit. It serves only the first unsuspended agent and finishes each exit through
    // exitAgent.
    return new OutputBlock<T>(getEngine(), this, null) {

      @Override
      public T entityRetrievalByRequest(List<DEPort> ports, boolean check) {
        return Queue.this.takeFirstReady(this, ports, check);
      }

      @Override
      public void entityRetrievalImmediate(T agent) {
        Queue.this.transmitAgent(this, agent);
      }

      @Override
      public void onAtExit(T agent) {
        Queue.this.notifyAtExit(agent);
      }

      @Override
      public void onExit(T agent) {
        Queue.this.exitAgent(agent);
      }

    };
  }

  private void configureOutputDefaults(OutputBlock<T> block) {
    configureOutputDefaultPush(block);
  }

  @MireMexInternalCodegenAPI
  private void setupOutputBlock(OutputBlock<T> block) {
    instantiateOutputBlock(block);
  }

  private static void configureOutputDefaultPush(OutputBlock block) {
    // The main exit keeps its block's default push setting and may be left unconnected.
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
    block.allowDisconnectedOutPort = true;
  }

  @MireMexInternalCodegenAPI
  private static void instantiateOutputBlock(OutputBlock block) {
    block.create();
  }

  private AsynchronousSingleAction_xjal createAcceptPendingAction() {
    // Each asynchronous action calls straight into one dispatch method of this queue.
    return new AsynchronousSingleAction_xjal(getEngine(), this, null) {

      @Override
      public void action() {
        dispatchAcceptPending();
      }

    };
  }

  private void reapplyAcceptPendingAction(AsynchronousSingleAction_xjal action) {
  }

  @MireMexInternalCodegenAPI
  private void setupAcceptPendingAction(AsynchronousSingleAction_xjal action) {
    instantiateAcceptPendingAction(action);
  }

  private static void initAcceptPendingStatics() {
  }

  @MireMexInternalCodegenAPI
  private static void instantiateAcceptPendingAction(AsynchronousSingleAction_xjal action) {
    action.create();
  }

  private AsynchronousSingleAction_xjal createCheckOnRemovedAction() {
    return new AsynchronousSingleAction_xjal(getEngine(), this, null) {

      @Override
      public void action() {
        dispatchCheckOnRemoved();
      }

    };
  }

  private void reapplyCheckOnRemovedAction(AsynchronousSingleAction_xjal action) {
  }

  @MireMexInternalCodegenAPI
  private void setupCheckOnRemovedAction(AsynchronousSingleAction_xjal action) {
    instantiateCheckOnRemovedAction(action);
  }

  private static void initCheckOnRemovedStatics() {
  }

  @MireMexInternalCodegenAPI
  private static void instantiateCheckOnRemovedAction(AsynchronousSingleAction_xjal action) {
    action.create();
  }

  private AsynchronousSingleAction_xjal createCheckNewLeaderAction() {
    return new AsynchronousSingleAction_xjal(getEngine(), this, null) {

      @Override
      public void action() {
        dispatchCheckNewLeader();
      }

    };
  }

  private void reapplyCheckNewLeaderAction(AsynchronousSingleAction_xjal action) {
  }

  @MireMexInternalCodegenAPI
  private void setupCheckNewLeaderAction(AsynchronousSingleAction_xjal action) {
    instantiateCheckNewLeaderAction(action);
  }

  private static void initCheckNewLeaderStatics() {
  }

  @MireMexInternalCodegenAPI
  private static void instantiateCheckNewLeaderAction(AsynchronousSingleAction_xjal action) {
    action.create();
  }

  /**
   * The input block is always open.
   */
  private static boolean isEnabledByDefault() {
    return true;
  }

  /**
   * Returns true if the entering entity itself has to leave through the preemption output.
   */
  private boolean acceptEntering(T entity, boolean reservation) {
    // The priority is stored first because both the choice of which agent to push out and
    // insertSorted read spareDouble2.
    applyPriority(entity);
    if (!canPreempt()) {
      return false;
    }
    // Preemption is considered only for a reserved entry that finds the queue full; pushed-out
    // agents still waiting count toward size().
    if (!reservation || size() < capacity) {
      return false;
    }
    T eliminated = null;
    // Chooses which agent to push out. PRIORITY takes the last unsuspended agent only when the
    // newcomer's priority is strictly higher. COMPARISON takes it when comparison(newcomer, last)
    // is true. LIFO always takes it, and it is the oldest since LIFO inserts at the head. FIFO
    // takes none. Example: full PRIORITY queue whose last agent has priority 3; a newcomer with 5
    // pushes it out, a newcomer with 3 is itself sent out.
    switch (queuing) {
      case QUEUING_PRIORITY:
        if (((TransferState)entity.ext(TransferExt.ProcessModelKeys)).spareDouble2 > ((TransferState)getLast().ext(TransferExt.ProcessModelKeys)).spareDouble2) {
          eliminated = takeLastFromBuffer();
        }
        break;
    
      case QUEUING_COMPARISON:
        if (comparison(entity, getLast())) {
          eliminated = takeLastFromBuffer();
        }
        break;
    
      case QUEUING_LIFO:
        eliminated = takeLastFromBuffer();
        break;
    
      default:
        break;
    }
    // When nothing was chosen, or every buffered agent is suspended so takeLastFromBuffer gave
    // null, the newcomer itself leaves.
    if (eliminated == null) {
      eliminated = entity;
    }
    if (eliminated == entity) {
      // Returning true sends the newcomer to outputP without entering, so its reservation is given
      // back here.
      enterReserveCount--;
      return true;
    }
    TransferState state = (TransferState) eliminated.ext(TransferExt.ProcessModelKeys);
    // The pushed-out agent may already be announced on one exit. That notice is withdrawn, and
    // timeoutReadyCount is kept in step.
    if (outputT.hasReadyPort(state)) {
      timeoutReadyCount--;
      outputT.cancelReady(eliminated);
    } else {
      if (output.hasReadyPort(state)) {
        output.cancelReady(eliminated);
      }
    }
    // Links the pushed-out agent to the newcomer. When the pushed-out agent leaves, exitPreempted
    // admits this newcomer, unless enterAgent has already admitted it and cleared the link.
    state.spareObject1 = entity;
    overflowEntities.add(eliminated);
    outputP.notifyReady(eliminated);
    // False lets the newcomer continue on the normal path. size() stays at capacity because the
    // pushed-out agent now counts in overflowEntities.
    return false;
  }

  final OutputBlock getOutputP() {
    return outputP;
  }

  final boolean hasFreeCapacity() {
    // Room counts pushed-out agents too; unlimited capacity always has room.
    return size() < capacity || maximumCapacity;
  }

  final void reserveEntry() {
    // The first reservation triggers the one-time port wiring check.
    checkConnections();
    enterReserveCount++;
  }

  private void releaseEnterReservation(boolean reserved) {
    if (reserved) {
      enterReserveCount--;
    }
  }

  private void enterAgent(T entity, boolean reserved) {
    // Only a reserved entry updates the buffer and timeouts. An entry without a reservation runs
    // onEnter alone, at the end.
    if (reserved) {
      enterReserveCount--;
      // If a pushed-out agent is linked to this newcomer, the link is cleared so exitPreempted
      // does not hand the newcomer over a second time.
      if (!overflowEntities.isEmpty()) {
        for (Agent e : overflowEntities) {
          TransferState state = (TransferState) e.ext(TransferExt.ProcessModelKeys);
          if (state.spareObject1 == entity) {
            state.spareObject1 = null;
            break;
          }
        }
      }
      TransferState state = (TransferState) entity.ext(TransferExt.ProcessModelKeys);
      if (enableTimeout) {
        double timeout = timeout(entity, getTimeUnits());
        // The negated test rejects NaN as well as negative values.
        if (!(timeout >= 0.0)) {
          error(String.format("Invalid timeout (%f) for agent '%s'", timeout, entity));
        }
        // Deadline in model time. An infinite result is never queued, so that agent never times
        // out. Example: time 10 plus timeout 4 gives deadline 14, queued in timeoutQueue.
        state.spareDouble1 = time() + timeout;
        if (state.spareDouble1 < Double.POSITIVE_INFINITY) {
          timeoutQueue.add(entity);
          // The timer moves only when this agent became the earliest deadline, and not during a
          // batch admitted by dispatchPending.
          if (allowTimeoutUpdate && timeoutQueue.peek() == entity) {
            nextOutTimeout.restartTo(state.spareDouble1);
          }
        }
      } else {
        // With timeouts off, the infinite deadline keeps selectTransmittable from ever choosing
        // the agent.
        state.spareDouble1 = Double.POSITIVE_INFINITY;
      }
      // The head before insertion is kept so that, if it is replaced, its main-exit notice can be
      // withdrawn.
      T old = getFirst();
      if (queuing == QUEUING_FIFO) {
        addLastToBuffer(entity);
      } else if (queuing == QUEUING_LIFO) {
        addFirstToBuffer(entity);
      } else {
        // PRIORITY and COMPARISON insert at a position found by binary search; FIFO appends and
        // LIFO prepends.
        insertSorted(entity, state);
      }
      if (getFirst() != old) {
        // the head of the queue has changed: the previous head is no longer the one to leave
        if (old != null && output.hasReady(old)) {
          output.cancelReady(old);
        }
      }
      // now set up the entity's location
      TransferExt.placeEntity(state, entityLocation, restoreEntityLocationOnExit);
      // Records the new size for the statistics before the callback and the head announcement.
      reset();
      onEnter(entity);
      // notify the output about the head of the queue if it is not ready yet
      notifyNextReady();
      return;
    }
    onEnter(entity);
  }

  private T selectTransmittable(OutputBlock<T> output, List<DEPort> availPorts) {
    double harvestLimit;
    // harvestLimit is the earliest deadline still pending. The timer drains every agent sharing
    // the head deadline, so any buffered agent with a strictly smaller deadline has already
    // expired. Example: expired deadlines 5 and 5 with a pending head of 9; agents with 5 qualify,
    // those with 9 or an infinite deadline do not.
    if (!timeoutQueue.isEmpty()) {
      TransferState state = (TransferState) timeoutQueue.peek().ext(TransferExt.ProcessModelKeys);
      harvestLimit = state.spareDouble1;
    } else {
      harvestLimit = Double.POSITIVE_INFINITY;
    }
    for (int i = 0, n = bufferCount(); i < n; i++) {
      T entity = getBufferAt(i);
      TransferState state = (TransferState) entity.ext(TransferExt.ProcessModelKeys);
      // Takes the first match in queue order that this exit can send and that is not suspended.
      // onAgentEvent runs before removal, so the agent also leaves timeoutQueue and releases its
      // location.
      if (state.spareDouble1 < harvestLimit && output.isReadyForTransmission(entity, availPorts) && !suspendedAgents.contains(entity)) {
        onAgentEvent(entity);
        removeBufferAt(i);
        return entity;
      }
    }
    return null;
  }

  private void removeFromBuffer(T agent) {
    // Linear search by reference. An agent not in the buffer leaves everything unchanged.
    for (int i = 0, n = bufferCount(); i < n; i++) {
      T entity = getBufferAt(i);
      if (entity == agent) {
        onAgentEvent(entity);
        removeBufferAt(i);
        return;
      }
    }
  }

  private void exitOnTimeout(T agent) {
    // Balances the increment made when the agent was announced on the timeout exit.
    timeoutReadyCount--;
    onExitTimeout(agent);
    resetForAgent(agent);
    // After the agent is gone, the new head is announced and waiting agents are pulled in.
    dispatchAfterExit();
  }

  private T takeOverflowOrReceive(OutputBlock<T> output, List<DEPort> availPorts) {
    // Pushed-out agents are served first, in the order they were pushed out. Otherwise the input
    // is asked for an agent that is passed straight through.
    for (T e : overflowEntities) {
      if (output.isReadyForTransmission(e, availPorts)) {
        onAgentEvent(e);
        return e;
      }
    }
    return input.receiveEntity(availPorts, true);
  }

  private void exitPreempted(T agent) {
    // A pushed-out buffered agent. Its newcomer, if still linked, is admitted now and its
    // reservation is given back. If the link was already cleared, ordinary dispatching fills the
    // freed place.
    if (overflowEntities.remove(agent)) {
      onExitPreempted(agent);
      resetForAgent(agent);
      TransferState state = (TransferState) agent.ext(TransferExt.ProcessModelKeys);
      T newAgent = (T) state.spareObject1;
      state.spareObject1 = null;
      if (newAgent == null) {
        dispatchPending();
        return;
      }
      enterReserveCount--;
      input.receiveEntity(newAgent);
      // FIFO never pushes buffered agents out, so reaching this point in FIFO is reported as an
      // internal error.
      if (queuing == QUEUING_FIFO) {
        throw new IllegalStateException("Internal error: queue without priorities has invalid preemption output.");
      }
    } else {
      // A newcomer sent straight through never entered the buffer, so only the callback runs.
      // acceptEntering already gave back its reservation.
      onExitPreempted(agent);
    }
  }

  private T takeFirstReady(OutputBlock<T> output, List<DEPort> availPorts, boolean check) {
    // A check call gets null without the head being examined.
    if (check) {
      return null;
    }
    // Only the first unsuspended agent may leave by the main exit.
    T entity = getFirst();
    if (entity != null && output.isReadyForTransmission(entity, availPorts)) {
      onAgentEvent(entity);
      takeFirstFromBuffer();
      return entity;
    }
    return null;
  }

  private void transmitAgent(OutputBlock<T> output, T entity) {
    onAgentEvent(entity);
    // takeFirstFromBuffer removes the first unsuspended agent. checkEntity receives both that
    // agent and the agent the exit named.
    T first = takeFirstFromBuffer();
    output.checkEntity(entity, first);
  }

  private void notifyAtExit(T agent) {
    onAtExit(agent);
  }

  private void exitAgent(T agent) {
    // Callback, per-agent reset, then the next head is announced and waiting agents are pulled in.
    onExit(agent);
    resetForAgent(agent);
    dispatchAfterExit();
  }

  final void dispatchAcceptPending() {
    dispatchPending();
  }

  final void dispatchCheckOnRemoved() {
    dispatchAfterExit();
  }

  final void dispatchCheckNewLeader() {
    dispatchAfterExit();
  }

  private void dispatchPending() {
    // Does nothing while the input is already handing over an agent, so the input is not
    // re-entered during a hand-over.
    if (input.isReceivingEntity()) {
      return;
    }
    // The earliest deadline is kept so the timer can be restarted once after the batch.
    T oldLeader = peekTimeoutLeader();
    allowTimeoutUpdate = false;
    // Admits waiting agents one by one while reservations remain, room exists and the input still
    // supplies an agent. Example: capacity 5, size 3 and three reservations; if each received
    // agent enters at once, two enter and the loop stops for lack of room with one reservation
    // left.
    while (enterReserveCount > 0 && (size() < capacity || maximumCapacity) && input.receiveEntity(false) != null) {
    }
    allowTimeoutUpdate = true;
    T newLeader = peekTimeoutLeader();
    // Only a change of the earliest-deadline agent moves the timer.
    if (newLeader != null && newLeader != oldLeader) {
      TransferState state = (TransferState) newLeader.ext(TransferExt.ProcessModelKeys);
      nextOutTimeout.restartTo(state.spareDouble1);
    }
  }

  @Override
  public int size() {
    // Buffered agents plus pushed-out agents that have not yet left.
    return bufferCount() + overflowEntities.size();
  }

  public void onCreate() {
    if (capacity <= 0) {
      error(Messages.format(Messages.CAPACITY_NOT_POSITIVE));
    }
    if (queuing != QUEUING_FIFO && queuing != QUEUING_PRIORITY && queuing != QUEUING_COMPARISON
        && queuing != QUEUING_LIFO) {
      error(String.format("Illegal %s value: %d", "queuing", queuing));
    }
    
    // A limited queue gets exactly capacity slots. An unlimited one starts with at least 10 and
    // doubles when full.
    buffer = new Agent[maximumCapacity ? Math.max(10, capacity) : capacity];
    
    // A real list is needed only when buffered agents can be pushed out, which FIFO never does.
    overflowEntities = enablePreemption && queuing != QUEUING_FIFO ? new ArrayList<T>() : Collections.<T>emptyList();
  }

  private void ensureBufferCapacity(int n) {
    if (buffer.length >= n) {
      return;
    }
    Agent[] nbuffer = new Agent[n];
    // The live range is copied to the start of the new array, so the ring unwraps. An empty buffer
    // just gets the new array, and its tail is set again on the next add.
    if (headIndex >= 0) {
      if (tailIndex >= headIndex) {
        int len = tailIndex - headIndex + 1;
        System.arraycopy(buffer, headIndex, nbuffer, 0, len);
        headIndex = 0;
        tailIndex = len - 1;
      } else {
        if (tailIndex < headIndex) {
          // Example: length 4 with head 2 and tail 0 holds slots 2, 3 and 0. They move to slots 0,
          // 1 and 2, giving head 0 and tail 2.
          int beforeWrap = buffer.length - headIndex;
          System.arraycopy(buffer, headIndex, nbuffer, 0, beforeWrap);
          System.arraycopy(buffer, 0, nbuffer, beforeWrap, tailIndex + 1);
          headIndex = 0;
          tailIndex = beforeWrap + tailIndex;
        }
      }
    }
    buffer = nbuffer;
  }

  private T takeFirstFromBuffer() {
    // return the first unsuspended entity from the buffer
    int ind = findFirstUnsuspended();
    if (ind < 0) {
      return null;
    }
    // A suspended head forces the general removal path. Otherwise the head slot is cleared and the
    // head moves forward.
    if (ind != 0) {
      return removeBufferAt(ind);
    }
    // fast track
    Agent ret = buffer[headIndex];
    buffer[headIndex] = null;
    // Removing the only element marks the buffer empty.
    if (headIndex == tailIndex) {
      headIndex = -1;
    } else {
      headIndex = (headIndex + 1) % buffer.length;
    }
    return (T) ret;
  }

  private T takeLastFromBuffer() {
    // return the last unsuspended entity from the buffer
    int ind = findLastUnsuspended();
    if (ind < 0) {
      return null;
    }
    if (ind != bufferCount() - 1) {
      return removeBufferAt(ind);
    }
    Agent ret = buffer[tailIndex];
    buffer[tailIndex] = null;
    if (headIndex == tailIndex) {
      headIndex = -1;
    } else {
      // Moves the tail back one slot with wraparound; adding buffer.length keeps the value
      // non-negative.
      tailIndex = (tailIndex + buffer.length - 1)%buffer.length;
    }
    return (T) ret;
  }

  private void addLastToBuffer(T agent) {
    // A limited queue must never outgrow its array. An unlimited one doubles: 10 full slots become
    // 20.
    if (bufferCount() + 1 > buffer.length) {
      if (!maximumCapacity) {
        throw new IllegalStateException("Queue is full: can't add.");
      }
      ensureBufferCapacity(bufferCount() << 1);
    }
    // An empty buffer starts again at slot 0.
    if (headIndex >= 0) {
      tailIndex = (tailIndex + 1)%buffer.length;
      buffer[tailIndex] = agent;
    } else {
      buffer[0] = agent;
      tailIndex = 0;
      headIndex = 0;
    }
  }

  private T getBufferAt(int ind) {
    // Converts a logical queue index to its physical slot.
    return (T) buffer[(headIndex + ind)%buffer.length];
  }

  private T removeBufferAt(int ind) {
    if (ind >= bufferCount() || ind < 0) {
      throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of queue size %d", ind, bufferCount()));
    }
    int loc = (headIndex + ind)%buffer.length;
    Agent ret = buffer[loc];
    if (headIndex == tailIndex) {
      buffer[loc] = null;
      headIndex = -1;
      return (T) ret;
    }
    // The test compares the physical slot with half the count and only chooses which side to
    // shift; both branches keep the order. In the upper branch agents after the gap move back
    // toward it and the tail retreats. In the lower branch agents before it move forward and the
    // head advances.
    if (loc > bufferCount()/2) {
      // shift elements left
      if (tailIndex > loc) {
        // simply shift the range to the left
        System.arraycopy(buffer, loc + 1, buffer, loc, tailIndex - loc);
      } else if (tailIndex < loc) {
        // two runs: shift to the end, then copy start of the buffer to the end, and shift the start of the buffer
        if (loc < buffer.length - 1) {
          System.arraycopy(buffer, loc + 1, buffer, loc, buffer.length - 1 - loc);
        }
        // Example: length 8, head 6, tail 1 holding A, B, C, D. Removing B at slot 7 copies C from
        // slot 0 to 7 and D from 1 to 0, clears slot 1 and sets the tail to 0.
        buffer[buffer.length - 1] = buffer[0];
        if (tailIndex > 0) {
          System.arraycopy(buffer, 1, buffer, 0, tailIndex);
        }
      }
      buffer[tailIndex] = null;
      tailIndex = (tailIndex + buffer.length - 1)%buffer.length;
      return (T) ret;
    }
    // shift the range to the right
    if (headIndex < loc) {
      // simply shift the range to the right
      System.arraycopy(buffer, headIndex, buffer, headIndex + 1, loc - headIndex);
    } else if (headIndex > loc) {
      // two runs: shift head to the right, copy buffer end to start, shift the end of the buffer to the right
      if (loc > 0) {
        // Wrapped case: slots 0 to loc-1 move right, the agent in the last slot moves to 0, and
        // the head's run moves right by one.
        System.arraycopy(buffer, 0, buffer, 1, loc);
      }
      buffer[0] = buffer[buffer.length - 1];
      if (headIndex < buffer.length - 1) {
        System.arraycopy(buffer, headIndex, buffer, headIndex + 1, buffer.length - 1 - headIndex);
      }
    }
    // The old head slot now holds a duplicate, so it is cleared before the head advances.
    buffer[headIndex] = null;
    headIndex = (headIndex + 1)%buffer.length;
    return (T) ret;
  }

  private void insertBufferAt(int ind, T agent) {
    if (bufferCount() + 1 > buffer.length) {
      if (!maximumCapacity) {
        throw new IllegalStateException("Queue is full: can't add.");
      }
      ensureBufferCapacity(bufferCount() << 1);
    }
    // Inserting at the count is an append; any other index out of range fails.
    if (ind >= bufferCount() || ind < 0) {
      if (ind == bufferCount()) {
        addLastToBuffer(agent);
        return;
      }
      throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of queue size %d", ind, bufferCount()));
    }
    // In the upper half, the agents from the target to the tail move one slot right. Otherwise the
    // agents before the target move one slot left.
    if (ind > bufferCount()/2) {
      // the elements from loc to the tail are shifted to the right
      int loc = (headIndex + ind)%buffer.length;
      // len counts agents from loc to the tail. forward is the part that moves right without
      // wrapping. head marks the agent in the last slot, which wraps to slot 0, and rest counts
      // the agents at the array start.
      int len = tailIndex - loc + 1;
      if (len < 0) {
        len += buffer.length;
      }
      int forward = loc < buffer.length - 1? Math.min(len, buffer.length - loc - 1) : 0;
      boolean head = false;
      int rest = len - forward;
      if (rest > 0) {
        head = true;
        rest--;
      }
      if (rest > 0) {
        // Copies start at the wrapped front so no agent is overwritten before it moves. Example:
        // length 8, head 4, tail 0, insert at index 3: loc 7, len 2, forward 0; slot 0 moves to 1,
        // slot 7 moves to 0, and the agent takes slot 7 with the tail at 1.
        System.arraycopy(buffer, 0, buffer, 1, rest);
      }
      if (head) {
        buffer[0] = buffer[buffer.length - 1];
      }
      if (forward > 0) {
        System.arraycopy(buffer, loc, buffer, loc + 1, forward);
      }
      buffer[loc] = agent;
      tailIndex = (tailIndex + 1)%buffer.length;
      return;
    }
    // the elements from the head to the position before loc are shifted to the left
    boolean tail = ind != 0;
    // loc is the slot just before the target. The newcomer takes it after the agents up to it move
    // left and the head steps back.
    int loc = (headIndex + ind + buffer.length - 1)%buffer.length;
    if (tail) {
      int len = loc - headIndex + 1;
      if (len < 0) {
        len += buffer.length;
      }
      // tailShift is the run in slots up to loc that moves left in place. An agent in slot 0 wraps
      // to the last slot, and rest covers the agents at the array end.
      int tailShift = loc > 0? Math.min(len, loc) : 0;
      boolean head = false;
      int rest = len - tailShift;
      if (rest > 0) {
        head = true;
        rest--;
      }
      if (rest > 0) {
        // Example: length 8, head 7, tail 3, insert at index 2: loc 0, len 2, tailShift 0; slot 7
        // moves to 6, slot 0 moves to 7, the agent takes slot 0 and the head becomes 6.
        System.arraycopy(buffer, buffer.length - rest, buffer, buffer.length - rest - 1, rest);
      }
      if (head) {
        buffer[buffer.length - 1] = buffer[0];
      }
      if (tailShift > 0) {
        System.arraycopy(buffer, loc - tailShift + 1, buffer, loc - tailShift, tailShift);
      }
    }
    buffer[loc] = agent;
    headIndex = (headIndex + buffer.length - 1)%buffer.length;
  }

  /**
   * Returns the last entity in the queue that is not suspended, or null if there is none.
   */
  public T getLast() {
    // Skips suspended agents at the tail. acceptEntering compares against this agent when deciding
    // whether to push one out.
    int ind = findLastUnsuspended();
    if (ind >= 0) {
      return getBufferAt(ind);
    }
    return null;
  }

  private int findPriorityIndex(double priority) {
    // entities in the buffer are sorted by descending priority
    int min = 0, max = this.bufferCount() - 1;
    // corner cases
    if (max < 0) {
      // queue is empty
      return 0;
    }
    // A strictly higher priority than the head goes first.
    if (priority > ((TransferState) this.getBufferAt(0).ext(TransferExt.ProcessModelKeys)).spareDouble2) {
      // strictly higher than all priorities
      return 0;
    }
    // A newcomer whose priority is equal to the tail's or lower goes after it, so ties keep
    // arrival order.
    if (priority <= ((TransferState) this.getBufferAt(max).ext(TransferExt.ProcessModelKeys)).spareDouble2) {
      // lower than or equal to all priorities
      return this.bufferCount();
    }
    while (max - min > 1) {
      // search keeps the invariant: priority of entities[min] >= priority > priority of entities[max]
      int mid = (min + max)/2;
      if (priority > ((TransferState) this.getBufferAt(mid).ext(TransferExt.ProcessModelKeys)).spareDouble2) {
        max = mid;
        continue;
      }
      min = mid;
    }
    // Example: priorities 9, 5, 5, 2 and a new 5. The search ends with min 2 and max 3, so the
    // agent lands at index 3, after both 5s.
    return max;
  }

  private int bufferCount() {
    if (headIndex >= 0) {
      // Example: length 8, head 6, tail 1 gives (1 + 8 - 6) % 8 + 1 = 4 agents. A full ring gives
      // the array length.
      return (tailIndex + buffer.length - headIndex)%buffer.length + 1;
    } else {
      return 0;
    }
  }

  private int findComparisonIndex(T a) {
    int min = 0, max = this.bufferCount() - 1;
    // corner cases
    if (max < 0) {
      // queue is empty
      return 0;
    }
    // A newcomer that belongs before the head gets index 0. One that does not belong before the
    // tail is appended.
    if (comparison(a, this.getBufferAt(0))) {
      return 0;
    }
    if (!comparison(a, this.getBufferAt(max))) {
      return this.bufferCount();
    }
    while (max - min > 1) {
      // search keeps the invariant: a compares false to entities[min] and true to entities[max]
      int mid = (min + max)/2;
      if (comparison(a, this.getBufferAt(mid))) {
        max = mid;
        continue;
      }
      min = mid;
    }
    // Returns the first index where comparison(a, agent) is true, so a is placed just before that
    // agent.
    return max;
  }

  public T getFirst() {
    int ind = findFirstUnsuspended();
    if (ind >= 0) {
      return getBufferAt(ind);
    }
    return null;
  }

  private void notifyNextReady() {
    // If every buffered agent is suspended there is nothing to announce.
    if (this.bufferCount() == this.suspendedAgents.size()) {
      return;
    }
    T newOutEntity = getFirst();
    if (newOutEntity == null) {
      error("!");
    }
    // An agent already announced on any exit is not announced again.
    if (isOutputReady(newOutEntity)) {
      return;
    }
    output.notifyReady(newOutEntity);
  }

  @Override
  public String toString() {
    String ret = getFullName() + ": Queue\n";
    ret += Messages.getString(Messages.CAPACITY_LABEL) + TransferExt.formatCapacity(capacity, maximumCapacity) + "\n";
    ret += Messages.getString(Messages.TIMEOUT_LABEL) + (enableTimeout ? Messages.getString(Messages.ENABLED) : Messages.getString(Messages.DISABLED)) + "\n";
    ret += Messages.getString(Messages.PREEMPTION_LABEL) + (enablePreemption ? Messages.getString(Messages.ENABLED) : Messages.getString(Messages.DISABLED)) + "\n";
    ret += Messages.getString(Messages.IN_PORT_LABEL) + in + "\n";
    ret += Messages.getString(Messages.OUT_PORT_LABEL) + out + "\n";
    if (enableTimeout) {
      ret += Messages.getString(Messages.OUT_TIMEOUT_PORT_LABEL) + outTimeout + "\n";
    }
    if (enablePreemption) {
      ret += Messages.getString(Messages.OUT_PREEMPTED_PORT_LABEL) + outPreempted + "\n";
    }
    if (isStatisticsCollected()) {
      ret += Messages.getString(Messages.MEAN_SIZE_LABEL) + format(statsSize.mean()) + "\n";
    }
    // The pending-timeout figure is the number of agents still waiting in timeoutQueue.
    ret += Messages.getString(Messages.SIZE_LABEL) + format(size()) + " (" + timeoutQueue.size() + Messages.getString(Messages.PENDING_TIMEOUTS_SUFFIX) + "\n";
    // Lists at most 100 buffered agents and then an ellipsis. Pushed-out agents count in the size
    // but are not listed.
    for (int i = 0, sz = Math.min(100, bufferCount()); i < sz; i++) {
      ret += "  " + getBufferAt(i) + "\n";
    }
    if (bufferCount() > 100) {
      ret += "  ...\n";
    }
    ret += "Has at Enter: " + enterReserveCount;
    return ret;
  }

  private void addFirstToBuffer(T agent) {
    if (bufferCount() + 1 > buffer.length) {
      if (!maximumCapacity) {
        throw new IllegalStateException("Queue is full: can't add.");
      }
      ensureBufferCapacity(bufferCount() << 1);
    }
    if (headIndex >= 0) {
      // Prepends by moving the head back one slot with wraparound.
      headIndex = (headIndex + buffer.length - 1)%buffer.length;
      buffer[headIndex] = agent;
    } else {
      buffer[0] = agent;
      tailIndex = 0;
      headIndex = 0;
    }
  }

  public T get(int i) {
    // Indexes below the buffer count address the ring; the rest address overflowEntities. Example:
    // with 4 buffered and 1 pushed out, get(4) returns the pushed-out agent.
    if (i >= size() || i < 0) {
      throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of queue size %d", i, bufferCount()));
    }
    if (i < bufferCount()) {
      return getBufferAt(i);
    }
    return overflowEntities.get(i - bufferCount());
  }

  public T remove(int i) {
    return remove(i, null);
  }

  @Override
  public T remove(Agent agent) {
    return remove(agent, null);
  }

  @Override
  public Iterator<T> iterator() {
    // Walks only the buffer part through get, then chains the pushed-out agents. Removal through
    // the iterator is refused.
    Iterator<T> buf = new Iterator<T>() {
      private int index = 0;
    
      @Override
      public final boolean hasNext() {
        return index < bufferCount();
      }
    
      private T nextAgent() {
        return get(index++);
      }
    
      @Override
      public final void remove() {
        throw new UnsupportedOperationException(Messages.getString(Messages.REMOVE_NOT_SUPPORTED));
      }
    
      @Override
      public final T next() {
        return nextAgent();
      }
    
    };
    return new IteratorChainIterator<T>(buf, overflowEntities.iterator());
  }

  @Override
  @MireMexInternalAPI
  public boolean updateCoordinates(Agent movedAgent, boolean includingRouteEntities) {
    AnimationStaticLocationProvider location = entityLocation;
    if (location == null) {
      return false;
    }
    // Layout runs at most once per model time. Later calls at the same time just report success.
    if (time() == lastCoordinatesTime) {
      return true;
    }
    lastCoordinatesTime = time();
    // n is the number of location slots: capacity for a limited queue, otherwise the larger of the
    // settings' initial value and the current size.
    int n = maximumCapacity ? Math.max(getSettings().animationLocationInitialCapacity, size()) : capacity;
    boolean continuous = location instanceof AnimationMovingLocationProvider;
    Position nPos = new Position();
    for (int i = 0, sz = bufferCount(); i < sz; i++) {
      // A moving location lays agents out by queue order. A static one uses the physical slot, so
      // agents keep their spots as the ring turns. Example: length 5, head 3, logical index 3 maps
      // to slot 1.
      int ind = continuous ? i : physicalIndex(i);
      TransferExt.moveTo(getBufferAt(i), location.getPosition(ind%n, n, nPos));
    }
    // All pushed-out agents wait at the last slot.
    Position lastPos = location.getPosition(n - 1, n, nPos);
    for (Agent e : overflowEntities) {
      TransferExt.moveTo(e, lastPos);
    }
    return true;
  }

  @MireMexInternalAPI
  public T remove(int i, FlowchartBlock exitBlock) {
    // Timeout and location bookkeeping runs before the agent leaves the ring.
    onAgentEvent(getBufferAt(i));
    T ret = removeBufferAt(i);
    // Removal also lifts any suspension.
    suspendedAgents.remove(ret);
    TransferState state = (TransferState) ret.ext(TransferExt.ProcessModelKeys);
    // Withdraws a pending notice on the main or timeout exit; the timeout count follows.
    if (output.hasReadyPort(state)) {
      output.cancelReady(ret);
    } else {
      if (outputT.hasReadyPort(state)) {
        timeoutReadyCount--;
        outputT.cancelReady(ret);
      }
    }
    state.enterFlowchartBlock(exitBlock);
    resetForAgent(ret);
    // The removal callback is scheduled through the settings. checkOnEntityRemovedAsync later
    // announces the next head and pulls in waiting agents.
    getSettings().scheduleRemovalCallback(ret, this);
    checkOnEntityRemovedAsync.restartEventIfIdle();
    return ret;
  }

  @MireMexInternalAPI
  public T remove(Agent agent, FlowchartBlock exitBlock) {
    if (agent == null) {
      error(Messages.format(Messages.ARGUMENT_IS_NULL, "agent"));
    }
    int ind;
    // Only buffered agents are found; a pushed-out agent or one not held here gives null.
    if ((ind = indexOfAgent(agent)) >= 0) {
      return remove(ind, exitBlock);
    }
    return null;
  }

  public boolean canEnter() {
    // Same room rule as hasFreeCapacity, for callers outside the block.
    if (size() >= capacity && !maximumCapacity) {
      return false;
    }
    return true;
  }

  private void updateTimeoutAfterRemoval(Agent entity) {
    if (timeoutQueue.isEmpty()) {
      return;
    }
    // Only removing the earliest agent can move the timer. A successor with the same deadline
    // keeps the current schedule, and an empty queue resets the timer.
    boolean leader = entity == timeoutQueue.peek();
    timeoutQueue.remove(entity);
    if (leader) {
      if (!timeoutQueue.isEmpty()) {
        T newLeader = timeoutQueue.peek();
        TransferState newLeaderState = (TransferState) newLeader.ext(TransferExt.ProcessModelKeys);
        TransferState entityState = (TransferState) entity.ext(TransferExt.ProcessModelKeys);
        if (newLeaderState.spareDouble1 != entityState.spareDouble1) {
          nextOutTimeout.restartTo(newLeaderState.spareDouble1);
        }
      } else {
        nextOutTimeout.reset();
      }
    }
  }

  private T peekTimeoutLeader() {
    return timeoutQueue.peek();
  }

  @Override
  @MireMexInternalAPI
  public InPort getInPort(Port<?, ?> owner) {
    // All three exits lead back to the same input port.
    if (owner == output.out || owner == outputP.out || owner == outputT.out) {
      return input.in;
    }
    return null;
  }

  public boolean release(T agent) {
    if (agent == null) {
      error("agent is null");
    }
    for (int i = 0, sz = bufferCount(); i < sz; i++) {
      if (agent == getBufferAt(i)) {
        // The head is handled by the normal flow, and an agent already announced is left alone.
        if (i == 0) {
          return false;
        }
        if (isOutputReady(agent)) {
          return false;
        }
        // Announces a waiting agent on the main exit ahead of its turn.
        output.notifyReady(agent);
        return true;
      }
    }
    return false;
  }

  private void checkConnections() {
    if (initialized) {
      return;
    }
    initialized = true;
    // The timeout and preemption exits must be connected exactly when their options are on. A
    // mismatch in either direction is reported.
    if (enableTimeout != outputT.isConnected()) {
      if (enableTimeout) {
        error(Messages.getString(Messages.PORT_NOT_CONNECTED), Messages.getString(Messages.TIMEOUT_OPTION), "outTimeout");
      } else {
        error(Messages.getString(Messages.PORT_CONNECTED_BUT_DISABLED), "outTimeout", Messages.getString(Messages.TIMEOUT_OPTION));
      }
    }
    if (enablePreemption != outputP.isConnected()) {
      if (enablePreemption) {
        error(Messages.getString(Messages.PORT_NOT_CONNECTED), Messages.getString(Messages.PREEMPTION_OPTION), "outPreemption");
        return;
      }
      error(Messages.getString(Messages.PORT_CONNECTED_BUT_DISABLED), "outPreemption", Messages.getString(Messages.PREEMPTION_OPTION));
    }
  }

  public T removeFirst() {
    // Suspended agents at the head are skipped, and removal goes through remove(int) with its
    // notice and callback handling.
    int ind = findFirstUnsuspended();
    if (ind >= 0) {
      return remove(ind, null);
    }
    return null;
  }

  public void sortEntities() {
    // Only sorted modes reorder; FIFO and LIFO keep their insertion order.
    switch (queuing) {
      case QUEUING_FIFO:
      case QUEUING_LIFO:
        return;
      default:
        break;
    }
    if (bufferCount() == 0) {
      return;
    }
    T oldLeader = getFirst();
    // The old leader counts only if it was announced on the main exit; otherwise any head is
    // treated as a new leader.
    if (!output.hasReady(oldLeader)) {
      oldLeader = null;
    }
    Agent[] entities = new Agent[bufferCount()];
    for (int i = 0; i < entities.length; i++) {
      T e = getBufferAt(i);
      // Priorities are recomputed, so changes made since entry take effect.
      applyPriority(e);
      entities[i] = e;
    }
    clearBuffer();
    // Reinsertion goes in the current order, and ties are placed after equals, so tied agents keep
    // their relative order.
    for (Agent e : entities) {
      insertSorted((T)e, (TransferState)e.ext(TransferExt.ProcessModelKeys));
    }
    T newLeader = getFirst();
    if (newLeader != oldLeader) {
      // the leader has changed
      output.cancelReady(oldLeader);
      checkForNewLeaderAsync.restartEventIfIdle();
    }
  }

  private void insertSorted(T entity, TransferState state) {
    // PRIORITY searches by the stored spareDouble2; every other mode that reaches here uses
    // comparison.
    int index = queuing == QUEUING_PRIORITY ? findPriorityIndex(state.spareDouble2) : findComparisonIndex(entity);
    insertBufferAt(index, entity);
  }

  private void clearBuffer() {
    // Clears one run or, when wrapped, the two runs, so no stale references stay in the array.
    if (headIndex <= tailIndex) {
      Arrays.fill(buffer, headIndex, tailIndex + 1, null);
    } else {
      Arrays.fill(buffer, headIndex, buffer.length, null);
      Arrays.fill(buffer, 0, tailIndex + 1, null);
    }
    headIndex = -1;
    tailIndex = 0;
  }

  private int physicalIndex(int i) {
    // Physical slot of a logical index, used for static layouts.
    return (headIndex + i)%buffer.length;
  }

  public void resetStats() {
    // statsSize is null when statistics are not collected.
    if (statsSize != null) {
      statsSize.reset();
    }
  }

  @Override
  final void reset() {
    // Samples size() at the current model time.
    if (statsSize != null) {
      int cnt = size();
      statsSize.add(cnt, time());
    }
  }

  @Override
  public T suspend(Agent a) {
    // Agents outside the buffer, including pushed-out ones, cannot be suspended and give null.
    int ind = indexOfAgent(a);
    if (ind < 0) {
      return null;
    }
    T agent = (T) a;
    suspendedAgents.add(agent);
    TransferState state = (TransferState) agent.ext(TransferExt.ProcessModelKeys);
    // The main-exit notice is withdrawn so the next unsuspended agent can take the lead.
    if (output.hasReadyPort(state)) {
      output.cancelReady(agent);
      // the next agent could become ready
      checkForNewLeaderAsync.restartEventIfIdle();
    } else {
      if (outputT.hasReadyPort(state)) {
        outputT.cancelReady(agent);
        timeoutReadyCount--;
        
        // After a timeout notice is withdrawn, a leader check is requested only when no earlier
        // agent in the queue is suspended.
        boolean passive = true;
        for (int i = ind - 1; i >= 0; i--) {
          if (suspendedAgents.contains(getBufferAt(i))) {
            passive = false;
            break;
          }
        }
        if (passive) {
          checkForNewLeaderAsync.restartEventIfIdle();
        }
        return agent;
      }
    }
    return agent;
  }

  @Override
  public T resume(Agent a) {
    // Agents that were not suspended give null.
    boolean res = suspendedAgents.remove(a);
    if (!res) {
      return null;
    }
    T agent = (T) a;
    TransferState state = (TransferState) a.ext(TransferExt.ProcessModelKeys);
    // If the deadline passed during suspension, the agent goes straight to the timeout exit,
    // because the timer skipped announcing it.
    if (time() >= state.spareDouble1) {
      outputT.notifyReady(agent);
      timeoutReadyCount++;
    } else {
      // Otherwise only an agent that is now the first unsuspended one becomes the leader. The
      // nearest earlier agent holding a main-exit notice loses it, and then the new leader is
      // announced.
      int ind = findFirstUnsuspended();
      if (agent != getBufferAt(ind)) {
        return agent;
      }
      for (int i = ind - 1; i >= 0; i--) {
        T prev = getBufferAt(i);
        if (!output.hasReady(prev)) {
          continue;
        }
        output.cancelReady(prev);
        break;
      }
      checkForNewLeaderAsync.restartEventIfIdle();
    }
    return agent;
  }

  @Override
  final void onAgentEvent(Agent entity) {
    // Removal from timeoutQueue runs only when timeouts are on, since that queue stays empty
    // otherwise.
    if (enableTimeout) {
      updateTimeoutAfterRemoval(entity);
    }
    TransferExt.releaseLocation(this, entity, entityLocation, restoreEntityLocationOnExit);
  }

  private int findFirstUnsuspended() {
    // returns index (in buffer, not in physical order) of the first unsuspended element
    if (bufferCount() == suspendedAgents.size()) {
      return -1;
    }
    if (!suspendedAgents.contains(buffer[headIndex])) {
      return 0;
    }
    for (int i = 1; i < bufferCount(); i++) {
      if (!suspendedAgents.contains(getBufferAt(i))) {
        return i;
      }
    }
    return -1;
  }

  private int findLastUnsuspended() {
    if (bufferCount() == suspendedAgents.size()) {
      return -1;
    }
    // Mirrors findFirstUnsuspended from the tail end.
    if (!suspendedAgents.contains(buffer[tailIndex])) {
      return bufferCount() - 1;
    }
    for (int i = bufferCount() - 2; i >= 0; i--) {
      if (!suspendedAgents.contains(getBufferAt(i))) {
        return i;
      }
    }
    return -1;
  }

  private int indexOfAgent(Agent agent) {
    for (int i = 0, sz = bufferCount(); i < sz; i++) {
      if (agent == getBufferAt(i)) {
        return i;
      }
    }
    return -1;
  }

  private boolean canPreempt() {
    // Unlimited capacity never fills, so it never pushes agents out.
    if (!enablePreemption || maximumCapacity) {
      return false;
    }
    return true;
  }

  private void dispatchAfterExit() {
    // The next head is announced first, then waiting agents are pulled in.
    notifyNextReady();
    dispatchPending();
  }

  private void applyPriority(Agent e) {
    if (queuing == QUEUING_PRIORITY) {
      // Only PRIORITY mode calls priority. NaN is rejected because ordering by it would be
      // undefined.
      double p = priority((T) e);
      if (Double.isNaN(p)) {
        error(String.format("Invalid priority value %f for agent %s", p, e));
      }
      TransferState state = (TransferState)e.ext(TransferExt.ProcessModelKeys);
      state.spareDouble2 = p;
    }
  }

  private boolean isOutputReady(Agent agent) {
    TransferState state = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
    // True when the agent is announced on any of the three exits.
    if (!output.hasReadyPort(state) && !outputT.hasReadyPort(state) && !outputP.hasReadyPort(state)) {
      return false;
    }
    return true;
  }

  @MireMexInternalAPI
  @Override
  public FlowchartActivityType defaultAgentActivityType() {
    return FlowchartActivityType.WAIT;
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent _instance) {
    return super.isEmbeddedAgentPresentationVisible(_instance);
  }

  @MireMexInternalCodegenAPI
  private static double[] defaultClickSensorDx() {
    // Vertex offsets of the click-sensor polygon, matching the five points reported by
    // getShapeNPoints.
    return new double[]{0.0,0.0,38.0,38.0,29.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] defaultClickSensorDy() {
    return new double[]{0.0,28.0,28.0,9.0,0.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] defaultButtonDx() {
    return new double[]{0.0,10.0,10.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] defaultButtonDy() {
    return new double[]{0.0,10.0,0.0};
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int autoId, int userId, double x, double y) {
    // The click sensor consumes clicks. Clicking the counters hides them, and the button toggles
    // them; both of those return false.
    switch (autoId) {
      case iconClickSensorId:  {
        return true;
      }
      case iconInfoId:  {
        setCountersVisible(false);
        return false;
      }
      case iconInfoButtonId:  {
        if (!isCountersVisible()) {
          setCountersVisible(true);
          return false;
        }
        setCountersVisible(false);
        return false;
      }
    }
    return super.onShapeClick(autoId, userId, x, y);
  }

  @MireMexInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int autoId) {
    // Group contents come from the static tables; other ids go to the superclass.
    switch (autoId) {
      case topGroupId: {
        return topLevelShapes;
      }
      case rootShapeId: {
        return emptyGroupShapes;
      }
      case iconInfoId: {
        return infoGroupShapes;
      }
      case iconMnemonicId: {
        return mnemonicGroupShapes;
      }
      case iconIndicatorsId: {
        return indicatorGroupShapes;
      }
    }
    return super.getShapeGroupContent(autoId);
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOfShape(int autoId) {
    switch (autoId) {
      case iconClickSensorId: {
        return "iconClickSensor"; //$NON-NLS-1$
      }
      case iconInfoInId: {
        return "iconInfoIn"; //$NON-NLS-1$
      }
      case iconInfoOutId: {
        return "iconInfoOut"; //$NON-NLS-1$
      }
      case iconInfoSizeId: {
        return "iconInfoSize"; //$NON-NLS-1$
      }
      case iconInfoOutPTId: {
        return "iconInfoOutPT"; //$NON-NLS-1$
      }
      case iconInfoId: {
        return "iconInfo"; //$NON-NLS-1$
      }
      case iconBackgroundId: {
        return "iconBackground"; //$NON-NLS-1$
      }
      case iconBarUtilizationId: {
        return "iconBarUtilization"; //$NON-NLS-1$
      }
      case iconInfoButtonId: {
        return "iconInfoButton"; //$NON-NLS-1$
      }
      case iconInfoButtonLineId: {
        return "iconInfoButtonLine"; //$NON-NLS-1$
      }
      case line6Id: {
        return "line6"; //$NON-NLS-1$
      }
      case line7Id: {
        return "line7"; //$NON-NLS-1$
      }
      case line3Id: {
        return "line3"; //$NON-NLS-1$
      }
      case line4Id: {
        return "line4"; //$NON-NLS-1$
      }
      case line5Id: {
        return "line5"; //$NON-NLS-1$
      }
      case iconMnemonicId: {
        return "iconMnemonic"; //$NON-NLS-1$
      }
      case decoratorInId: {
        return "decoratorIn"; //$NON-NLS-1$
      }
      case decoratorOutId: {
        return "decoratorOut"; //$NON-NLS-1$
      }
      case decoratorOutPId: {
        return "decoratorOutP"; //$NON-NLS-1$
      }
      case decoratorOutTId: {
        return "decoratorOutT"; //$NON-NLS-1$
      }
      case indicatorCouldNotExitPId: {
        return "indicatorCouldNotExitP"; //$NON-NLS-1$
      }
      case indicatorCouldNotExitTId: {
        return "indicatorCouldNotExitT"; //$NON-NLS-1$
      }
      case indicatorCouldNotExitId: {
        return "indicatorCouldNotExit"; //$NON-NLS-1$
      }
      case iconIndicatorsId: {
        return "iconIndicators"; //$NON-NLS-1$
      }
    }
    return super.getNameOfShape(autoId);
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeType getShapeType(int autoId) {
    // Groups, texts, lines, ovals and polygons match the roles of the shape ids.
    switch (autoId) {
      case topGroupId: {
        return SHAPE_GROUP;
      }
      case rootShapeId: {
        return SHAPE_GROUP;
      }
      case iconClickSensorId: {
        return SHAPE_POLYLINE;
      }
      case iconInfoInId: {
        return SHAPE_TEXT;
      }
      case iconInfoOutId: {
        return SHAPE_TEXT;
      }
      case iconInfoSizeId: {
        return SHAPE_TEXT;
      }
      case iconInfoOutPTId: {
        return SHAPE_TEXT;
      }
      case iconInfoId: {
        return SHAPE_GROUP;
      }
      case iconBackgroundId: {
        return SHAPE_RECTANGLE;
      }
      case iconBarUtilizationId: {
        return SHAPE_RECTANGLE;
      }
      case iconInfoButtonId: {
        return SHAPE_POLYLINE;
      }
      case iconInfoButtonLineId: {
        return SHAPE_LINE;
      }
      case line6Id: {
        return SHAPE_LINE;
      }
      case line7Id: {
        return SHAPE_LINE;
      }
      case line3Id: {
        return SHAPE_LINE;
      }
      case line4Id: {
        return SHAPE_LINE;
      }
      case line5Id: {
        return SHAPE_LINE;
      }
      case iconMnemonicId: {
        return SHAPE_GROUP;
      }
      case decoratorInId: {
        return SHAPE_OVAL;
      }
      case decoratorOutId: {
        return SHAPE_OVAL;
      }
      case decoratorOutPId: {
        return SHAPE_OVAL;
      }
      case decoratorOutTId: {
        return SHAPE_OVAL;
      }
      case indicatorCouldNotExitPId: {
        return SHAPE_OVAL;
      }
      case indicatorCouldNotExitTId: {
        return SHAPE_OVAL;
      }
      case indicatorCouldNotExitId: {
        return SHAPE_OVAL;
      }
      case iconIndicatorsId: {
        return SHAPE_GROUP;
      }
    }
    return super.getShapeType(autoId);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeVisible(int autoId) {
    switch (autoId) {
      case iconInfoOutPTId: {
        // The counter for preempted and timed-out exits shows only once at least one agent has
        // left by either of them.
        return outPreempted.count() + outTimeout.count() > 0L;
      }
      case iconInfoId: {
        return isCountersVisible();
      }
      case decoratorInId: {
        // The blocked marker at the input shows when a limited queue without preemption is exactly
        // full.
        return isPortStateAnimated() && size() == capacity && !maximumCapacity && !enablePreemption;
      }
      case decoratorOutId: {
        // Ready markers: main exit with any agent inside, preemption exit with pushed-out agents
        // waiting, timeout exit with announced agents.
        return isPortStateAnimated() && size() > 0;
      }
      case decoratorOutPId: {
        return isPortStateAnimated() && !overflowEntities.isEmpty();
      }
      case decoratorOutTId: {
        return isPortStateAnimated() && timeoutReadyCount > 0;
      }
      case indicatorCouldNotExitPId: {
        // Error markers follow the error state of their outer ports.
        return outPreempted.isError();
      }
      case indicatorCouldNotExitTId: {
        return outTimeout.isError();
      }
      case indicatorCouldNotExitId: {
        return out.isError();
      }
    }
    return super.isShapeVisible(autoId);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeX(int autoId, int state) {
    // Fixed offsets of each shape in the block icon's coordinates.
    switch (autoId) {
      case iconClickSensorId: {
        return 71.0;
      }
      case iconInfoInId: {
        return -1.0;
      }
      case iconInfoOutId: {
        return 41.0;
      }
      case iconInfoSizeId: {
        return 18.0;
      }
      case iconInfoOutPTId: {
        return 41.0;
      }
      case iconInfoId: {
        return 70.0;
      }
      case iconBackgroundId: {
        return 70.0;
      }
      case iconBarUtilizationId: {
        return 110.0;
      }
      case iconInfoButtonId: {
        return 100.0;
      }
      case iconInfoButtonLineId: {
        return 100.0;
      }
      case line6Id: {
        return -1.0;
      }
      case line7Id: {
        return 6.0;
      }
      case line3Id: {
        return 7.0;
      }
      case line4Id: {
        return 7.0;
      }
      case line5Id: {
        return -8.0;
      }
      case iconMnemonicId: {
        return 92.0;
      }
      case decoratorInId: {
        return -20.001000000000005;
      }
      case decoratorOutId: {
        return 20.0;
      }
      case decoratorOutPId: {
        return 0.0;
      }
      case decoratorOutTId: {
        return 10.0;
      }
      case indicatorCouldNotExitPId: {
        return 90.0;
      }
      case indicatorCouldNotExitTId: {
        return 10.0;
      }
      case indicatorCouldNotExitId: {
        return 110.0;
      }
      case iconIndicatorsId: {
        return 90.0;
      }
    }
    return super.getShapeX(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeY(int autoId, int state) {
    switch (autoId) {
      case iconClickSensorId: {
        return 36.0;
      }
      case iconInfoInId: {
        return 0.0;
      }
      case iconInfoOutId: {
        return 0.0;
      }
      case iconInfoSizeId: {
        return -27.0;
      }
      case iconInfoOutPTId: {
        return -17.0;
      }
      case iconInfoId: {
        return 50.0;
      }
      case iconBackgroundId: {
        return 35.0;
      }
      case iconBarUtilizationId: {
        return 65.0;
      }
      case iconInfoButtonId: {
        return 35.0;
      }
      case iconInfoButtonLineId: {
        return 35.0;
      }
      case line6Id: {
        return 4.0;
      }
      case line7Id: {
        return 4.0;
      }
      case line3Id: {
        return 4.0;
      }
      case line4Id: {
        return -5.0;
      }
      case line5Id: {
        return 4.0;
      }
      case iconMnemonicId: {
        return 51.0;
      }
      case decoratorInId: {
        return 3.0;
      }
      case decoratorOutId: {
        return 3.0;
      }
      case decoratorOutPId: {
        return -7.0;
      }
      case decoratorOutTId: {
        return -7.0;
      }
      case indicatorCouldNotExitPId: {
        return 40.0;
      }
      case indicatorCouldNotExitTId: {
        return -5.0;
      }
      case indicatorCouldNotExitId: {
        return 50.0;
      }
      case iconIndicatorsId: {
        return 47.0;
      }
    }
    return super.getShapeY(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRotation(int autoId, int state) {
    switch (autoId) {
      case iconBarUtilizationId: {
        // The utilization bar is rotated by pi radians.
        return Math.PI;
      }
    }
    return super.getShapeRotation(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeLineColor(int autoId, int state) {
    switch (autoId) {
      case iconClickSensorId: {
        return null;
      }
      case iconBackgroundId: {
        return null;
      }
      case iconBarUtilizationId: {
        return null;
      }
      case iconInfoButtonId: {
        return null;
      }
      case iconInfoButtonLineId: {
        return UtilitiesColor.white;
      }
      case line6Id: {
        return UtilitiesColor.white;
      }
      case line7Id: {
        return UtilitiesColor.white;
      }
      case line3Id: {
        return UtilitiesColor.white;
      }
      case line4Id: {
        return UtilitiesColor.white;
      }
      case line5Id: {
        return UtilitiesColor.white;
      }
      case decoratorInId: {
        return null;
      }
      case decoratorOutId: {
        return null;
      }
      case decoratorOutPId: {
        return null;
      }
      case decoratorOutTId: {
        return null;
      }
      case indicatorCouldNotExitPId: {
        return null;
      }
      case indicatorCouldNotExitTId: {
        return null;
      }
      case indicatorCouldNotExitId: {
        return null;
      }
    }
    return super.getShapeLineColor(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeFillColor(int autoId, int state) {
    switch (autoId) {
      case iconInfoInId: {
        return UtilitiesColor.blue;
      }
      case iconInfoOutId: {
        return UtilitiesColor.blue;
      }
      case iconInfoSizeId: {
        return UtilitiesColor.blue;
      }
      case iconInfoOutPTId: {
        return UtilitiesColor.blue;
      }
      case iconBackgroundId: {
        // The background color depends on whether any agent has entered.
        return IndicatorColors.backgroundColor(in.count() > 0L);
      }
      case iconBarUtilizationId: {
        return IndicatorColors.barColor;
      }
      case iconInfoButtonId: {
        return IndicatorColors.buttonColor;
      }
      case decoratorInId: {
        return IndicatorColors.blockedColor;
      }
      case decoratorOutId: {
        return IndicatorColors.readyColor;
      }
      case decoratorOutPId: {
        return IndicatorColors.readyColor;
      }
      case decoratorOutTId: {
        return IndicatorColors.readyColor;
      }
      case indicatorCouldNotExitPId: {
        return IndicatorColors.errorColor;
      }
      case indicatorCouldNotExitTId: {
        return IndicatorColors.errorColor;
      }
      case indicatorCouldNotExitId: {
        return IndicatorColors.errorColor;
      }
    }
    return super.getShapeFillColor(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public LineStyle getShapeLineStyle(int autoId, int state) {
    switch (autoId) {
      case iconClickSensorId: {
        return LINE_STYLE_SOLID;
      }
      case iconBackgroundId: {
        return LINE_STYLE_SOLID;
      }
      case iconBarUtilizationId: {
        return LINE_STYLE_SOLID;
      }
      case iconInfoButtonId: {
        return LINE_STYLE_SOLID;
      }
      case iconInfoButtonLineId: {
        return LINE_STYLE_SOLID;
      }
      case line6Id: {
        return LINE_STYLE_SOLID;
      }
      case line7Id: {
        return LINE_STYLE_SOLID;
      }
      case line3Id: {
        return LINE_STYLE_SOLID;
      }
      case line4Id: {
        return LINE_STYLE_SOLID;
      }
      case line5Id: {
        return LINE_STYLE_SOLID;
      }
      case decoratorInId: {
        return LINE_STYLE_SOLID;
      }
      case decoratorOutId: {
        return LINE_STYLE_SOLID;
      }
      case decoratorOutPId: {
        return LINE_STYLE_SOLID;
      }
      case decoratorOutTId: {
        return LINE_STYLE_SOLID;
      }
      case indicatorCouldNotExitPId: {
        return LINE_STYLE_SOLID;
      }
      case indicatorCouldNotExitTId: {
        return LINE_STYLE_SOLID;
      }
      case indicatorCouldNotExitId: {
        return LINE_STYLE_SOLID;
      }
    }
    return super.getShapeLineStyle(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineWidth(int autoId, int state) {
    switch (autoId) {
      case line6Id: {
        return 2.0;
      }
      case line7Id: {
        return 2.0;
      }
      case line3Id: {
        return 2.0;
      }
      case line4Id: {
        return 2.0;
      }
      case line5Id: {
        return 2.0;
      }
      case decoratorOutId: {
        return 0.0;
      }
      case decoratorOutPId: {
        return 0.0;
      }
      case decoratorOutTId: {
        return 0.0;
      }
      case indicatorCouldNotExitPId: {
        return 3.0;
      }
      case indicatorCouldNotExitTId: {
        return 3.0;
      }
      case indicatorCouldNotExitId: {
        return 3.0;
      }
    }
    return super.getShapeLineWidth(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDx(int autoId, int state) {
    switch (autoId) {
      case iconInfoButtonLineId: {
        return 10.0;
      }
      case line6Id: {
        return 0.0;
      }
      case line7Id: {
        return 0.0;
      }
      case line3Id: {
        return -19.0;
      }
      case line4Id: {
        return -19.0;
      }
      case line5Id: {
        return 0.0;
      }
    }
    return super.getShapeLineDx(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDy(int autoId, int state) {
    switch (autoId) {
      case iconInfoButtonLineId: {
        return 10.0;
      }
      case line6Id: {
        return -9.0;
      }
      case line7Id: {
        return -9.0;
      }
      case line3Id: {
        return 0.0;
      }
      case line4Id: {
        return 0.0;
      }
      case line5Id: {
        return -9.0;
      }
    }
    return super.getShapeLineDy(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeWidth(int autoId, int state) {
    switch (autoId) {
      case iconBackgroundId: {
        return 40.0;
      }
      case iconBarUtilizationId: {
        // The bar width is derived from size, capacity and the unlimited flag; 40 matches the
        // background width.
        return IndicatorColors.barWidth(size(), capacity, maximumCapacity, 40.0);
      }
      case decoratorInId: {
        return 8.0;
      }
      case decoratorOutId: {
        return 8.0;
      }
      case decoratorOutPId: {
        return 8.0;
      }
      case decoratorOutTId: {
        return 8.0;
      }
      case indicatorCouldNotExitPId: {
        return 12.0;
      }
      case indicatorCouldNotExitTId: {
        return 12.0;
      }
      case indicatorCouldNotExitId: {
        return 12.0;
      }
    }
    return super.getShapeWidth(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeHeight(int autoId, int state) {
    switch (autoId) {
      case iconBackgroundId: {
        return 30.0;
      }
      case iconBarUtilizationId: {
        return 29.999999999999996;
      }
      case decoratorInId: {
        return 80.0;
      }
      case decoratorOutId: {
        return 80.0;
      }
      case decoratorOutPId: {
        return 80.0;
      }
      case decoratorOutTId: {
        return 80.0;
      }
      case indicatorCouldNotExitPId: {
        return 20.0;
      }
      case indicatorCouldNotExitTId: {
        return 20.0;
      }
      case indicatorCouldNotExitId: {
        return 20.0;
      }
    }
    return super.getShapeHeight(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusX(int autoId, int state) {
    switch (autoId) {
      case decoratorInId: {
        return 4.0;
      }
      case decoratorOutId: {
        return 4.0;
      }
      case decoratorOutPId: {
        return 4.0;
      }
      case decoratorOutTId: {
        return 4.0;
      }
      case indicatorCouldNotExitPId: {
        return 6.0;
      }
      case indicatorCouldNotExitTId: {
        return 6.0;
      }
      case indicatorCouldNotExitId: {
        return 6.0;
      }
    }
    return super.getShapeRadiusX(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusY(int autoId, int state) {
    switch (autoId) {
      case decoratorInId: {
        // The Y radius equals the X radius, so these shapes are circles.
        return getShapeRadiusX(autoId, state);
      }
      case decoratorOutId: {
        return getShapeRadiusX(autoId, state);
      }
      case decoratorOutPId: {
        return getShapeRadiusX(autoId, state);
      }
      case decoratorOutTId: {
        return getShapeRadiusX(autoId, state);
      }
      case indicatorCouldNotExitPId: {
        return getShapeRadiusX(autoId, state);
      }
      case indicatorCouldNotExitTId: {
        return getShapeRadiusX(autoId, state);
      }
      case indicatorCouldNotExitId: {
        return getShapeRadiusX(autoId, state);
      }
    }
    return super.getShapeRadiusY(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public int getShapeNPoints(int autoId, int state) {
    switch (autoId) {
      case iconClickSensorId: {
        return 5;
      }
      case iconInfoButtonId: {
        return 3;
      }
    }
    return super.getShapeNPoints(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeClosed(int autoId, int state) {
    switch (autoId) {
      case iconClickSensorId: {
        return true;
      }
      case iconInfoButtonId: {
        return true;
      }
    }
    return super.isShapeClosed(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDx(int autoId, int state) {
    switch (autoId) {
      case iconClickSensorId: {
        return clickSensorDx;
      }
      case iconInfoButtonId: {
        return buttonDx;
      }
    }
    return super.getShapePointsDx(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDy(int autoId, int state) {
    switch (autoId) {
      case iconClickSensorId: {
        return clickSensorDy;
      }
      case iconInfoButtonId: {
        return buttonDy;
      }
    }
    return super.getShapePointsDy(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getShapeText(int autoId, int state) {
    switch (autoId) {
      case iconInfoInId: {
        // Counter texts show entered, exited and current counts.
        return in.count();
      }
      case iconInfoOutId: {
        return out.count();
      }
      case iconInfoSizeId: {
        return size();
      }
      case iconInfoOutPTId: {
        // Shows preempted and timed-out exits as one pair.
        return format(outPreempted.count()) + " / " + format(outTimeout.count());
      }
    }
    return super.getShapeText(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public Font getShapeFont(int autoId, int state) {
    switch (autoId) {
      case iconInfoInId: {
        return baseFont;
      }
      case iconInfoOutId: {
        return outFont;
      }
      case iconInfoSizeId: {
        return sizeFont;
      }
      case iconInfoOutPTId: {
        return outPTFont;
      }
    }
    return super.getShapeFont(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public TextAlignment getShapeTextAlignment(int autoId, int state) {
    switch (autoId) {
      case iconInfoInId: {
        return ALIGNMENT_RIGHT;
      }
      case iconInfoOutId: {
        return ALIGNMENT_LEFT;
      }
      case iconInfoSizeId: {
        return ALIGNMENT_RIGHT;
      }
      case iconInfoOutPTId: {
        return ALIGNMENT_LEFT;
      }
    }
    return super.getShapeTextAlignment(autoId, state);
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getPersistentShape(int autoId) {
    switch (autoId) {
      case rootShapeId: {
        return null;
      }
    }
    return super.getPersistentShape(autoId);
  }

  @MireMexInternalCodegenAPI
  private void drawPorts(Panel presentation, Graphics2D g, boolean selected, boolean hidePorts) {
    // Ports are hidden only when hidePorts and selected are both set.
    if (hidePorts && selected) {
      return;
    }
    drawPort(presentation,g,70,50,-10,-20,null,(Port)in);
    drawPort(presentation,g,110,50,-10,-20,null,(Port)out);
    drawPort(presentation,g,100,40,10,0,null,(Port)outTimeout);
    drawPort(presentation,g,90,40,-80,0,null,(Port)outPreempted);
  }

  @MireMexInternalCodegenAPI
  private void drawParameters(Panel presentation, Graphics2D g, boolean selected) {
    if (!selected) {
      // Each design element is drawn only when the block is not selected.
      drawParameter(presentation,g,100,300,10,0,"capacity",capacity,0);
    }
    if (!selected) {
      drawParameter(presentation,g,100,350,10,0,"maximumCapacity",maximumCapacity,0);
    }
    if (!selected) {
      drawParameter(presentation,g,100,1000,10,0,"entityLocation",entityLocation,0);
    }
    if (!selected) {
      drawParameter(presentation,g,100,750,10,0,"queuing",queuing,0);
    }
    if (!selected) {
      drawParameter(presentation,g,160,810,10,0,"priority",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,160,850,10,0,"comparison",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,100,600,10,0,"enableTimeout",enableTimeout,0);
    }
    if (!selected) {
      drawParameter(presentation,g,100,650,10,0,"timeout",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,100,900,10,0,"enablePreemption",enablePreemption,0);
    }
    if (!selected) {
      drawParameter(presentation,g,120,1020,10,0,"restoreEntityLocationOnExit",restoreEntityLocationOnExit,0);
    }
    if (!selected) {
      drawParameter(presentation,g,100,1050,10,0,"forceStatisticsCollection",forceStatisticsCollection,0);
    }
    if (!selected) {
      drawParameter(presentation,g,100,400,10,0,"onEnter",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,100,450,10,0,"onAtExit",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,100,500,10,0,"onExit",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,100,700,10,0,"onExitTimeout",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,100,950,10,0,"onExitPreempted",null,4096);
    }
    if (!selected) {
      drawParameter(presentation,g,100,550,10,0,"onRemove",null,4096);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawPlainVariables(Panel presentation, Graphics2D g, boolean selected) {
    if (!selected) {
      drawPlainVariable(presentation,g,130,770,10,0,"QUEUING_FIFO",QUEUING_FIFO,true);
    }
    if (!selected) {
      drawPlainVariable(presentation,g,130,790,10,0,"QUEUING_PRIORITY",QUEUING_PRIORITY,true);
    }
    if (!selected) {
      drawPlainVariable(presentation,g,130,830,10,0,"QUEUING_COMPARISON",QUEUING_COMPARISON,true);
    }
    if (!selected) {
      drawPlainVariable(presentation,g,130,870,10,0,"QUEUING_LIFO",QUEUING_LIFO,true);
    }
    if (!selected) {
      drawPlainVariable(presentation,g,60,-70,10,0,"initialized",initialized,false);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel presentation, Graphics2D g, boolean selected) {
    if (!selected) {
      drawFunction(presentation,g,300,150,10,0,"size");
    }
    if (!selected) {
      drawFunction(presentation,g,300,70,10,0,"onCreate");
    }
    if (!selected) {
      drawFunction(presentation,g,560,330,10,0,"getLast");
    }
    if (!selected) {
      drawFunction(presentation,g,420,330,10,0,"getFirst");
    }
    if (!selected) {
      drawFunction(presentation,g,300,170,10,0,"get");
    }
    if (!selected) {
      drawFunction(presentation,g,500,150,10,0,"remove");
    }
    if (!selected) {
      drawFunction(presentation,g,500,170,10,0,"remove");
    }
    if (!selected) {
      drawFunction(presentation,g,300,190,10,0,"iterator");
    }
    if (!selected) {
      drawFunction(presentation,g,400,170,10,0,"canEnter");
    }
    if (!selected) {
      drawFunction(presentation,g,400,190,10,0,"release");
    }
    if (!selected) {
      drawFunction(presentation,g,500,190,10,0,"removeFirst");
    }
    if (!selected) {
      drawFunction(presentation,g,700,150,10,0,"sortEntities");
    }
    if (!selected) {
      drawFunction(presentation,g,400,700,10,0,"resetStats");
    }
    if (!selected) {
      drawFunction(presentation,g,700,250,10,0,"suspend");
    }
    if (!selected) {
      drawFunction(presentation,g,700,270,10,0,"resume");
    }
  }

  @MireMexInternalCodegenAPI
  private void drawStatisticsElements(Panel presentation, Graphics2D g, boolean selected) {
    if (!selected) {
      // Render statistics with id 'statsSize' into canvas.
      drawStatistics(presentation,g,400,650,15,0,"statsSize",statsSize);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements(Panel presentation, Graphics2D g, boolean selected, boolean hidePorts) {
    // The superclass is told to hide its ports; this block draws its own four ports under the
    // caller's flag.
    super.drawModelElements(presentation,g,selected,true);
    drawPorts(presentation,g,selected,hidePorts);
    drawParameters(presentation,g,selected);
    drawPlainVariables(presentation,g,selected);
    drawFunctions(presentation,g,selected);
    drawStatisticsElements(presentation,g,selected);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel presentation, double x, double y, boolean selected) {
    // The first parameter found under the point opens an inspect window at its position.
    if (!selected && modelElementContains(x,y,100,300)) {
      presentation.addInspect(100,300,this,"capacity");
      return true;
    }
    else if (!selected && modelElementContains(x,y,100,350)) {
      presentation.addInspect(100,350,this,"maximumCapacity");
      return true;
    }
    else if (!selected && modelElementContains(x,y,100,1000)) {
      presentation.addInspect(100,1000,this,"entityLocation");
      return true;
    }
    else if (!selected && modelElementContains(x,y,100,750)) {
      presentation.addInspect(100,750,this,"queuing");
      return true;
    }
    else if (!selected && modelElementContains(x,y,100,600)) {
      presentation.addInspect(100,600,this,"enableTimeout");
      return true;
    }
    else if (!selected && modelElementContains(x,y,100,900)) {
      presentation.addInspect(100,900,this,"enablePreemption");
      return true;
    }
    else if (!selected && modelElementContains(x,y,120,1020)) {
      presentation.addInspect(120,1020,this,"restoreEntityLocationOnExit");
      return true;
    }
    else if (!selected && modelElementContains(x,y,100,1050)) {
      presentation.addInspect(100,1050,this,"forceStatisticsCollection");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPlainVariables(Panel presentation, double x, double y, boolean selected) {
    if (!selected && modelElementContains(x,y,130,770)) {
      presentation.addInspect(130,770,this,"QUEUING_FIFO");
      return true;
    }
    else if (!selected && modelElementContains(x,y,130,790)) {
      presentation.addInspect(130,790,this,"QUEUING_PRIORITY");
      return true;
    }
    else if (!selected && modelElementContains(x,y,130,830)) {
      presentation.addInspect(130,830,this,"QUEUING_COMPARISON");
      return true;
    }
    else if (!selected && modelElementContains(x,y,130,870)) {
      presentation.addInspect(130,870,this,"QUEUING_LIFO");
      return true;
    }
    else if (!selected && modelElementContains(x,y,60,-70)) {
      presentation.addInspect(60,-70,this,"initialized");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPorts(Panel presentation, double x, double y, boolean selected, boolean hidePorts) {
    if (hidePorts && selected) {
      return false;
    }
    if (modelElementContains(x,y,70,50)) {
      presentation.addInspect(70,50,this,"in");
      return true;
    }
    if (modelElementContains(x,y,110,50)) {
      presentation.addInspect(110,50,this,"out");
      return true;
    }
    if (modelElementContains(x,y,100,40)) {
      presentation.addInspect(100,40,this,"outTimeout");
      return true;
    }
    if (modelElementContains(x,y,90,40)) {
      presentation.addInspect(90,40,this,"outPreempted");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectStatistics(Panel presentation, double x, double y, boolean selected) {
    if (!selected && modelElementContains(x,y,400,650)) {
      // Inspect statistics with id 'statsSize'.
      presentation.addInspect(400,650,this,"statsSize");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel presentation, double x, double y, int button, boolean selected, boolean hidePorts) {
    // The first element under the point wins, checked in this order: parameters, plain variables,
    // ports, statistics, then the superclass.
    if (inspectParameters(presentation,x,y,selected)) {
      return true;
    }
    if (inspectPlainVariables(presentation,x,y,selected)) {
      return true;
    }
    if (inspectPorts(presentation,x,y,selected,hidePorts)) {
      return true;
    }
    if (inspectStatistics(presentation,x,y,selected)) {
      return true;
    }
    return super.onClickModelAt(presentation,x,y,button,selected,true);
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?,?> port) {
    if (port == in) {
      return "in";
    }
    if (port == out) {
      return "out";
    }
    if (port == outTimeout) {
      return "outTimeout";
    }
    if (port == outPreempted) {
      return "outPreempted";
    }
    return super.getNameOf(port);
  }

  public Queue(Engine engine, Agent owner, AgentList<? extends Queue> list) {
    // This constructor builds the inner blocks at once.
    super(engine,owner,list);
    headIndex = -1;
    overflowEntities = Collections.emptyList();
    createSubBlocks();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Builds fresh inner blocks and actions after the base structure is set up.
    createSubBlocks();
  }

  @MireMexInternalCodegenAPI
  private void createSubBlocks() {
    // Each call makes new inner blocks and actions; doCreate later configures and creates them.
    input = createInputBlock();
    outputT = createOutputTBlock();
    outputP = createOutputPBlock();
    output = createOutputBlock();
    acceptPendingEntitiesAsync = createAcceptPendingAction();
    checkOnEntityRemovedAsync = createCheckOnRemovedAction();
    checkForNewLeaderAsync = createCheckNewLeaderAction();
  }

  @MireMexInternalCodegenAPI
  private static void initStaticBlocks() {
  }

  public Queue() {
    // Only the empty-buffer markers are set; no inner blocks are built here.
    headIndex = -1;
    overflowEntities = Collections.emptyList();
  }

  public Queue(int capacity, boolean maximumCapacity, AnimationStaticLocationProvider entityLocation,
      Queue.QueuingMode queuing, boolean enableTimeout, boolean enablePreemption, boolean restoreEntityLocationOnExit,
      boolean forceStatisticsCollection) {
    headIndex = -1;
    overflowEntities = Collections.emptyList();
    // Fields are assigned directly, bypassing the setter checks and dispatch.
    markParametersAreSet();
    this.capacity = capacity;
    this.maximumCapacity = maximumCapacity;
    this.entityLocation = entityLocation;
    this.queuing = queuing;
    this.enableTimeout = enableTimeout;
    this.enablePreemption = enablePreemption;
    this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    this.forceStatisticsCollection = forceStatisticsCollection;
  }

  @MireMexInternalCodegenAPI
  private static void initStaticFlow() {
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();
    // Plain variables come first, so timeoutQueue exists before any block can deliver an agent.
    // Each inner block is configured before it is created, and then the outer ports are mapped to
    // the inner blocks' ports.
    initPlainVariables();
    setupInputBlock(input);
    reapplyOutputTBlock(outputT);
    setupOutputTBlock(outputT);
    configureOutputPBlock(outputP);
    setupOutputPBlock(outputP);
    configureOutputDefaults(output);
    setupOutputBlock(output);
    setupAcceptPendingAction(acceptPendingEntitiesAsync);
    setupCheckOnRemovedAction(checkOnEntityRemovedAsync);
    setupCheckNewLeaderAction(checkForNewLeaderAsync);
    out.map(output.out);
    in.map(input.in);
    outTimeout.map(outputT.out);
    outPreempted.map(outputP.out);
    setupInitialConditions_xjal(Queue.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension agentExtension) {
    // Extensions with both spatial metrics and a space type get a speed of one sixtieth in MPS
    // units.
    if (agentExtension instanceof ExtAgentWithSpatialMetrics && agentExtension instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics)agentExtension).setSpeed(1.0/60.0, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    // Starts the timer and then the inner blocks and actions.
    nextOutTimeout.start();
    input.start();
    outputT.start();
    outputP.start();
    output.start();
    acceptPendingEntitiesAsync.start();
    checkOnEntityRemovedAsync.start();
    checkForNewLeaderAsync.start();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onStartup() {
    super.onStartup();
    // Drops the statistics object when statistics are not collected, then records the first size
    // sample and checks the location provider.
    if (!isStatisticsCollected()) {
      statsSize = null;
    }
    reset();
    TransferExt.checkLocation(entityLocation);
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // Resets the dispatch state and creates timeoutQueue with room for 11 and the deadline
    // comparator. Setting initialized to false makes checkConnections run again at the next
    // reservation.
    enterReserveCount = 0;
    headIndex = -1;
    allowTimeoutUpdate = true;
    lastCoordinatesTime = Double.NaN;
    timeoutQueue = new PriorityQueue<T>(11,timeoutComparator);
    initialized = false;
  }

  public Batch get_Batch() {
    // Returns the owner as a Batch when this queue is embedded in one, else null; the next two
    // accessors do the same for Match and Assembler.
    Agent parent = getOwner();
    return parent instanceof Batch ? (Batch) parent : null;
  }

  public Match get_Match() {
    Agent parent = getOwner();
    return parent instanceof Match ? (Match) parent : null;
  }

  public Assembler get_Assembler() {
    Agent parent = getOwner();
    return parent instanceof Assembler ? (Assembler) parent : null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> nestedObjects = super.getEmbeddedObjects();
    // Starts a new list when the superclass gives null, then adds the seven inner blocks and
    // actions.
    if (nestedObjects == null) {
      nestedObjects = new LinkedList<Object>();
    }
    nestedObjects.add(input);
    nestedObjects.add(outputT);
    nestedObjects.add(outputP);
    nestedObjects.add(output);
    nestedObjects.add(acceptPendingEntitiesAsync);
    nestedObjects.add(checkOnEntityRemovedAsync);
    nestedObjects.add(checkForNewLeaderAsync);
    return nestedObjects;
  }

  @Override
  public AgentList<? extends Queue> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends Queue> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(EventOriginator _evt) {
    // The timeout timer is not logged.
    if (_evt == nextOutTimeout) {
      return false;
    }
    return super.isLoggingToDB(_evt);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // Tears down the timer, ports, inner blocks and actions. The statistics updater is destroyed
    // only when statistics exist.
    nextOutTimeout.onDestroy();
    in.onDestroy();
    out.onDestroy();
    outTimeout.onDestroy();
    outPreempted.onDestroy();
    input.onDestroy();
    outputT.onDestroy();
    outputP.onDestroy();
    output.onDestroy();
    acceptPendingEntitiesAsync.onDestroy();
    checkOnEntityRemovedAsync.onDestroy();
    checkForNewLeaderAsync.onDestroy();
    // statsSize is null when statistics are not collected
    if (statsSize != null) {
      statsSize.destroyUpdater_xjal();
    }
    logToDB(statsSize,"statsSize");
    super.onDestroy();
  }

  /**
   * Orders agents by the deadline in spareDouble1 for timeoutQueue.
   */
  private static final class TimeoutComparator implements Serializable, Comparator {

    private static final long serialVersionUID = 1L;

    private TimeoutComparator() {
    }

    private static int compareTimeouts(Agent entity1, Agent entity2) {
      TransferState state1 = (TransferState) entity1.ext(TransferExt.ProcessModelKeys);
      TransferState state2 = (TransferState) entity2.ext(TransferExt.ProcessModelKeys);
      // Double.compare sorts infinite deadlines last and treats equal deadlines as ties.
      return Double.compare(state1.spareDouble1, state2.spareDouble1);
    }

    @Override
    public final int compare(Object first, Object second) {
      return compareTimeouts((Agent) first, (Agent) second);
    }

  }

  /**
   * The four ordering modes; each one picks an insertion path in enterAgent and a choice rule in
   * acceptEntering.
   */
  public enum QueuingMode {

    QUEUING_FIFO,

    QUEUING_PRIORITY,

    QUEUING_COMPARISON,

    QUEUING_LIFO

  }

}
