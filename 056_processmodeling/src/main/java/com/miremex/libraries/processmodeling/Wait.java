/*
 * Holds flowchart entities until they are freed, time out or are preempted, and reports its state
 * through parameters, statistics and an animated icon. Arrivals come through an InputBlock whose
 * hooks call back into this class. Admitted entities sit in waitingEntities; freed ones move to
 * the readyEntities buffer and leave through out, timed-out ones leave through outputT, and
 * preemption victims leave through outputP. A priority queue ordered by each entity's absolute
 * expiry time drives timeouts together with the nextOutTimeout event. The counters hasAtEnterCount
 * and timeoutCount, and the per-entity extension fields spareDouble1 (expiry), spareDouble2
 * (ranking key) and spareObject1 (preempting arrival), are shared by all these paths.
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
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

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
 * Block that holds entities until there is capacity for them, with optional timeout and preemption exits.
 */
public class Wait<T extends Agent> extends DEBlockResCompatible implements EntityContainer<T>, EntityLocationUpdater, ResourceCompatibleBlock, Iterable<T>
{
  /**
   * Default for capacity, applied by setParametersToDefaultValues.
   */
  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() { return 100; }
  /**
   * Maximum number of entities that can simultaneously stay at the <b>Wait</b> block (if the 'maximumCapacity' parameter is set to
   * <b>false</b>).
   */
  public int capacity;

  /**
   * An unchanged value is ignored. Otherwise the new capacity is stored first, so validateCapacity
   * compares the new value against the old one, and then listeners are notified through onChange.
   */
  public void set_capacity(int _capacity) {
    if (_capacity == capacity) return;
    int _old_capacity = capacity;
    capacity = _capacity;
    validateCapacity(_old_capacity);
    this.onChange();
  }

  /**
   * Passing the current value as the old one makes the growth test false, so only the positivity
   * check runs.
   */
  private void revalidateCapacity() {
    validateCapacity(capacity);
  }

  @MireMexInternalCodegenAPI
  private void validateCapacity(int _old_capacity) {
    if (capacity <= 0)
      error(Messages.get(Messages.CAPACITY_NOT_POSITIVE));
    if (capacity > _old_capacity && !maximumCapacity) {
      acceptPendingEntitiesAsync.restartEventIfIdle();
    }
  }

  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() { return false; }
  /**
   * If set, the capacity limit of the <b>Wait</b> block is not applied.
   */
  public boolean maximumCapacity;

  /**
   * Unlike set_capacity, this runs no validation and does not restart the accept action. hasSpace
   * and receiveWaitingEntities read the flag on their next call.
   */
  public void set_maximumCapacity(boolean _maximumCapacity) {
    if (_maximumCapacity == maximumCapacity) return;
    maximumCapacity = _maximumCapacity;
    this.onChange();
  }

  private void refreshMaximumCapacity() {
  }

  @MireMexInternalCodegenAPI
  private static void initCapacityStatics() {
  }

  @MireMexInternalCodegenAPI
  public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() { return null; }
  /**
   * Object defining the location of entities staying at the block.
   */
  public AnimationStaticLocationProvider entityLocation;

  /**
   * Stores the provider and has ExtensionKeys check it before listeners are notified.
   */
  public void set_entityLocation(AnimationStaticLocationProvider _entityLocation) {
    if (_entityLocation == entityLocation) return;
    entityLocation = _entityLocation;
    updateEntityLocation();
    this.onChange();
  }

  private void refreshEntityLocation() {
    updateEntityLocation();
  }

  @MireMexInternalCodegenAPI
  private void updateEntityLocation() {
    ExtensionKeys.checkEntityLocation(entityLocation);
  }

  @MireMexInternalCodegenAPI
  public boolean _enableTimeout_DefaultValue_xjal() { return false; }
  /**
   * Enables ejecting an entity through the timeout port after the time determined by the timeout function.
   */
  public boolean enableTimeout;

  /**
   * The value is assigned before validateTimeout runs, and validateTimeout reports an error
   * unconditionally. Every real change through this setter is therefore reported as an error.
   * setParameter with callOnChange false is the path that writes the field without that check.
   */
  public void set_enableTimeout(boolean _enableTimeout) {
    if (_enableTimeout == enableTimeout) return;
    enableTimeout = _enableTimeout;
    validateTimeout();
    this.onChange();
  }

  private void refreshTimeout() {
    validateTimeout();
  }

  @MireMexInternalCodegenAPI
  private void validateTimeout() {
    error(Messages.get(Messages.PARAMETER_CANNOT_BE_CHANGED, "enableTimeout"));
  }

  /**
   * Defines the timeout after which the entity will automatically exit.<br>
   * <br>
   * Called when the entity enters the block.
   * @param entity entity that entered the block
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double timeout(T entity)
  { return 100;}

  /**
   * Defines the timeout after which the entity will automatically exit, converted to the given units.
   * @param entity entity that entered the block
   * @param targetUnits time units to which the timeout is converted
   */
  public final double timeout(T entity, TimeUnits targetUnits)
  { return SECOND.convertTo(timeout(entity), targetUnits); }

  /**
   * timeout(entity) is read in seconds, and timeout(entity, units) converts from this unit. For
   * example, the default 100 s becomes about 1.67 when MINUTE is requested.
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_timeout()
  { return TimeUnits.SECOND; }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_timeout()
  { return TimeUnits.SECOND; }

  @MireMexInternalCodegenAPI
  public boolean _enablePreemption_DefaultValue_xjal() { return false; }
  /**
   * Sets the possibility of entity preemption.<br>
   * <br>
   * When a new entity arrives at a full block, it can replace an entity with a lower priority, which then leaves through the preemption port.
   * Preemption is active only if the maximum capacity of the <b>Wait</b> block is not set.
   */
  public boolean enablePreemption;

  /**
   * Same pattern as set_enableTimeout: validatePreemption always reports an error.
   * preemptedEntities is chosen from this flag once in onCreate, so a later change would not reach
   * it.
   */
  public void set_enablePreemption(boolean _enablePreemption) {
    if (_enablePreemption == enablePreemption) return;
    enablePreemption = _enablePreemption;
    validatePreemption();
    this.onChange();
  }

  private void refreshPreemption() {
    validatePreemption();
  }

  @MireMexInternalCodegenAPI
  private void validatePreemption() {
    error(Messages.get(Messages.PARAMETER_CANNOT_BE_CHANGED, "enablePreemption"));
  }

  /**
   * Aliases of the Queue.QueuingMode values. onCreate accepts only these four for queuing.
   */
  public static final Queue.QueuingMode QUEUING_FIFO = Queue.QueuingMode.QUEUING_FIFO;
  public static final Queue.QueuingMode QUEUING_PRIORITY = Queue.QueuingMode.QUEUING_PRIORITY;
  public static final Queue.QueuingMode QUEUING_COMPARISON = Queue.QueuingMode.QUEUING_COMPARISON;
  public static final Queue.QueuingMode QUEUING_LIFO = Queue.QueuingMode.QUEUING_LIFO;

  @MireMexInternalCodegenAPI
  public Queue.QueuingMode _queuing_DefaultValue_xjal() { return QUEUING_FIFO; }
  /**
   * Queuing mode used to choose entities for preemption.
   */
  public Queue.QueuingMode queuing;

  /**
   * validateQueuing always reports an error, so queuing is treated as fixed like enableTimeout.
   * assignQueuingKey, receiveWithPreemption and onCreate all read it.
   */
  public void set_queuing(Queue.QueuingMode _queuing) {
    if (_queuing == queuing) return;
    queuing = _queuing;
    validateQueuing();
    this.onChange();
  }

  private void refreshQueuing() {
    validateQueuing();
  }

  @MireMexInternalCodegenAPI
  private void validateQueuing() {
    error(Messages.get(Messages.PARAMETER_CANNOT_BE_CHANGED, "queuing"));
  }

  /**
   * Determines the priority of the given entity when {@link #queuing} is set to {@link #QUEUING_PRIORITY}.
   * The entity with lower priority is the one to be preempted.
   *
   * @param entity entity for which priority is requested
   */
  public double priority(T entity)
  {
    // With the default of 0 every entity gets the same key. Since a victim needs a strictly lower
    // key than the arrival, QUEUING_PRIORITY never preempts until this method is overridden.
    return 0;
  };

  /**
   * Used to choose the entity to preempt when {@link #queuing} is set to {@link #QUEUING_COMPARISON}.
   *
   * @param entity1 first entity to compare
   * @param entity2 second entity to compare with
   * @return <code>true</code> if <i>entity1</i> has higher priority than <i>entity2</i>, <code>false</code> otherwise
   */
  public boolean comparisonForPreemption(T entity1, T entity2)
  {  return false; }

  @MireMexInternalCodegenAPI
  public boolean _pushProtocol_DefaultValue_xjal() { return false; }
  /**
   * Sets whether the output of the block uses push protocol.
   */
  public boolean pushProtocol;

  /**
   * Pushes the new value into the ready buffer at once, because readyEntities keeps its own copy
   * set in configureReadyBuffer.
   */
  public void set_pushProtocol(boolean _pushProtocol) {
    if (_pushProtocol == pushProtocol) return;
    pushProtocol = _pushProtocol;
    applyPushProtocol();
    this.onChange();
  }

  private void refreshPushProtocol() {
    applyPushProtocol();
  }

  @MireMexInternalCodegenAPI
  private void applyPushProtocol() {
    boolean _pushProtocol = pushProtocol;
    readyEntities.set_pushProtocol(_pushProtocol);
  }

  @MireMexInternalCodegenAPI
  public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() { return true; }
  /**
   * Sets whether entity location is reverted to that which it was before entering the <b>Wait</b> block.
   */
  public boolean restoreEntityLocationOnExit;

  /**
   * Read by ExtensionKeys.placeEntity on entry and by releaseLocation on exit, so a change applies
   * only to later entries and exits.
   */
  public void set_restoreEntityLocationOnExit(boolean _restoreEntityLocationOnExit) {
    if (_restoreEntityLocationOnExit == restoreEntityLocationOnExit) return;
    restoreEntityLocationOnExit = _restoreEntityLocationOnExit;
    this.onChange();
  }

  private void refreshRestoreLocation() {
  }

  @MireMexInternalCodegenAPI
  private static void initQueuingStatics() {
  }

  @MireMexInternalCodegenAPI
  public boolean _forceStatisticsCollection_DefaultValue_xjal() { return false; }
  /**
   * Specifies whether the statistics for this element will be collected.
   */
  public boolean forceStatisticsCollection;

  public void set_forceStatisticsCollection(boolean _forceStatisticsCollection) {
    if (_forceStatisticsCollection == forceStatisticsCollection) return;
    forceStatisticsCollection = _forceStatisticsCollection;
    this.onChange();
  }

  private void refreshStatistics() {
  }

  @MireMexInternalCodegenAPI
  private static void initStatisticsStatics() {
  }

  /**
   * Called when an entity enters the block.
   * @param entity entity that entered the block
   */
  public void onEnter(T entity)
  {}

  /**
   * Called when an entity exits the block through the out port.
   * @param entity entity that exited the block
   */
  public void onExit(T entity)
  {}

  /**
   * Called when an entity exits the block by timeout.
   * @param entity entity that exited the block
   */
  public void onExitTimeout(T entity)
  {}

  /**
   * Called when a preempted entity exits the block.
   * @param entity entity that was preempted
   */
  public void onExitPreempted(T entity)
  {}

  /**
   * Called when an entity is removed from the block.
   * @param entity entity removed from the <b>Wait</b> block
   */
  @Override
  public void onRemove(T entity)
  {}

  /**
   * Restores the nine parameters of this class after the superclass restores its own. The defaults
   * are a limited capacity of 100, FIFO queuing, no timeout or preemption, and location restore
   * on.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    capacity = _capacity_DefaultValue_xjal();
    maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    entityLocation = _entityLocation_DefaultValue_xjal();
    enableTimeout = _enableTimeout_DefaultValue_xjal();
    enablePreemption = _enablePreemption_DefaultValue_xjal();
    queuing = _queuing_DefaultValue_xjal();
    pushProtocol = _pushProtocol_DefaultValue_xjal();
    restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
    forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
   * Sets a parameter by name. With callOnChange the matching setter runs, with its checks and
   * onChange. Without it the field is written directly, which skips the capacity positivity check
   * and the change errors for enableTimeout, enablePreemption and queuing. Unknown names go to the
   * superclass.
   */
  @Override
  public boolean setParameter(String parameterName, Object __v, boolean callOnChange) {
    switch(parameterName){
      case "enablePreemption":{
        if (callOnChange) set_enablePreemption((boolean) __v);
        else enablePreemption = (boolean) __v;
        return true;
      }
      case "forceStatisticsCollection":{
        if (callOnChange) set_forceStatisticsCollection((boolean) __v);
        else forceStatisticsCollection = (boolean) __v;
        return true;
      }
      case "maximumCapacity":{
        if (callOnChange) set_maximumCapacity((boolean) __v);
        else maximumCapacity = (boolean) __v;
        return true;
      }
      case "capacity":{
        // Any Number is accepted and truncated by intValue, so 7.9 becomes 7.
        if (callOnChange) set_capacity(((Number)__v).intValue());
        else capacity = ((Number)__v).intValue();
        return true;
      }
      case "pushProtocol":{
        if (callOnChange) set_pushProtocol((boolean) __v);
        else pushProtocol = (boolean) __v;
        return true;
      }
      case "queuing":{
        if (callOnChange) set_queuing((Queue.QueuingMode) __v);
        else queuing = (Queue.QueuingMode) __v;
        return true;
      }
      case "entityLocation":{
        if (callOnChange) set_entityLocation((AnimationStaticLocationProvider) __v);
        else entityLocation = (AnimationStaticLocationProvider) __v;
        return true;
      }
      case "restoreEntityLocationOnExit":{
        if (callOnChange) set_restoreEntityLocationOnExit((boolean) __v);
        else restoreEntityLocationOnExit = (boolean) __v;
        return true;
      }
      case "enableTimeout":{
        if (callOnChange) set_enableTimeout((boolean) __v);
        else enableTimeout = (boolean) __v;
        return true;
      }
      default:{
        break;
      }
    }
    return super.setParameter(parameterName, __v, callOnChange);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String parameterName) {
    switch(parameterName){
      case "enablePreemption":{
        return (T) (Boolean) enablePreemption;
      }
      case "forceStatisticsCollection":{
        return (T) (Boolean) forceStatisticsCollection;
      }
      case "maximumCapacity":{
        return (T) (Boolean) maximumCapacity;
      }
      case "capacity":{
        return (T) (Integer) capacity;
      }
      case "pushProtocol":{
        return (T) (Boolean) pushProtocol;
      }
      case "queuing":{
        return (T) queuing;
      }
      case "entityLocation":{
        return (T) entityLocation;
      }
      case "restoreEntityLocationOnExit":{
        return (T) (Boolean) restoreEntityLocationOnExit;
      }
      case "enableTimeout":{
        return (T) (Boolean) enableTimeout;
      }
      default:{
        break;
      }
    }
    return (T) super.getParameter(parameterName);
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Built once and cached in a static array shared by all Wait instances. It holds the superclass
   * names followed by this block's nine parameters in declaration order.
   */
  @Override
  public String[] getParameterNames() {
    if(parameterNames == null){
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("capacity");
      list.add("maximumCapacity");
      list.add("entityLocation");
      list.add("enableTimeout");
      list.add("enablePreemption");
      list.add("queuing");
      list.add("pushProtocol");
      list.add("restoreEntityLocationOnExit");
      list.add("forceStatisticsCollection");
      parameterNames = list.toArray(new String[list.size()]);
    }
    return parameterNames;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Built lazily once and shared by every instance of the class.
    if (elementDescriptors == null) {
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Wait.class);
    }
    return elementDescriptors;
  }

  @MireMexInternalCodegenAPI
  private static short flags = 0;

  /**
   * This collection stores all entities that wait for capacity at the <i>Wait</i> place. Modifying this collection improperly might cause errors.
   */
  public LinkedHashSet<T> waitingEntities = new LinkedHashSet<>();

  /**
   * Victims chosen by receiveWithPreemption that have not yet left through outputP. The field is
   * null until onCreate. After that it is a mutable list only when preemption is enabled with
   * non-FIFO queuing, and an immutable empty list otherwise.
   */
  private List<T> preemptedEntities;

  /**
   * Entities notified on the timeout output that have not yet exited. It is incremented in
   * executeActionOf and decremented in exitOnTimeout, and the icon shows the timeout decorator
   * while it is positive.
   */
  private int timeoutCount;

  /**
   * Reservations made by the input's onAtEnter that have not yet been consumed by entry,
   * cancellation or preemption handling. receiveWaitingEntities pulls from the input only while
   * this is positive.
   */
  private int hasAtEnterCount;

  /**
   * While false, enter does not move nextOutTimeout for a new queue head. receiveWaitingEntities
   * clears it during its refill loop and reschedules once at the end.
   */
  private boolean scheduleTimeouts;

  /**
   * Stateless comparator, shared by all instances, that orders entities by the absolute expiry
   * time in spareDouble1.
   */
  private static final Comparator<Agent> timeoutComparator = new TimeoutComparator();

  /**
   * Entities with a finite expiry, earliest first. Being transient, it is left out of default Java
   * serialization, and setupPlainVariables rebuilds it empty.
   */
  @MireMexCustomSerialization
  private transient PriorityQueue<T> timeoutQueue;

  /**
   * Next LIFO key, so later arrivals get larger keys. assignQueuingKey wraps it at 1e15.
   */
  private double sequenceCounter;

  /**
   * Model time of the last layout in updateCoordinates. It starts as NaN, which equals nothing, so
   * the first call always lays out.
   */
  private double lastCoordinatesTime;

  /**
   * Entities that were suspended in the <i>Wait</i> block.
   */
  private LinkedHashSet<T> suspendedEntities = new LinkedHashSet<>();

  /**
   * Maps the embedded sub-blocks to the names under which they are reported. Other agents go to
   * the superclass.
   */
  @Override
  public String getNameOf(Agent agent) {
    if (agent == readyEntities) return "readyEntities";
    if (agent == input) return "input";
    if (agent == outputT) return "outputT";
    if (agent == outputP) return "outputP";
    if (agent == acceptPendingEntitiesAsync) return "acceptPendingEntitiesAsync";
    return super.getNameOf(agent);
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(EventTimeout e) {
    if (e == nextOutTimeout) return "nextOutTimeout";
    return super.getNameOf(e);
  }

  @MireMexInternalCodegenAPI
  @Override
  public EventTimeout.Mode getModeOf(EventTimeout e) {
    // Declared as a user-mode event; this block drives it itself through restartTo and reset.
    if (e == nextOutTimeout) return EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(e);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getFirstOccurrenceTime(EventTimeout e) {
    if (e == nextOutTimeout) return toModelTime(0, TimeUnits.MINUTE);
    return super.getFirstOccurrenceTime(e);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double evaluateTimeoutOf(EventTimeout e) {
    if (e == nextOutTimeout) return toModelTime(1.0, TimeUnits.MINUTE);
    return super.evaluateTimeoutOf(e);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void executeActionOf(EventTimeout e) {
    // Fires at the earliest pending expiry. The polled head no longer counts as a pending timeout.
    // If it had already been moved into the ready buffer and is offered there, it is pulled back
    // into waitingEntities so the timeout output can take it from that section. Further heads with
    // exactly the same expiry are handled in the same firing, and the first later head reschedules
    // the event.
    if (e == nextOutTimeout) {
      T agent = timeoutQueue.poll();
      EntityExtension ext = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);
      // Expiry of this firing, used to batch entities that expire at the same instant. For
      // example, heads expiring at 10, 10 and 12 give two notifications now and a restart of the
      // event to 12.
      double expiredTimeout = ext.spareDouble1;

      while (true) {
        if (readyEntities.output.hasReadyPort(ext)) {
          readyEntities.remove(agent, this);
          waitingEntities.add(agent);
        } //else we keep entity at waitingEntities

        // Balanced by the decrement in exitOnTimeout when the entity leaves through outputT.
        timeoutCount++;
        outputT.notifyReady(agent);

        // An emptied queue ends the loop without restarting the event, so no timeout stays
        // scheduled.
        if (timeoutQueue.isEmpty())
          break;

        agent = timeoutQueue.peek();
        ext = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);
        if (ext.spareDouble1 == expiredTimeout)
          agent = timeoutQueue.poll();
        else {
          nextOutTimeout.restartTo(ext.spareDouble1);
          break;
        }
      }
      return;
    }
    super.executeActionOf(e);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agents) {
    return super.getNameOf(agents);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agents) {
    return super.getAnimationSettingsOf(agents);
  }

  /**
   * External ports that doCreate maps to the sub-blocks: in to the input block, out to the ready
   * buffer, outTimeout to outputT and outPreempted to outputP.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  public FlowchartMappedPort outTimeout = new FlowchartMappedPort(this);
  public FlowchartMappedPort outPreempted = new FlowchartMappedPort(this);

  /**
   * One event for the earliest pending expiry in timeoutQueue.
   */
  public EventTimeout nextOutTimeout = new EventTimeout(this);

  /**
   * @return the input port of the block if the given port is one of its output ports, otherwise <code>null</code>
   */
  @Override
  @MireMexInternalAPI
  public InPort getInPort(Port<?, ?> p) {
    // Each of the three outputs leads back to the same input block; any other port has no input
    // here.
    if (p == readyEntities.output.out || p == outputP.out || p == outputT.out)
      return input.in;
    return null;
  }

  @MireMexInternalAPI
  public OutputBuffer<T> readyEntities;

  /**
   * The ready buffer's exit callback is routed to exitReady, so statistics, onExit and refilling
   * happen on every regular exit.
   */
  private OutputBuffer<T> createReadyEntities() {
    return new OutputBuffer<T>(getEngine(), this, null) {
      @Override
      public void onExit(T agent) {
        Wait.this.exitReady(agent);
      }
    };
  }

  private void setupReadyBuffer(OutputBuffer<T> staging) {
    configureReadyBuffer(staging);
  }

  @MireMexInternalCodegenAPI
  private void initReadyBuffer(OutputBuffer<T> staging) {
    createBuffer(staging);
  }

  /**
   * pushProtocol is copied in so the buffer starts with the block's setting. Disconnected out
   * ports are allowed, and this block is registered as the listener the buffer uses before a
   * removal.
   */
  private void configureReadyBuffer(OutputBuffer<T> staging) {
    staging.pushProtocol = pushProtocol;
    staging.allowDisconnectedOutPort = true;
    staging.onBeforeRemoveListener = this;
  }

  /**
   * Only calls create on the buffer. doCreate runs it after configureReadyBuffer, so the settings
   * are already in place when the buffer is created.
   */
  @MireMexInternalCodegenAPI
  private static void createBuffer(OutputBuffer staging) {
    OutputBuffer<?> _this = staging;
    _this.create();
  }

  @MireMexInternalAPI
  public InputBlock<T> input;

  /**
   * Wires the input's hooks to this block. The input is always open and asks receiveWithPreemption
   * whether to forward an arrival straight on, with outputP as the forwarding target. It admits at
   * once when hasSpace holds, and turns at-enter, cancel and enter into reservation-counter
   * updates and calls to enter.
   */
  private InputBlock<T> createInput() {
    return new InputBlock<T>(getEngine(), this, null) {
      @Override
      public boolean isOpen() {
        return canProceed();
      }

      @Override
      public boolean forwardImmediatelyToOutput(T agent, boolean isFlowchartEntry) {
        return Wait.this.receiveWithPreemption(agent, isFlowchartEntry);
      }

      @Override
      public OutputBlock<T> outputBlock(T agent, boolean isFlowchartEntry) {
        return Wait.this.getPreemptOutput();
      }

      @Override
      public boolean receiveImmediately(T agent, boolean isFlowchartEntry) {
        return Wait.this.hasSpace();
      }

      @Override
      public void onAtEnter(T agent) {
        Wait.this.reserveEntry();
      }

      @Override
      public void onCancelEnter(T agent, boolean hasReserved) {
        Wait.this.releaseReservation(hasReserved);
      }

      @Override
      public void onEnter(T agent, boolean hasReserved) {
        Wait.this.enter(agent, hasReserved);
      }
    };
  }

  private void setupInputBlock(InputBlock<T> __input) {
  }

  @MireMexInternalCodegenAPI
  private void initInputBlock(InputBlock<T> __input) {
    createInputInstance(__input);
  }

  private static void initInputStatics() {
  }

  @MireMexInternalCodegenAPI
  private static void createInputInstance(InputBlock __input) {
    InputBlock<?> _this = __input;
    _this.create();
  }

  @MireMexInternalAPI
  public OutputBlock<T> outputT;

  /**
   * Timeout output. Requests take an already-expired entity from waitingEntities, immediate
   * retrieval drops a given entity from that set, and exits go to exitOnTimeout.
   */
  private OutputBlock<T> createTimeoutOutput() {
    return new OutputBlock<T>(getEngine(), this, null) {
      @Override
      public T entityRetrievalByRequest(List<DEPort> ports, boolean pulling) {
        return Wait.this.takeWaitingForOutput(this, ports);
      }

      @Override
      public void entityRetrievalImmediate(T agent) {
        Wait.this.removeWaiting(agent);
      }

      @Override
      public void onExit(T agent) {
        Wait.this.exitOnTimeout(agent);
      }
    };
  }

  private void setupTimeoutOutput(OutputBlock<T> timeoutOutput) {
    configureTimeoutOutput(timeoutOutput);
  }

  @MireMexInternalCodegenAPI
  private void initTimeoutOutput(OutputBlock<T> timeoutOutput) {
    createTimeoutOutputInstance(timeoutOutput);
  }

  /**
   * Timeout exits always use push protocol; the disconnected-port flag takes the output block's
   * own default.
   */
  private static void configureTimeoutOutput(OutputBlock __o) {
    __o.pushProtocol = true;
    __o.allowDisconnectedOutPort = __o._allowDisconnectedOutPort_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createTimeoutOutputInstance(OutputBlock __o) {
    OutputBlock<?> _this = __o;
    _this.create();
  }

  @MireMexInternalAPI
  public OutputBlock<T> outputP;

  /**
   * Preemption output. Requests take a pending victim or otherwise an entity from the input, and
   * exits go to exitPreempted.
   */
  private OutputBlock<T> createPreemptOutput() {
    return new OutputBlock<T>(getEngine(), this, null) {
      @Override
      public T entityRetrievalByRequest(List<DEPort> ports, boolean pulling) {
        return Wait.this.takeForOutput(this, ports);
      }

      @Override
      public void onExit(T agent) {
        Wait.this.exitPreempted(agent);
      }
    };
  }

  private void setupPreemptOutput(OutputBlock<T> preemptOutput) {
    configurePreemptOutput(preemptOutput);
  }

  @MireMexInternalCodegenAPI
  private void initPreemptOutput(OutputBlock<T> preemptOutput) {
    createPreemptOutputInstance(preemptOutput);
  }

  /**
   * Configured like the timeout output: push protocol on and the default disconnected-port
   * setting.
   */
  private static void configurePreemptOutput(OutputBlock __o) {
    __o.pushProtocol = true;
    __o.allowDisconnectedOutPort = __o._allowDisconnectedOutPort_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void createPreemptOutputInstance(OutputBlock __o) {
    OutputBlock<?> _this = __o;
    _this.create();
  }

  @MireMexInternalAPI
  public AsynchronousSingleAction_xjal acceptPendingEntitiesAsync;

  /**
   * Deferred action that runs processPending. set_capacity and remove schedule it with
   * restartEventIfIdle after space may have opened.
   */
  private AsynchronousSingleAction_xjal createAcceptAction() {
    return new AsynchronousSingleAction_xjal(getEngine(), this, null) {
      @Override
      public void action() {
        processPending();
      }
    };
  }

  private void setupAcceptAction(AsynchronousSingleAction_xjal acceptPending) {
  }

  @MireMexInternalCodegenAPI
  private void initAcceptAction(AsynchronousSingleAction_xjal acceptPending) {
    createAcceptActionInstance(acceptPending);
  }

  private static void initActionStatics() {
  }

  @MireMexInternalCodegenAPI
  private static void createAcceptActionInstance(AsynchronousSingleAction_xjal acceptPending) {
    AsynchronousSingleAction_xjal _this = acceptPending;
    _this.create();
  }

  /**
   * Returns the statistics object providing descriptive statistics on the whole population size.
   */
  public StatisticsContinuous statsSize = new StatisticsContinuous();

  /**
   * Named view area at the block origin, reported through getViewAreas.
   */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0., 0., ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1., 100., 100.);

  @MireMexInternalCodegenAPI
  private static Font inFont;
  @MireMexInternalCodegenAPI
  private static Font outFont;
  @MireMexInternalCodegenAPI
  private static Font sizeFont;
  @MireMexInternalCodegenAPI
  private static Font outPTFont;
  static {
    // All four counter texts share one 10-point SansSerif font instance.
    inFont = new Font("SansSerif", Font.PLAIN, 10);
    outFont = inFont;
    sizeFont = inFont;
    outPTFont = inFont;
  }

  private static Color iconColor;
  private static Color iconFillColor;

  // shape identifiers of the block icon
  private static int _iconClickSensor = 1;
  private static int _iconInfoIn = 2;
  private static int _iconInfoOut = 3;
  private static int _iconInfoSize = 4;
  private static int _iconInfoOutPT = 5;
  private static int _iconInfo = 6;
  private static int _iconBackgrund = 7;
  private static int _iconBarUtilization = 8;
  private static int _iconInfoButton = 9;
  private static int _iconInfoButtonLine = 10;
  private static int _iconCurve = 11;
  private static int _iconOval = 12;
  private static int _iconOval1 = 13;
  private static int _iconOval2 = 14;
  private static int _iconOval3 = 15;
  private static int _iconMnemonic = 16;
  private static int _decoratorIn = 17;
  private static int _decoratorOut = 18;
  private static int _decoratorOutP = 19;
  private static int _decoratorOutT = 20;
  private static int _indicatorCouldNotExitP = 21;
  private static int _indicatorCouldNotExitT = 22;
  private static int _indicatorCouldNotExit = 23;
  private static int _iconIndicators = 24;
  /**
   * Covers ids 0 through 24, that is the root group plus the 24 individual shapes.
   */
  @MireMexInternalCodegenAPI
  private static int _shapeCount = 25;
  @MireMexInternalCodegenAPI
  private static int[] rootGroupContent;
  /**
   * The root and icon groups use ids 0 and -1, outside the 1 to 24 range of the individual shapes.
   */
  private static int _rootGroup = 0;
  @MireMexInternalCodegenAPI
  private static int[] iconGroupContent;
  private static int _iconGroup = -1;
  @MireMexInternalCodegenAPI
  private static int[] iconInfoContent;
  @MireMexInternalCodegenAPI
  private static int[] iconMnemonicContent;
  @MireMexInternalCodegenAPI
  private static int[] iconIndicatorsContent;
  @MireMexInternalCodegenAPI
  private static double[] iconClickSensorDx;
  @MireMexInternalCodegenAPI
  private static double[] iconClickSensorDy;
  @MireMexInternalCodegenAPI
  private static double[] iconInfoButtonDx;
  @MireMexInternalCodegenAPI
  private static double[] iconInfoButtonDy;
  @MireMexInternalCodegenAPI
  private static double[] iconCurveDx;
  @MireMexInternalCodegenAPI
  private static double[] iconCurveDy;

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -8464511539954135983L;

  static {
    new Color(-8740391, true);
    new Color(-8740391, true);
    rootGroupContent = new int[0];
    // Children of each group by shape id. The icon group holds the click sensor, info group,
    // background, utilization bar, info button and its line, mnemonic and indicators. The nested
    // groups 6, 16 and 24 list their own children.
    iconGroupContent = new int[]{1, 6, 7, 8, 9, 10, 16, 24};
    iconInfoContent = new int[]{2, 3, 4, 5};
    iconMnemonicContent = new int[]{11, 12, 13, 14, 15};
    iconIndicatorsContent = new int[]{17, 18, 19, 20, 21, 22, 23};
    // Point offsets for the polyline and curve shapes, built once. Their lengths match
    // getShapeNPoints: 5, 3 and 18.
    iconClickSensorDx = createIconClickSensorDx();
    iconClickSensorDy = createIconClickSensorDy();
    iconInfoButtonDx = createIconInfoButtonDx();
    iconInfoButtonDy = createIconInfoButtonDy();
    iconCurveDx = createIconCurveDx();
    iconCurveDy = createIconCurveDy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> areas)
  {
    // Adds the origin view area when a map is given and counts it either way, so a null map still
    // yields the total number of areas.
    if(areas != null)
      areas.put("_origin_VA", _origin_VA);
    return 1 + super.getViewAreas(areas);
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @MireMexInternalCodegenAPI
  private static double[] createIconClickSensorDx() {
    return new double[]{0.0, 0.0, 38.0, 38.0, 29.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] createIconClickSensorDy() {
    return new double[]{0.0, 28.0, 28.0, 9.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] createIconInfoButtonDx() {
    return new double[]{0.0, 10.0, 10.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] createIconInfoButtonDy() {
    return new double[]{0.0, 10.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] createIconCurveDx() {
    return new double[]{0.0, 0.0, -3.227712345541576, -3.051356172770788, -2.875, 3.0, 7.0, 11.0,
        18.198643827229212, 20.573643827229212, 22.948643827229212, 21.999309041913996, 19.0,
        16.000690958086004, 6.0, 5.0, 4.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  private static double[] createIconCurveDy() {
    return new double[]{0.0, 4.0, 2.3306320058014194, 7.85281600290071, 13.375, 16.0, 16.0, 16.0, 16.85281600290071,
        13.10281600290071, 9.35281600290071, 5.60487912792378, 3.0, 0.3951208720762196, 1.25, -2.0, -5.25, -4.0};
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shape, int index, double clickx, double clicky) {
    // The click sensor consumes the click. Clicking the info group hides the counters, and the
    // info button toggles them. Both of these return false after acting, and other shapes go to
    // the superclass.
    switch (shape) {
      case 1:
        return true;
      case 6:
        setCountersVisible(false);
        break;
      case 9:
        if (!isCountersVisible()) {
          setCountersVisible(true);
          break;
        }
        setCountersVisible(false);
        break;
      default:
        return super.onShapeClick(shape, index, clickx, clicky);
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shape) {
    // Returns the child ids set up for each group in the static initializer.
    switch (shape) {
      case -1: return iconGroupContent;
      case 0: return rootGroupContent;
      case 6: return iconInfoContent;
      case 16: return iconMnemonicContent;
      case 24: return iconIndicatorsContent;
      default: return super.getShapeGroupContent(shape);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int shape) {
    switch (shape) {
      case 1: return "iconClickSensor";
      case 2: return "iconInfoIn";
      case 3: return "iconInfoOut";
      case 4: return "iconInfoSize";
      case 5: return "iconInfoOutPT";
      case 6: return "iconInfo";
      case 7: return "iconBackgrund";
      case 8: return "iconBarUtilization";
      case 9: return "iconInfoButton";
      case 10: return "iconInfoButtonLine";
      case 11: return "iconCurve";
      case 12: return "iconOval";
      case 13: return "iconOval1";
      case 14: return "iconOval2";
      case 15: return "iconOval3";
      case 16: return "iconMnemonic";
      case 17: return "decoratorIn";
      case 18: return "decoratorOut";
      case 19: return "decoratorOutP";
      case 20: return "decoratorOutT";
      case 21: return "indicatorCouldNotExitP";
      case 22: return "indicatorCouldNotExitT";
      case 23: return "indicatorCouldNotExit";
      case 24: return "iconIndicators";
      default: return super.getNameOfShape(shape);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shape) {
    switch (shape) {
      case -1: return SHAPE_GROUP;
      case 0: return SHAPE_GROUP;
      case 1: return SHAPE_POLYLINE;
      case 2: return SHAPE_TEXT;
      case 3: return SHAPE_TEXT;
      case 4: return SHAPE_TEXT;
      case 5: return SHAPE_TEXT;
      case 6: return SHAPE_GROUP;
      case 7: return SHAPE_RECTANGLE;
      case 8: return SHAPE_RECTANGLE;
      case 9: return SHAPE_POLYLINE;
      case 10: return SHAPE_LINE;
      case 11: return SHAPE_CURVE;
      case 12: return SHAPE_OVAL;
      case 13: return SHAPE_OVAL;
      case 14: return SHAPE_OVAL;
      case 15: return SHAPE_OVAL;
      case 16: return SHAPE_GROUP;
      case 17: return SHAPE_OVAL;
      case 18: return SHAPE_OVAL;
      case 19: return SHAPE_OVAL;
      case 20: return SHAPE_OVAL;
      case 21: return SHAPE_OVAL;
      case 22: return SHAPE_OVAL;
      case 23: return SHAPE_OVAL;
      case 24: return SHAPE_GROUP;
      default: return super.getShapeType(shape);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int shape) {
    switch (shape) {
      case 5:
        // The preempted/timeout counter text appears once at least one entity has left through
        // either side exit.
        if (outPreempted.count() + outTimeout.count() > 0L) return true;
        return false;
      case 6:
        return isCountersVisible();
      case 17:
        // Input decorator. It is shown when port states are animated and a limited block without
        // preemption holds exactly capacity entities.
        if (isPortStateAnimated() && size() == capacity && !maximumCapacity && !enablePreemption) return true;
        return false;
      case 18:
        // The out decorator and its error indicator reuse the ready buffer's shapes 12 and 13.
        return readyEntities.isShapeVisible(12);
      case 19:
        // The preempted and timeout decorators show while victims or timed-out entities are still
        // waiting to leave.
        if (isPortStateAnimated() && !preemptedEntities.isEmpty()) return true;
        return false;
      case 20:
        if (isPortStateAnimated() && timeoutCount > 0) return true;
        return false;
      case 21:
        return outPreempted.isError();
      case 22:
        return outTimeout.isError();
      case 23:
        return readyEntities.isShapeVisible(13);
      default:
        return super.isShapeVisible(shape);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(int shape, int index) {
    switch (shape) {
      // Fixed icon layout per shape id in the block's local coordinates.
      case 1: return 51.0;
      case 2: return -1.0;
      case 3: return 41.0;
      case 4: return 18.0;
      case 5: return 41.0;
      case 6: return 50.0;
      case 7: return 50.0;
      case 8: return 50.0;
      case 9: return 80.0;
      case 10: return 80.0;
      case 11: return -11.198643827229212;
      case 12: return -3.0;
      case 13: return 5.0;
      case 14: return -1.0;
      case 15: return -9.0;
      case 16: return 70.0;
      case 17: return 0.0;
      case 18: return 40.0;
      case 19: return 20.0;
      case 20: return 30.0;
      case 21: return 90.0;
      case 22: return 30.0;
      case 23: return 110.0;
      case 24: return 50.0;
      default: return super.getShapeX(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(int shape, int index) {
    switch (shape) {
      case 1: return 36.0;
      case 2: return 0.0;
      case 3: return 0.0;
      case 4: return -27.0;
      case 5: return -17.0;
      case 6: return 50.0;
      case 7: return 35.0;
      case 8: return 65.0;
      case 9: return 35.0;
      case 10: return 35.0;
      case 11: return -7.47781600290071;
      case 12: return 4.0;
      case 13: return 2.0;
      case 14: return -2.0;
      case 15: return 0.0;
      case 16: return 52.0;
      case 17: return 0.0;
      case 18: return 0.0;
      case 19: return -10.0;
      case 20: return -10.0;
      case 21: return 40.0;
      case 22: return -8.0;
      case 23: return 50.0;
      case 24: return 50.0;
      default: return super.getShapeY(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRotation(int shape, int index) {
    switch (shape) {
      case 8: return 4.71238898038469;
      case 12: return 0.49305085315649044;
      case 13: return 0.49305085315649044;
      case 14: return 0.49305085315649044;
      case 15: return 0.49305085315649044;
      default: return super.getShapeRotation(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shape, int index) {
    switch (shape) {
      case 1: return null;
      case 7: return null;
      case 8: return null;
      case 9: return null;
      case 10: return UtilitiesColor.white;
      case 11: return UtilitiesColor.white;
      case 12: return null;
      case 13: return null;
      case 14: return null;
      case 15: return null;
      case 17: return null;
      case 18: return null;
      case 19: return null;
      case 20: return null;
      case 21: return null;
      case 22: return null;
      case 23: return null;
      default: return super.getShapeLineColor(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shape, int index) {
    switch (shape) {
      case 2: return UtilitiesColor.blue;
      case 3: return UtilitiesColor.blue;
      case 4: return UtilitiesColor.blue;
      case 5: return UtilitiesColor.blue;
      // The background fill changes once anything has entered through in.
      case 7: return BlockIcon.backgroundColor(in.count() > 0L);
      case 8: return BlockIcon.utilizationBarColor;
      case 9: return BlockIcon.infoButtonColor;
      case 12: return UtilitiesColor.white;
      case 13: return UtilitiesColor.white;
      case 14: return UtilitiesColor.white;
      case 15: return UtilitiesColor.white;
      case 17: return BlockIcon.inDecoratorColor;
      case 18: return BlockIcon.outDecoratorColor;
      case 19: return BlockIcon.outDecoratorColor;
      case 20: return BlockIcon.outDecoratorColor;
      case 21: return BlockIcon.errorIndicatorColor;
      case 22: return BlockIcon.errorIndicatorColor;
      case 23: return BlockIcon.errorIndicatorColor;
      default: return super.getShapeFillColor(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shape, int index) {
    switch (shape) {
      case 1: return LINE_STYLE_SOLID;
      case 7: return LINE_STYLE_SOLID;
      case 8: return LINE_STYLE_SOLID;
      case 9: return LINE_STYLE_SOLID;
      case 10: return LINE_STYLE_SOLID;
      case 11: return LINE_STYLE_SOLID;
      case 12: return LINE_STYLE_SOLID;
      case 13: return LINE_STYLE_SOLID;
      case 14: return LINE_STYLE_SOLID;
      case 15: return LINE_STYLE_SOLID;
      case 17: return LINE_STYLE_SOLID;
      case 18: return LINE_STYLE_SOLID;
      case 19: return LINE_STYLE_SOLID;
      case 20: return LINE_STYLE_SOLID;
      case 21: return LINE_STYLE_SOLID;
      case 22: return LINE_STYLE_SOLID;
      case 23: return LINE_STYLE_SOLID;
      default: return super.getShapeLineStyle(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int shape, int index) {
    switch (shape) {
      case 11: return 2.0;
      case 18: return 0.0;
      case 19: return 0.0;
      case 20: return 0.0;
      case 21: return 3.0;
      case 22: return 3.0;
      case 23: return 3.0;
      default: return super.getShapeLineWidth(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int shape, int index) {
    switch (shape) {
      case 10: return 10.0;
      default: return super.getShapeLineDx(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int shape, int index) {
    switch (shape) {
      case 10: return 10.0;
      default: return super.getShapeLineDy(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int shape, int index) {
    switch (shape) {
      case 7: return 40.0;
      // The utilization bar width comes from BlockIcon, which scales size against capacity over a
      // 30-unit span.
      case 8: return BlockIcon.utilizationBarWidth(size(), capacity, maximumCapacity, 30.0);
      case 12: return 5.0;
      case 13: return 5.0;
      case 14: return 5.0;
      case 15: return 5.0;
      case 17: return 8.0;
      case 18: return 8.0;
      case 19: return 8.0;
      case 20: return 8.0;
      case 21: return 12.0;
      case 22: return 12.0;
      case 23: return 12.0;
      default: return super.getShapeWidth(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int shape, int index) {
    switch (shape) {
      case 7: return 30.0;
      case 8: return 40.0;
      case 12: return 80.0;
      case 13: return 80.0;
      case 14: return 80.0;
      case 15: return 80.0;
      case 17: return 80.0;
      case 18: return 80.0;
      case 19: return 80.0;
      case 20: return 80.0;
      case 21: return 20.0;
      case 22: return 20.0;
      case 23: return 20.0;
      default: return super.getShapeHeight(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int shape, int index) {
    switch (shape) {
      case 12: return 2.5;
      case 13: return 2.5;
      case 14: return 2.5;
      case 15: return 2.5;
      case 17: return 4.0;
      case 18: return 4.0;
      case 19: return 4.0;
      case 20: return 4.0;
      case 21: return 6.0;
      case 22: return 6.0;
      case 23: return 6.0;
      default: return super.getShapeRadiusX(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int shape, int index) {
    switch (shape) {
      // The Y radius mirrors the X radius, so these ovals are circles.
      case 12: return getShapeRadiusX(shape, index);
      case 13: return getShapeRadiusX(shape, index);
      case 14: return getShapeRadiusX(shape, index);
      case 15: return getShapeRadiusX(shape, index);
      case 17: return getShapeRadiusX(shape, index);
      case 18: return getShapeRadiusX(shape, index);
      case 19: return getShapeRadiusX(shape, index);
      case 20: return getShapeRadiusX(shape, index);
      case 21: return getShapeRadiusX(shape, index);
      case 22: return getShapeRadiusX(shape, index);
      case 23: return getShapeRadiusX(shape, index);
      default: return super.getShapeRadiusY(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shape, int index) {
    switch (shape) {
      case 1: return 5;
      case 9: return 3;
      case 11: return 18;
      default: return super.getShapeNPoints(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeClosed(int shape, int index) {
    switch (shape) {
      case 1: return true;
      case 9: return true;
      default: return super.isShapeClosed(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeWithManualControlPoints(int shape, int index) {
    switch (shape) {
      case 11: return true;
      default: return super.isShapeWithManualControlPoints(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int shape, int index) {
    switch (shape) {
      case 1: return iconClickSensorDx;
      case 9: return iconInfoButtonDx;
      case 11: return iconCurveDx;
      default: return super.getShapePointsDx(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int shape, int index) {
    switch (shape) {
      case 1: return iconClickSensorDy;
      case 9: return iconInfoButtonDy;
      case 11: return iconCurveDy;
      default: return super.getShapePointsDy(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int shape, int index) {
    switch (shape) {
      // Counter texts show entries, exits through out, current size, and preempted and timeout
      // exits as "p / t".
      case 2: return in.count();
      case 3: return out.count();
      case 4: return size();
      case 5:
        return new StringBuilder(String.valueOf(format(outPreempted.count()))).append(" / ")
            .append(format(outTimeout.count())).toString();
      default: return super.getShapeText(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int shape, int index) {
    switch (shape) {
      case 2: return inFont;
      case 3: return outFont;
      case 4: return sizeFont;
      case 5: return outPTFont;
      default: return super.getShapeFont(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shape, int index) {
    switch (shape) {
      case 2: return ALIGNMENT_RIGHT;
      case 3: return ALIGNMENT_LEFT;
      case 4: return ALIGNMENT_RIGHT;
      case 5: return ALIGNMENT_LEFT;
      default: return super.getShapeTextAlignment(shape, index);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shape) {
    switch (shape) {
      case 0: return null;
      default: return super.getPersistentShape(shape);
    }
  }

  /**
   * Editor-only drawing: every element is skipped in animation mode. The inspectable ones reuse
   * the same coordinates in the inspect methods below.
   */
  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D graphics2D, boolean isAnimMode) {
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 350, 10, 0, "capacity", capacity, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 400, 10, 0, "maximumCapacity", maximumCapacity, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 1000, 10, 0, "entityLocation", entityLocation, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 600, 10, 0, "enableTimeout", enableTimeout, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 650, 10, 0, "timeout", null, 4096);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 750, 10, 0, "enablePreemption", enablePreemption, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 230, 800, 10, 0, "queuing", queuing, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 290, 860, 10, 0, "priority", null, 4096);
    if (!isAnimMode) drawParameter(panel, graphics2D, 290, 900, 10, 0, "comparisonForPreemption", null, 4096);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 301, 10, 0, "pushProtocol", pushProtocol, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 220, 1020, 10, 0, "restoreEntityLocationOnExit", restoreEntityLocationOnExit, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 1050, 10, 0, "forceStatisticsCollection", forceStatisticsCollection, 0);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 450, 10, 0, "onEnter", null, 4096);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 500, 10, 0, "onExit", null, 4096);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 700, 10, 0, "onExitTimeout", null, 4096);
    if (!isAnimMode) drawParameter(panel, graphics2D, 230, 950, 10, 0, "onExitPreempted", null, 4096);
    if (!isAnimMode) drawParameter(panel, graphics2D, 200, 550, 10, 0, "onRemove", null, 4096);
  }

  @MireMexInternalCodegenAPI
  private void drawPlainVariables(Panel panel, Graphics2D graphics2D, boolean isAnimMode) {
    if (!isAnimMode) drawPlainVariable(panel, graphics2D, 260, 820, 10, 0, "QUEUING_FIFO", QUEUING_FIFO, true);
    if (!isAnimMode) drawPlainVariable(panel, graphics2D, 260, 840, 10, 0, "QUEUING_PRIORITY", QUEUING_PRIORITY, true);
    if (!isAnimMode) drawPlainVariable(panel, graphics2D, 260, 880, 10, 0, "QUEUING_COMPARISON", QUEUING_COMPARISON, true);
    if (!isAnimMode) drawPlainVariable(panel, graphics2D, 260, 920, 10, 0, "QUEUING_LIFO", QUEUING_LIFO, true);
  }

  @MireMexInternalCodegenAPI
  private void drawCollections(Panel panel, Graphics2D graphics2D, boolean isAnimMode) {
    if (!isAnimMode) drawCollection(panel, graphics2D, 300, -170, 10, 0, "waitingEntities", waitingEntities);
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D graphics2D, boolean isAnimMode) {
    if (!isAnimMode) drawFunction(panel, graphics2D, 300, 150, 10, 0, "size");
    if (!isAnimMode) drawFunction(panel, graphics2D, 300, 70, 10, 0, "onCreate");
    if (!isAnimMode) drawFunction(panel, graphics2D, 300, 170, 10, 0, "get");
    if (!isAnimMode) drawFunction(panel, graphics2D, 300, 190, 10, 0, "iterator");
    if (!isAnimMode) drawFunction(panel, graphics2D, 400, 190, 10, 0, "free");
    if (!isAnimMode) drawFunction(panel, graphics2D, 400, 210, 10, 0, "freeAll");
    if (!isAnimMode) drawFunction(panel, graphics2D, 550, 700, 10, 0, "resetStats");
    if (!isAnimMode) drawFunction(panel, graphics2D, 500, 210, 10, 0, "suspend");
    if (!isAnimMode) drawFunction(panel, graphics2D, 500, 230, 10, 0, "resume");
    if (!isAnimMode) drawFunction(panel, graphics2D, 500, 170, 10, -1, "remove");
  }

  @MireMexInternalCodegenAPI
  private void drawStatisticsElements(Panel panel, Graphics2D graphics2D, boolean isAnimMode) {
    if (!isAnimMode) drawStatistics(panel, graphics2D, 550, 650, 15, 0, "statsSize", statsSize);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements(Panel panel, final Graphics2D graphics2D, final boolean isAnimMode, boolean isContent)
  {
    // The superclass is always told that isContent is true; the ports below use the caller's real
    // flag.
    super.drawModelElements(panel, graphics2D, isAnimMode, true);

    drawPorts(panel, graphics2D, isAnimMode, isContent);
    drawParameters(panel, graphics2D, isAnimMode);
    drawPlainVariables(panel, graphics2D, isAnimMode);
    drawCollections(panel, graphics2D, isAnimMode);
    drawFunctions(panel, graphics2D, isAnimMode);
    drawStatisticsElements(panel, graphics2D, isAnimMode);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel panel, double xNonZoom, double yNonZoom, boolean isAnimMode) {
    // Elements drawn without an entry here, such as timeout, priority and the callbacks, open no
    // inspector when clicked.
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 200,350)) { panel.addInspect(200, 350, this, "capacity"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 200,400)) { panel.addInspect(200, 400, this, "maximumCapacity"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 200,1000)) { panel.addInspect(200, 1000, this, "entityLocation"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 200,600)) { panel.addInspect(200, 600, this, "enableTimeout"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 200,750)) { panel.addInspect(200, 750, this, "enablePreemption"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 230,800)) { panel.addInspect(230, 800, this, "queuing"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 200,301)) { panel.addInspect(200, 301, this, "pushProtocol"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 220,1020)) { panel.addInspect(220, 1020, this, "restoreEntityLocationOnExit"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 200,1050)) { panel.addInspect(200, 1050, this, "forceStatisticsCollection"); return true;}
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPlainVariables(Panel panel, double xNonZoom, double yNonZoom, boolean isAnimMode) {
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 260,820)) { panel.addInspect(260, 820, this, "QUEUING_FIFO"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 260,840)) { panel.addInspect(260, 840, this, "QUEUING_PRIORITY"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 260,880)) { panel.addInspect(260, 880, this, "QUEUING_COMPARISON"); return true;}
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 260,920)) { panel.addInspect(260, 920, this, "QUEUING_LIFO"); return true;}
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectCollections(Panel panel, double xNonZoom, double yNonZoom, boolean isAnimMode) {
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 300,-170)) { panel.addInspect(300, -170, this, "waitingEntities"); return true;}
    return false;
  }

  @MireMexInternalCodegenAPI
  private void drawPorts(Panel panel, Graphics2D graphics2D, boolean isAnimMode, boolean isContent)
  {
    // Ports are hidden only when content is drawn in animation mode.
    if (isContent && isAnimMode)
      return;
    drawPort(panel, graphics2D, 50, 50, -10, -20, null, in);
    drawPort(panel, graphics2D, 90, 50, -10, -20, null, out);

    drawPort(panel, graphics2D, 80, 40, 10, 0, null, outTimeout);
    drawPort(panel, graphics2D, 70, 40, -80, 0, null, outPreempted);
  }

  @MireMexInternalCodegenAPI
  private boolean inspectPorts(Panel panel,double xNonZoom, double yNonZoom, boolean isAnimMode, boolean isContent)
  {
    if (isContent && isAnimMode) return false;
    if (modelElementContains(xNonZoom, yNonZoom, 50,50)) { panel.addInspect(50, 50, this, "in"); return true;}
    if (modelElementContains(xNonZoom, yNonZoom, 90,50)) { panel.addInspect(90, 50, this, "out"); return true;}

    // The first matching position in this order wins, so outTimeout is tested before outPreempted.
    if (modelElementContains(xNonZoom, yNonZoom, 80,40)) { panel.addInspect(80, 40, this, "outTimeout"); return true; }
    if (modelElementContains(xNonZoom, yNonZoom, 70,40)) { panel.addInspect(70, 40, this, "outPreempted"); return true; }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean inspectStatistics(Panel panel, double xNonZoom, double yNonZoom, boolean isAnimMode) {
    if (!isAnimMode && modelElementContains(xNonZoom, yNonZoom, 550,650)) { panel.addInspect(550, 650, this, "statsSize"); return true;}
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel panel, double xNonZoom, double yNonZoom, int clickCount, boolean isAnimMode, boolean isContent)
  {
    // Hit tests run in a fixed order and the first match opens the inspector. Otherwise the
    // superclass handles the click with isContent forced to true.
    if (inspectParameters(panel, xNonZoom, yNonZoom, isAnimMode)) return true;
    if (inspectPlainVariables(panel, xNonZoom, yNonZoom, isAnimMode)) return true;
    if (inspectCollections(panel, xNonZoom, yNonZoom, isAnimMode)) return true;
    if (inspectPorts(panel, xNonZoom, yNonZoom, isAnimMode, isContent)) return true;
    if (inspectStatistics(panel, xNonZoom, yNonZoom, isAnimMode)) return true;
    return super.onClickModelAt(panel,xNonZoom, yNonZoom, clickCount, isAnimMode, true);
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> customPorts)
  {
    if (customPorts == in) return "in";
    if (customPorts == out) return "out";
    if (customPorts == outTimeout) return "outTimeout";
    if (customPorts == outPreempted) return "outPreempted";
    return super.getNameOf(customPorts);
  }

  /**
   * Creates a new wait object.
   * @param engine root engine object for this simulation model.
   * @param agent agent that owns the created object.
   * @param agentList population where this object nested.
   */
  public Wait(Engine engine, Agent agent, AgentList<? extends Wait> agentList)
  {
    // The engine-backed constructor builds the sub-blocks at once; the no-argument constructor
    // leaves that to instantiateBaseStructure_xjal.
    super(engine, agent, agentList);
    createBaseStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    createBaseStructure();
  }

  @MireMexInternalCodegenAPI
  private void createBaseStructure()
  {
    // Creates the five sub-blocks but neither configures nor starts them. doCreate configures and
    // creates them, and doStart starts them.
    readyEntities = createReadyEntities();
    input = createInput();
    outputT = createTimeoutOutput();
    outputP = createPreemptOutput();
    acceptPendingEntitiesAsync = createAcceptAction();
  }

  @MireMexInternalCodegenAPI
  private static void initOutputStatics() {}

  /**
   * Creates a new wait block.
   */
  public Wait()
  { }

  /**
   * Creates a new wait block having the specified property values
   * @param capacity capacity
   * @param maximumCapacity maximum capacity
   * @param entityLocation entity location
   * @param enableTimeout enable timeout
   * @param enablePreemption enable preemption
   * @param queuing queuing
   * @param pushProtocol push protocol
   * @param restoreEntityLocationOnExit restore entity location on exit
   * @param forceStatisticsCollection force statistics collection
   */
  public Wait(int capacity, boolean maximumCapacity, AnimationStaticLocationProvider entityLocation, boolean enableTimeout, boolean enablePreemption, Queue.QueuingMode queuing, boolean pushProtocol, boolean restoreEntityLocationOnExit, boolean forceStatisticsCollection)
  {
    // Parameters are written straight to the fields, so no setter checks or onChange calls run.
    // onCreate later rejects a non-positive capacity or an unknown queuing value.
    markParametersAreSet();

    this.capacity = capacity;
    this.maximumCapacity = maximumCapacity;
    this.entityLocation = entityLocation;
    this.enableTimeout = enableTimeout;
    this.enablePreemption = enablePreemption;
    this.queuing = queuing;
    this.pushProtocol = pushProtocol;
    this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    this.forceStatisticsCollection = forceStatisticsCollection;
  }

  @MireMexInternalCodegenAPI
  private static void initTimeoutStatics() {}

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    setupPlainVariables();
  }

  /**
   * Regular exit. It drops the timeout entry and location through onAgentEvent, records the new
   * size, runs the user callback, then admits reserved arrivals into the freed slot.
   */
  private void exitReady(T agent) {
    onAgentEvent(agent);
    reset();
    onExit(agent);
    receiveWaitingEntities();
  }

  private static boolean canProceed() {
    return true;
  }

  /**
   * Preemption needs a limit to enforce, so an unlimited block never preempts.
   */
  private boolean isPreemptionActive()
  {
    if(enablePreemption && !maximumCapacity)
      return true;
    return false;
  }

  /**
   * Decides what happens to an arrival while preemption is active. It returns false, letting
   * normal entry go on, when preemption is off, the block has room, the arrival is not a flowchart
   * entry, or a victim was found. It returns true, so the input forwards the arrival itself, when
   * the block is full and nothing ranks below it.
   */
  private boolean receiveWithPreemption(T agent, boolean isFlowchartEntry)
  {
    if (!isPreemptionActive())
      return false;

    EntityExtension usrExt;

    // The key is set even when no preemption follows, because later arrivals compare against keys
    // already stored on resident entities.
    assignQueuingKey(agent);

    // size() still counts victims that have not left, so a slot freed by preemption stays occupied
    // until exitPreempted.
    if (isFlowchartEntry && size() >= this.capacity)
    {
      Agent minPriority = null;
      boolean fromWaitingList = true;

      switch (queuing)
      {
        case QUEUING_PRIORITY:
        case QUEUING_LIFO:
          // only entities with a lower key than the arriving one may be preempted
          double minPriorityKey = ((EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys)).spareDouble2;

          // Starting from the arrival's own key means a candidate must rank strictly lower. For
          // example, arrival key 5 against waiting keys 3, 7 and 1 selects the entity with key 1;
          // a ready entity with key 0 would then replace it.
          for (T a : waitingEntities)
          {
            Agent curr = a;
            usrExt = (EntityExtension) curr.ext(ExtensionKeys.ProcessModelKeys);
            double priority = usrExt.spareDouble2;
            if (priority < minPriorityKey)
            {
              minPriorityKey = priority;
              minPriority = curr;
            }
          }

          // Ready entities are scanned after waiting ones, and any lower key found here switches
          // the source to the ready buffer.
          for (T a : readyEntities)
          {
            Agent curr = a;
            usrExt = (EntityExtension) curr.ext(ExtensionKeys.ProcessModelKeys);
            double priority = usrExt.spareDouble2;
            if (priority < minPriorityKey)
            {
              minPriorityKey = priority;
              minPriority = curr;
              fromWaitingList = false;
            }
          }
          break;

        // The arrival starts as the candidate. It is replaced whenever comparisonForPreemption
        // says the current candidate outranks an entity, so the lowest-ranked entity ends up
        // chosen. If the arrival itself survives, there is no victim.
        case QUEUING_COMPARISON:
          minPriority = agent;
          for (T a : waitingEntities) {
            Agent curr = a;
            if (comparisonForPreemption((T) minPriority, (T) curr)) {
              minPriority = curr;
            }
          }

          for (T a : readyEntities) {
            Agent curr = a;
            if (comparisonForPreemption((T) minPriority, (T) curr)) {
              minPriority = curr;
              fromWaitingList = false;
            }
          }
          if (minPriority == agent)
            minPriority = null;
          break;

        // FIFO has no ranking, so no victim is chosen and a full-block arrival is forwarded.
        default:
      }

      if (minPriority != null)
      {
        usrExt = (EntityExtension) minPriority.ext(ExtensionKeys.ProcessModelKeys);

        if (fromWaitingList)
        {
          // A waiting victim already offered on the timeout output is withdrawn there. If it is no
          // longer in waitingEntities, it is not preempted.
          if (waitingEntities.remove(minPriority))
          {
            if (outputT.hasReadyPort(usrExt))
              outputT.cancelReady((T) minPriority);
          }
          else
            minPriority = null;
        }
        else
        {
          // Suspended entities in the ready buffer are not taken as victims.
          if (!readyEntities.isSuspended((T) minPriority))
            readyEntities.remove(minPriority, this);
          else
            minPriority = null;
        }

        if (minPriority != null)
        {
          // Links the victim to the arrival so exitPreempted can admit the arrival once the victim
          // leaves. enter clears the link if the arrival gets in another way.
          usrExt.spareObject1 = agent;
          preemptedEntities.add((T) minPriority);

          outputP.notifyReady((T) minPriority);
        }
      }

      if (minPriority == null)
      {
        // No victim: the reservation from onAtEnter is dropped, since the arrival will not enter.
        hasAtEnterCount--;
        return true;
      }

      // A victim was found: the arrival keeps its reservation and is received later by
      // exitPreempted.
      return false;
    }

    return false;
  }

  final OutputBlock getPreemptOutput() {
    return outputP;
  }

  /**
   * Raw Comparator over agents by absolute expiry. It is Serializable so that a priority queue
   * using it can be serialized.
   */
  private static final class TimeoutComparator implements Serializable, Comparator {
    private static final long serialVersionUID = 1L;

    private TimeoutComparator() {}

    private static int compareByTimeout(Agent u1, Agent u2) {
      EntityExtension user1 = (EntityExtension) u1.ext(ExtensionKeys.ProcessModelKeys);
      EntityExtension user2 = (EntityExtension) u2.ext(ExtensionKeys.ProcessModelKeys);
      // Equal expiries compare as 0, so their order inside the queue is unspecified;
      // executeActionOf handles such ties in one firing.
      return Double.compare(user1.spareDouble1, user2.spareDouble1);
    }

    @Override
    public final int compare(Object o1, Object o2) {
      return compareByTimeout((Agent) o1, (Agent) o2);
    }
  }

  final boolean hasSpace() {
    // An unlimited block always has space. Otherwise size() must be strictly below capacity; for
    // example, capacity 3 with 2 entities admits one more.
    return size() < capacity || maximumCapacity;
  }

  /**
   * Counts an arrival that has started entering. releaseReservation, enter, the no-victim path of
   * receiveWithPreemption or exitPreempted balances it.
   */
  final void reserveEntry() {
    hasAtEnterCount++;
  }

  private void releaseReservation(boolean hasReserved) {
    if (hasReserved) {
      hasAtEnterCount--;
    }
  }

  /**
   * Only a reserved entry is registered here. The reservation is consumed, any victim linked to
   * this agent is unlinked, the timeout is scheduled, and the agent joins waitingEntities with its
   * animation location. onEnter runs in both cases.
   */
  private void enter(T agent, boolean hasReserved)
  {
    if (hasReserved) {
      hasAtEnterCount--;

      if (!preemptedEntities.isEmpty()) {
        for (T a : preemptedEntities) {
          Agent agt = a;
          EntityExtension user = (EntityExtension) agt.ext(ExtensionKeys.ProcessModelKeys);
          // Only the first victim linked to this agent is cleared; each receiveWithPreemption call
          // links at most one victim.
          if (user.spareObject1 == agent) {
            user.spareObject1 = null;
            break;
          }
        }
      }

      EntityExtension usrExt = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);

      if (enableTimeout) {
        double timeout = this.timeout(agent, getTimeUnits());
        // The negated test also catches NaN, which fails every comparison. Zero is allowed and
        // expires at the current time.
        if (!(timeout >= 0))
          error(String.format("Invalid timeout (%f) for agent '%s'", timeout, agent));

        // Stored as an absolute model time; for example, entering at 40 with a timeout of 15 gives
        // 55.
        usrExt.spareDouble1 = time() + timeout;
        // An infinite timeout is never queued, so such an entity leaves only by out, preemption or
        // removal.
        if (usrExt.spareDouble1 < Double.POSITIVE_INFINITY) {
          timeoutQueue.add(agent);

          // Only a new earliest expiry moves the event, and not while receiveWaitingEntities is
          // batching entries.
          if (scheduleTimeouts && timeoutQueue.peek() == agent) {
            nextOutTimeout.restartTo(usrExt.spareDouble1);
          }
        }
      } else {
        // Marks the entity as never expiring, which also keeps takeWaitingForOutput from picking
        // it.
        usrExt.spareDouble1 = Double.POSITIVE_INFINITY;
      }

      waitingEntities.add(agent);

      ExtensionKeys.placeEntity(usrExt, entityLocation, restoreEntityLocationOnExit);

      // Records the new size in the statistics once the entity is counted.
      reset();
    }

    onEnter(agent);
  }

  /**
   * Entities whose timeout fired were polled from timeoutQueue but remain in waitingEntities.
   * Their expiry is below the current head's, or merely finite when the queue is empty. The first
   * such entity the output can transmit is taken; with a head at 12, an entity that expired at 10
   * qualifies and one due at 15 does not.
   */
  private T takeWaitingForOutput(OutputBlock<T> out, List<DEPort> ports)
  {
    double timeout = timeoutQueue.isEmpty() ? Double.POSITIVE_INFINITY : ((EntityExtension) (timeoutQueue.peek()).ext(ExtensionKeys.ProcessModelKeys)).spareDouble1;
    for (Iterator<T> iterator = waitingEntities.iterator(); iterator.hasNext(); ) {
      Agent agent = iterator.next();
      EntityExtension user = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);
      if (user.spareDouble1 < timeout) {
        if (out.isReadyForTransmission((T) agent, ports)) {
          // Releases the location before the entity leaves, and drops any timeout entry it still
          // has.
          onAgentEvent(agent);

          iterator.remove();

          return (T) agent;
        }
      }
    }
    return null;
  }

  private void removeWaiting(T agent) {
    onAgentEvent(agent);

    waitingEntities.remove(agent);
  }

  /**
   * Closes a timeout exit. The counter raised in executeActionOf drops, the user callback runs,
   * the preemption link is cleared, and reserved arrivals may use the freed slot.
   */
  private void exitOnTimeout(T agent)
  {
    timeoutCount--;

    onExitTimeout(agent);

    resetForAgent(agent);

    receiveWaitingEntities();
  }

  /**
   * Offers the first transmittable victim without removing it, because exitPreempted removes it.
   * With none ready, it asks the input for an entity to send through the preemption port.
   */
  private T takeForOutput(OutputBlock<T> out, List<DEPort> ports) {
    for (Iterator<T> iterator = this.preemptedEntities.iterator(); iterator.hasNext(); ) {
      Agent agent = iterator.next();
      if (out.isReadyForTransmission((T) agent, ports)) {
        onAgentEvent(agent);

        return (T) agent;
      }
    }

    return input.receiveEntity(ports, true);
  }

  /**
   * A victim leaving. If its preemptor is gone it refills normally. Otherwise it consumes the
   * preemptor's reservation and receives that exact arrival into the freed slot. An agent that is
   * not in preemptedEntities only triggers onExitPreempted.
   */
  private void exitPreempted(T agent)
  {
    if (preemptedEntities.remove(agent))
    {
      onExitPreempted(agent);

      resetForAgent(agent);

      EntityExtension user = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);
      Agent preempting = (Agent) user.spareObject1;
      user.spareObject1 = null;

      if (preempting == null)
      {
        receiveWaitingEntities();
        return;
      }

      hasAtEnterCount--;

      input.receiveEntity((T) preempting);

      // FIFO queuing never selects a victim, so a linked preemptor under FIFO is reported as an
      // internal error.
      if (queuing == Queue.QueuingMode.QUEUING_FIFO)
        throw new IllegalStateException("Internal error: queue without priorities has invalid preemption output.");

    }
    else
    {
      onExitPreempted(agent);
    }
  }

  /**
   * Entry point of the deferred accept action.
   */
  final void processPending() {
    receiveWaitingEntities();
  }

  private void receiveWaitingEntities()
  {
    // Nested calls made while the input is delivering an entity do nothing.
    if(input.isReceivingEntity())
      return;

    // Head before the refill, compared afterwards to decide whether the timeout event must move.
    T head = peekTimeoutEntry();
    Agent receivedEntry;
    Agent newHead;

    // the timeout of the queue head is rescheduled once, after all pending entities are received
    scheduleTimeouts = false;

    // Pulls reserved arrivals one by one while there is space. For example, capacity 3, size 2 and
    // four reservations admit one entity and stop at size 3. A null from the input also ends the
    // loop.
    while(hasAtEnterCount > 0 && (size() < capacity || maximumCapacity) &&
        (receivedEntry = input.receiveEntity(false)) != null){
    }

    scheduleTimeouts = true;
    // One restart covers every entry made in the loop; if the head is unchanged, the event is
    // already set.
    if ((newHead = peekTimeoutEntry()) != null && newHead != head) {
      EntityExtension usrExt = (EntityExtension) newHead.ext(ExtensionKeys.ProcessModelKeys);
      nextOutTimeout.restartTo(usrExt.spareDouble1);
    }
  }

  @Override
  public int size()
  {
    // All four sections count toward capacity, including victims still leaving and suspended
    // entities.
    return readyEntities.size() + waitingEntities.size() + preemptedEntities.size() + suspendedEntities.size();
  }

  public void onCreate() {
    if (capacity <= 0)
      error(Messages.get(Messages.CAPACITY_NOT_POSITIVE));
    // Any queuing value other than the four modes is rejected.
    if (queuing != QUEUING_FIFO && queuing != QUEUING_PRIORITY && queuing != QUEUING_COMPARISON
        && queuing != QUEUING_LIFO)
      error(String.format("Illegal %s value: %d", "queuing", queuing));
    // Without preemption, or under FIFO, no victim is ever added, so an immutable empty list is
    // enough. size() reads this field, which is null until here.
    preemptedEntities = enablePreemption && queuing != QUEUING_FIFO ? new ArrayList<>() : Collections.emptyList();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariables() {
    // Resets runtime state at creation: no reservations, timeout rescheduling on, an empty queue
    // with the expiry comparator, the LIFO counter at 0, and no previous layout time.
    hasAtEnterCount = 0;
    scheduleTimeouts = true;
    timeoutQueue = new PriorityQueue(11, timeoutComparator);
    sequenceCounter = 0;
    lastCoordinatesTime = Double.NaN;
  }

  /**
   * Stores the preemption ranking key in spareDouble2. It holds the user priority, or for LIFO an
   * arrival sequence number, so newer arrivals rank higher and the oldest is preempted first. FIFO
   * and comparison modes store nothing.
   */
  private void assignQueuingKey(T agent) {
    switch (queuing) {
      case QUEUING_PRIORITY:
        double priority = priority(agent);
        // NaN compares false against every key, so it is rejected.
        if (Double.isNaN(priority))
          error(String.format("Invalid priority value %f for agent %s", priority, agent));
        ((EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys)).spareDouble2 = priority;
        return;
      case QUEUING_LIFO:
        // Doubles hold every integer exactly only up to about 9e15. Before the counter gets near
        // that, all resident keys shift down by 1e15 and counting restarts at 0, which keeps their
        // order; a resident key of 1e15 - 1 becomes -1 and the next arrival gets 0.
        if (sequenceCounter >= 1e15) {
          sequenceCounter = 0;
          for (T a : this) {
            Agent e = a;
            ((EntityExtension) e.ext(ExtensionKeys.ProcessModelKeys)).spareDouble2 -= 1e15;
          }

        }
        EntityExtension usrExt = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);
        usrExt.spareDouble2 = sequenceCounter++;
        return;
      default:
        break;
    }
  }

  @Override
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType() {
    return FlowchartActivityType.WAIT;
  }

  /**
   * Removes without a target block.
   */
  @Override
  public T remove(Agent agent) {
    return remove(agent, null);
  }

  @Override
  public AgentList<? extends Wait> getPopulation()
  {
    return super.getPopulation();
  }

  @Override
  public List<? extends Wait> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Starts a new list if the superclass has none, then appends the five sub-blocks.
    List<Object> objects = super.getEmbeddedObjects();
    if (objects == null)
      objects = new LinkedList<>();

    objects.add(readyEntities);
    objects.add(input);
    objects.add(outputT);
    objects.add(outputP);
    objects.add(acceptPendingEntitiesAsync);
    return objects;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(EventOriginator ev) {
    // The timeout event is not logged to the database.
    if (ev == nextOutTimeout)
      return false;
    return super.isLoggingToDB(ev);
  }

  /**
   * Looks for the agent in the waiting, ready and suspended sections in that order; victims are
   * not removed here. On success the agent is told it entered flowBlock, its preemption link is
   * cleared, a removal callback is scheduled, and the accept action restarts to refill the slot.
   * Returns null when the agent is in none of the three.
   */
  @MireMexInternalAPI
  public T remove(Agent agent, FlowchartBlock flowBlock) {
    if (agent == null) {
      error("agent is null");
    } //else let's try removing and if failed, then no errors

    // The timeout entry and location are released here only for waiting or suspended agents; the
    // ready buffer handles its own removal below.
    if (waitingEntities.contains(agent) || suspendedEntities.contains(agent))
      onAgentEvent(agent);

    boolean removed = false;

    if (waitingEntities.remove(agent)) {
      removed = true;
      agent.ext(ExtensionKeys.ProcessModelKeys);
      // A waiting agent already offered on the timeout output is withdrawn from it.
      if (outputT.hasReady(agent)) {
        outputT.cancelReady((T) agent);
      }
    }

    if (!removed)
      removed = readyEntities.remove(agent, flowBlock) != null;

    if (!removed)
      removed = suspendedEntities.remove(agent);

    if (removed) {
      Agent removedAgent = agent;
      EntityExtension userExtension = (EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys);
      userExtension.enterFlowchartBlock(flowBlock);

      resetForAgent(agent);

      getSettings().scheduleRemovalCallback(removedAgent, this);
      acceptPendingEntitiesAsync.restartEventIfIdle();
      return (T) removedAgent;
    }
    return null;
  }

  /**
   * Moves the given <i>agent</i> from the waiting or suspended section of the <b>Wait</b> block to its out port.<br>
   * <br>
   * If <i>agent</i> is <code>null</code>, all waiting and suspended entities are moved.
   * @param agent agent to free, or <code>null</code> to free all entities
   * @return <code>true</code> on successful free action, otherwise <code>false</code>
   */
  public boolean free(Agent agent) {
    // A single waiting agent goes to the buffer through take, and a suspended one through addAgent
    // with true. An agent in neither section returns false.
    if (agent != null) {
      if (waitingEntities.remove(agent)) {
        readyEntities.take((T) agent);
        return true;
      } else if (suspendedEntities.remove(agent)) {
        readyEntities.addAgent((T) agent, true);
        return true;
      }
    } else if (!waitingEntities.isEmpty() || !suspendedEntities.isEmpty()) {
      // The set is copied and cleared before the hand-over, so size() does not count these
      // entities in two sections while the buffer takes them.
      ArrayList<T> cleared = new ArrayList<>(waitingEntities);
      waitingEntities.clear();
      readyEntities.takeAll(cleared);
      readyEntities.takeAll(suspendedEntities, true);
      suspendedEntities.clear();
      return true;
    }
    return false;
  }

  /**
   * Moves all waiting and suspended entities to the out port.<br>
   * <br>
   * This method behaves as if {@link #free(Agent) free(null)} is called.
   * @return <code>true</code> if one or more entities were freed, otherwise <code>false</code>
   */
  public boolean freeAll() {
    return free(null);
  }

  @Override
  @MireMexInternalAPI
  public boolean updateCoordinates(Agent agentOwner, boolean repaint)
  {
    // Lays out ready and then waiting entities in slots 0 to n-1, wrapping by modulo, and stacks
    // every victim on the last slot. Suspended entities are not placed. Returns false without a
    // location provider.
    AnimationStaticLocationProvider entityLocation = this.entityLocation;
    if (entityLocation == null)
      return false;

    // At most one layout runs per model time instant.
    if (time() == lastCoordinatesTime)
      return true;
    lastCoordinatesTime = time();

    // n is capacity for a limited block; an unlimited block uses the larger of the configured
    // initial slot count and size. With capacity 3, 2 ready and 2 waiting entities take slots 0,
    // 1, 2 and 0.
    int n = maximumCapacity
            ? Math.max(getSettings().animationLocationInitialCapacity, size())
            : capacity;

    // One Position object is reused for every slot lookup.
    Position placeholder = new Position();
    int i = 0;
    for (T a : readyEntities) {
      Agent curr = a;
      ExtensionKeys.placeAt(curr, entityLocation.getPosition(i % n, n, placeholder));
      i++;
    }

    for (T a : waitingEntities) {
      Agent curr = a;
      ExtensionKeys.placeAt(curr, entityLocation.getPosition(i % n, n, placeholder));
      i++;
    }

    placeholder = entityLocation.getPosition(n - 1, n, placeholder);
    for (T a : preemptedEntities) {
      Agent curr = a;
      ExtensionKeys.placeAt(curr, placeholder);
    }

    return true;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Destroys the event, the four mapped ports and the five sub-blocks, then finalizes and logs
    // statsSize before the superclass clean-up.
    nextOutTimeout.onDestroy();
    in.onDestroy();
    out.onDestroy();
    outTimeout.onDestroy();
    outPreempted.onDestroy();
    readyEntities.onDestroy();
    input.onDestroy();
    outputT.onDestroy();
    outputP.onDestroy();
    acceptPendingEntitiesAsync.onDestroy();
    if (statsSize != null)
      statsSize.destroyUpdater_xjal();
    logToDB(statsSize, "statsSize");
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup()
  {
    super.onStartup();

    // Without statistics collection, statsSize is dropped and every later reset or resetStats
    // skips it.
    if (!isStatisticsCollected())
      statsSize = null;

    // Records the initial size as the first statistics sample.
    reset();

    ExtensionKeys.checkEntityLocation(entityLocation);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate()
  {
    // Order matters here. Runtime state is set first, then each sub-block is configured before its
    // create. After that the external ports are mapped onto the sub-blocks' ports, and initial
    // conditions are applied last.
    super.doCreate();

    setupPlainVariables();

    setupReadyBuffer(readyEntities);
    initReadyBuffer(readyEntities);

    initInputBlock(input);

    setupTimeoutOutput(outputT);
    initTimeoutOutput(outputT);

    setupPreemptOutput(outputP);
    initPreemptOutput(outputP);

    initAcceptAction(acceptPendingEntitiesAsync);

    out.map(readyEntities.out);

    in.map(input.in);

    outTimeout.map(outputT.out);
    outPreempted.map(outputP.out);

    setupInitialConditions_xjal(Wait.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension en) {
    // Extensions that have both spatial metrics and a space type get a speed of 1/60 in MPS units.
    if(en instanceof ExtAgentWithSpatialMetrics && en instanceof ExtWithSpaceType)
      ((ExtAgentWithSpatialMetrics)en).setSpeed(1.0 / 60, MPS);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();

    // Starts the timeout event and the sub-blocks after the superclass has started.
    nextOutTimeout.start();

    readyEntities.start();
    input.start();
    outputT.start();
    outputP.start();
    acceptPendingEntitiesAsync.start();
  }

  @Override
  public String toString() {
    // Summary text with the name, capacity, timeout and preemption flags, and ports, where the
    // side ports appear only when enabled. It then lists the size with the timeout queue length,
    // at most 100 entities in iterator order, and the reservation count.
    String baseString = new StringBuilder().append(getFullName()).append(": Wait\n").toString();
    baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.CAPACITY)).append(ExtensionKeys.capacityText(capacity, maximumCapacity)).append("\n").toString();
    baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.TIMEOUT_ENABLED)).append(enableTimeout ? Messages.get(Messages.YES) : Messages.get(Messages.NO)).append("\n").toString();
    baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.PREEMPTION_ENABLED)).append(enablePreemption ? Messages.get(Messages.YES) : Messages.get(Messages.NO)).append("\n").toString();
    baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.IN_PORT)).append(in).append("\n").toString();
    baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.OUT_PORT)).append(out).append("\n").toString();
    if (enableTimeout)
      baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.TIMEOUT_PORT)).append(outTimeout).append("\n").toString();
    if (enablePreemption)
      baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.PREEMPTED_PORT)).append(outPreempted).append("\n").toString();

    baseString = new StringBuilder().append(baseString).append(Messages.get(Messages.CONTAINS)).append(format(size())).append(" (").append(timeoutQueue.size()).append(Messages.get(Messages.TIMEOUT_SUFFIX)).append("\n").toString();
    int n = 0;
    for (T a : this) {
      Agent agent = a;
      baseString = new StringBuilder().append(baseString).append("  ").append(agent).append("\n").toString();
      if (++n >= 100)
        break;
    }
    if (size() > 100)
      baseString = new StringBuilder().append(baseString).append("  ...\n").toString();
    baseString = new StringBuilder().append(baseString).append("Has at Enter: ").append(hasAtEnterCount).toString();
    return baseString;
  }

  /**
   * Returns the entity by its index.<br>
   * <br>
   * Entities of the ready, waiting, preempted and suspended sections are numbered consistently in that order.
   * @param index index of the entity
   * @return entity object
   * @throws IndexOutOfBoundsException if there is no entity by such index
   */
  public T get(int index) {
    // Numbering runs through the ready, waiting, preempted and suspended sections in turn. With 2
    // ready, 3 waiting and 1 preempted, index 4 is waiting entry 2 and index 5 is the victim.
    // Out-of-range indices throw.
    if (index >= size() || index < 0)
      throw new IndexOutOfBoundsException(String.format("index %d is out of bounds of size %d", index, size()));

    if (index < readyEntities.size())
      return readyEntities.get(index);

    if ((index -= readyEntities.size()) < waitingEntities.size())
      return (T) ExtensionKeys.elementAt(waitingEntities, index);

    if ((index -= waitingEntities.size()) < preemptedEntities.size())
      return preemptedEntities.get(index);

    index -= preemptedEntities.size();
    return (T) ExtensionKeys.elementAt(suspendedEntities, index);
  }

  @Override
  public Iterator<T> iterator() {
    // Chains waiting, ready, preempted and suspended entities in that order.
    return new IterableChainIterator<T>(waitingEntities, readyEntities, preemptedEntities, suspendedEntities);
  }

  private boolean canAcceptEntity() {
    if (size() >= capacity && !maximumCapacity)
      return false;
    return true;
  }

  /**
   * Removing the head may change the next expiry. The event is restarted only if the new head
   * expires at a different time, and reset when the queue empties. Heads at 10 and 10 leave the
   * event at 10, while heads at 10 and 12 move it to 12.
   */
  private void removeTimeoutEntry(Agent agent) {
    if (this.timeoutQueue.isEmpty())
      return;

    boolean changedHead = agent == timeoutQueue.peek();

    timeoutQueue.remove(agent);

    if (changedHead)
      if (!this.timeoutQueue.isEmpty()) {
        EntityExtension usrExt = (EntityExtension) (this.timeoutQueue.peek()).ext(ExtensionKeys.ProcessModelKeys);
        if (usrExt.spareDouble1 != ((EntityExtension) agent.ext(ExtensionKeys.ProcessModelKeys)).spareDouble1)
          nextOutTimeout.restartTo(usrExt.spareDouble1);
      } else {
        nextOutTimeout.reset();
      }
  }

  /**
   * Null when no timeout is pending.
   */
  private T peekTimeoutEntry() {
    if (timeoutQueue.isEmpty()) {
      return null;
    }
    return timeoutQueue.peek();
  }

  /**
   * Resets the attached statistics object collecting data on the entity population size.
   */
  public void resetStats() {
    if (statsSize != null) {
      statsSize.reset();
    }
  }

  /**
   * Adds a sample of the current size at the current time; nothing happens once statsSize has been
   * dropped.
   */
  @Override
  final void reset() {
    if (this.statsSize != null) {
      int n = size();
      this.statsSize.add(n, time());
    }
  }

  /**
   * Also clears the preemption link, so a departed entity is no longer matched to a preemptor.
   */
  @Override
  final void resetForAgent(Agent a) {
    super.resetForAgent(a);

    ((EntityExtension) a.ext(ExtensionKeys.ProcessModelKeys)).spareObject1 = null;
  }

  /**
   * Moves the given <i>agent</i> from the waiting section to the special <i>Suspended</i> section, or suspends it at the out port.
   * @param agent the agent to suspend
   * @return agent that has been suspended
   */
  @Override
  public T suspend(Agent agent) {
    // A waiting agent moves to suspendedEntities and still counts toward size(). Any other agent
    // is handed to the ready buffer.
    if (!waitingEntities.remove(agent))
      return readyEntities.suspend(agent);

    suspendedEntities.add((T) agent);
    return (T) agent;
  }

  /**
   * Resumes an entity suspended by {@link #suspend(Agent)} and places it back to the waiting section, or resumes it at the out port.
   * @param agent the agent to resume
   * @return agent that has been resumed
   */
  @Override
  public T resume(Agent agent) {
    // Mirror of suspend: a suspended agent rejoins waitingEntities; otherwise the ready buffer
    // resumes it.
    if (!suspendedEntities.remove(agent))
      return readyEntities.resume(agent);

    waitingEntities.add((T) agent);
    return (T) agent;
  }

  @Override
  final void onAgentEvent(Agent agent) {
    if (enableTimeout) {
      removeTimeoutEntry(agent);
    }

    ExtensionKeys.releaseLocation(this, agent, entityLocation, restoreEntityLocationOnExit);
  }

  /**
   * Returns the owner when it is a Seize, else null. The getters below reach Service, Assembler,
   * RackPick and RackStore through that Seize and return null when any step is missing.
   */
  public Seize get_Seize() { Agent owner = getOwner(); if (owner instanceof Seize) return (Seize) owner; return null; }

  public Service get_Service() { Seize seize = get_Seize(); if (seize == null) return null; Service service = seize.get_Service(); if (service == null) return null; return service; }

  public Assembler get_Assembler() { Seize seize = get_Seize(); if (seize == null) return null; Assembler assembler = seize.get_Assembler(); if (assembler == null) return null; return assembler; }

  public RackPick get_RackPick() { Seize seize = get_Seize(); if (seize == null) return null; RackPick rackPick = seize.get_RackPick(); if (rackPick == null) return null; return rackPick; }

  public RackStore get_RackStore() { Seize seize = get_Seize(); if (seize == null) return null; RackStore rackStore = seize.get_RackStore(); if (rackStore == null) return null; return rackStore; }

}
