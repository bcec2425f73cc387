/*
 * Models a pedestrian queue as a small flowchart of inner blocks. A pedestrian comes in through
 * `in` and is admitted by `enterBlock`, which enforces the capacity. It walks in `goTo_xjal`
 * towards a target stored for it in `agentTargets`. `selectOutputIn` then sends it, by
 * `queueType`, to one of three branches: an SFM path agent, a PM path agent followed by
 * `selectOutput`, or `waitAM_xjal` for AREA and MANUAL. Every branch ends in `exitBlock` (port
 * `out`) or `cancelBlock` (port `ccl`), and both remove the pedestrian's entry. The one path agent
 * is only added in `loadSettings`, and every path-dependent method reads element 0 of its
 * population, so `loadSettings` must run before pedestrians arrive on a path type.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.QueueArea;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.pedestrian.PedConstants.ExceededQueueLinePolicy;
import com.miremex.libraries.pedestrian.PedConstants.QueueType;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the pedestrian agent type that flows through every inner block. The EntityLocationUpdater
 * side is served by `updateCoordinates`.
 */
public class PedQueue_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {
  /**
   * Queue selection mode. {@link PedConstants.QueueType#PATH_SFM} is used to form queue along one queue path
   * controlled by a social force model.
   * {@link PedConstants.QueueType#PATH_PM} is used to form queue along one queue path controlled by a process modeling paradigm.
   * {@link PedConstants.QueueType#MANUAL} is to initiate the queue manually,
   * when the queue space is determined by formula and the queue line shape is defined by coordinate function.
   * {@link PedConstants.QueueType#AREA} allows selecting a queue area.
   */
  public PedConstants.QueueType queueType;

  /**
   * Shape used when `queueType` is PATH_SFM. `loadSettings` resolves it through the shape manager
   * into the path handed to the single SFM path agent.
   */
  public QueuePath queuePathSFM;

  /**
   * Serpentine shape used when `queueType` is PATH_PM. `loadSettings` resolves it into the path of
   * the single PM path agent.
   */
  public QueueSerpentine queuePathPM;

  /**
   * Area used when `queueType` is AREA. `createAgentTarget`, `getHeadPoint` and `getTailPoint`
   * look it up through the settings' area descriptor.
   */
  public QueueArea queueArea;

  /**
   * The location of a target point for particular pedestrian, where he will go to queue up. Returns X-coordinate for the target point.
   */
  public double queueX(T ped) {
     
    // The base version returns 0, so unless it is overridden every pedestrian in MANUAL mode is
    // sent to x = 0. It is read only by `createAgentTarget`, once, when the pedestrian is
    // admitted.
    return 0.0;
  }

  /**
   * The location of a target point for particular pedestrian, where he will go to queue up. Returns Y-coordinate for the target point.
   */
  public double queueY(T ped) {
     
    // Returns 0 unless overridden. Like `queueX`, it is read only when a MANUAL-mode target is
    // built on admission.
    return 0.0;
  }

  /**
   * If checked, the capacity is set to maximum possible value and there is no capacity limit.
   */
  public boolean maximumCapacity;

  /**
   * The limit on how many agents can be between the {@code enterBlock} and the {@code exitBlock}. The block will block new agents when full.
   */
  public int capacity;

  /**
   * The minimum space that a pedestrian occupies in the queue.
   * Returns distance in model units that a pedestrian occupies in the queue.
   */
  public double spaceForOnePed(T ped) {
     
    // Both path agents forward their own `spaceForOnePed` here, through `measureSpaceOf` and
    // `measureSpaceFor`. An override therefore sets the spacing of SFM and PM queues alike.
    return 0.25;
  }

  /**
   * Defines what to do if there is not enough free space to insert new pedestrian in the queue.
   */
  public PedConstants.ExceededQueueLinePolicy exceededQueuePolicy;

  /**
   * How close should agents get to their targets. Default value is 0.25.
   */
  public double targetReachTolerance;

  /**
   * Called by `moveAgentIn` when `goTo_xjal` accepts the pedestrian, right after `enterBlock` has
   * registered its target.
   */
  public void onEnter(T ped) {
  
  }

  /**
   * Called when the pedestrian enters the SFM path, the PM path or `waitAM_xjal`. In each case its
   * activity type is first set to WAIT.
   */
  public void onQueueUp(T ped) {
  
  }

  /**
   * Called from `exitAgent` after the pedestrian's entry has already been removed. Inside this
   * callback `getPeds` and `contains` no longer include it.
   */
  public void onExit(T ped) {
  
  }

  /**
   * Called when a pedestrian reaches the exit of the SFM or PM path, or leaves `waitAM_xjal`. This
   * happens before it reaches `exitBlock`.
   */
  public void onAtExit(T ped) {
  
  }

  /**
   * Called from `cancelAgent` after the entry and cancel mark have been removed, once the
   * pedestrian has reached `cancelBlock`.
   */
  public void onCancel(T ped) {
  
  }

  /**
   * Does nothing. A path agent created earlier by `loadSettings` stays in place when the type
   * changes.
   */
  @MireMexInternalCodegenAPI protected void onChange_queueType_xjal(PedConstants.QueueType queueTypeOld) {
  }
  @MireMexInternalCodegenAPI protected void onChange_queuePathSFM_xjal(QueuePath queuePathSFMOld) {
  }
  @MireMexInternalCodegenAPI protected void onChange_queuePathPM_xjal(QueueSerpentine queuePathPMOld) {
  }
  @MireMexInternalCodegenAPI protected void onChange_queueArea_xjal(QueueArea queueAreaOld) {
  }
  /**
   * Maximum capacity maps to Integer.MAX_VALUE on `enterBlock`, so it never blocks. With
   * maximumCapacity false and capacity 30, `enterBlock` is set to 30.
   */
  @MireMexInternalCodegenAPI protected void onChange_maximumCapacity_xjal(boolean maximumCapacityOld) {
    enterBlock.set_capacity(maximumCapacity ? Integer.MAX_VALUE : capacity);
  }
  /**
   * With maximumCapacity set, a new capacity is only stored. It reaches `enterBlock` once
   * maximumCapacity is cleared and the hook above runs.
   */
  @MireMexInternalCodegenAPI protected void onChange_capacity_xjal(int capacityOld) {
    if (!maximumCapacity) {
      enterBlock.set_capacity(capacity);
    }
  }
  /**
   * Pushed to every SFM path agent. The PM path agent has no such policy.
   */
  @MireMexInternalCodegenAPI protected void onChange_exceededQueuePolicy_xjal(PedConstants.ExceededQueueLinePolicy exceededQueuePolicyOld) {
    for (PedQueuePathSFM_xjal q : queuePathSFM_xjal) {
      q.set_exceededQueuePolicy(exceededQueuePolicy);
    }
  }
  /**
   * Both path populations receive the new tolerance. Targets already stored in `agentTargets` keep
   * the tolerance they were built with.
   */
  @MireMexInternalCodegenAPI protected void onChange_targetReachTolerance_xjal(double targetReachToleranceOld) {
    for (PedQueuePathSFM_xjal q : queuePathSFM_xjal) {
      q.set_targetReachTolerance(targetReachTolerance);
    }
    for (PedQueuePathPM_xjal q : queuePathPM_xjal) {
      q.set_targetReachTolerance(targetReachTolerance);
    }
  }
  @MireMexInternalCodegenAPI
  public PedConstants.QueueType _queueType_DefaultValue_xjal() {
    return QUEUE_PATH_SFM;
  }
  /**
   * Every setter follows this pattern. An equal value (reference equality for objects) returns at
   * once with no hooks. Otherwise the field is stored, the typed hook gets the old value, and
   * `onChange` runs last.
   */
  public void set_queueType(PedConstants.QueueType queueType) {
    if (queueType == this.queueType) {
      return;
    }
    QueueType __old__ = this.queueType;
    this.queueType = queueType;
    onChange_queueType_xjal(__old__);
    onChange();
  }
  protected void onChange_queueType(){
    onChange_queueType_xjal(queueType);
  }
  @MireMexInternalCodegenAPI
  public QueuePath _queuePathSFM_DefaultValue_xjal() {
    return null;
  }
  public void set_queuePathSFM(QueuePath queuePathSFM) {
    if (queuePathSFM == this.queuePathSFM) {
      return;
    }
    QueuePath __old__ = this.queuePathSFM;
    this.queuePathSFM = queuePathSFM;
    onChange_queuePathSFM_xjal(__old__);
    onChange();
  }
  protected void onChange_queuePathSFM(){
    onChange_queuePathSFM_xjal(queuePathSFM);
  }
  @MireMexInternalCodegenAPI
  public QueueSerpentine _queuePathPM_DefaultValue_xjal() {
    return null;
  }
  public void set_queuePathPM(QueueSerpentine queuePathPM) {
    if (queuePathPM == this.queuePathPM) {
      return;
    }
    QueueSerpentine __old__ = this.queuePathPM;
    this.queuePathPM = queuePathPM;
    onChange_queuePathPM_xjal(__old__);
    onChange();
  }
  protected void onChange_queuePathPM(){
    onChange_queuePathPM_xjal(queuePathPM);
  }
  @MireMexInternalCodegenAPI
  public QueueArea _queueArea_DefaultValue_xjal() {
    return null;
  }
  public void set_queueArea(QueueArea queueArea) {
    if (queueArea == this.queueArea) {
      return;
    }
    QueueArea __old__ = this.queueArea;
    this.queueArea = queueArea;
    onChange_queueArea_xjal(__old__);
    onChange();
  }
  protected void onChange_queueArea(){
    onChange_queueArea_xjal(queueArea);
  }
  /**
   * True by default, so unless it is changed `enterBlock` gets no capacity limit.
   */
  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() {
    return true;
  }
  public void set_maximumCapacity(boolean maximumCapacity) {
    if (maximumCapacity == this.maximumCapacity) {
      return;
    }
    boolean __old__ = this.maximumCapacity;
    this.maximumCapacity = maximumCapacity;
    onChange_maximumCapacity_xjal(__old__);
    onChange();
  }
  protected void onChange_maximumCapacity(){
    onChange_maximumCapacity_xjal(maximumCapacity);
  }
  /**
   * Has effect only while maximumCapacity is false.
   */
  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    return 100;
  }
  public void set_capacity(int capacity) {
    if (capacity == this.capacity) {
      return;
    }
    int __old__ = this.capacity;
    this.capacity = capacity;
    onChange_capacity_xjal(__old__);
    onChange();
  }
  protected void onChange_capacity(){
    onChange_capacity_xjal(capacity);
  }
  @MireMexInternalCodegenAPI
  public PedConstants.ExceededQueueLinePolicy _exceededQueuePolicy_DefaultValue_xjal() {
    return EXTEND_QUEUE_TO_THE_FREE_SPACE;
  }
  public void set_exceededQueuePolicy(PedConstants.ExceededQueueLinePolicy exceededQueuePolicy) {
    if (exceededQueuePolicy == this.exceededQueuePolicy) {
      return;
    }
    ExceededQueueLinePolicy __old__ = this.exceededQueuePolicy;
    this.exceededQueuePolicy = exceededQueuePolicy;
    onChange_exceededQueuePolicy_xjal(__old__);
    onChange();
  }
  protected void onChange_exceededQueuePolicy(){
    onChange_exceededQueuePolicy_xjal(exceededQueuePolicy);
  }
  @MireMexInternalCodegenAPI
  public double _targetReachTolerance_DefaultValue_xjal() {
    return 0.25;
  }
  /**
   * Compared with ==, so setting NaN is never treated as equal and always fires the hooks.
   */
  public void set_targetReachTolerance(double targetReachTolerance) {
    if (targetReachTolerance == this.targetReachTolerance) {
      return;
    }
    double __old__ = this.targetReachTolerance;
    this.targetReachTolerance = targetReachTolerance;
    onChange_targetReachTolerance_xjal(__old__);
    onChange();
  }
  protected void onChange_targetReachTolerance(){
    onChange_targetReachTolerance_xjal(targetReachTolerance);
  }
  /**
   * Writes fields directly rather than through the setters, so no change hooks run and inner
   * blocks are not updated here. `loadSettings` later pushes capacity to `enterBlock`.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    queueType = _queueType_DefaultValue_xjal();
    queuePathSFM = _queuePathSFM_DefaultValue_xjal();
    queuePathPM = _queuePathPM_DefaultValue_xjal();
    queueArea = _queueArea_DefaultValue_xjal();
    maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    capacity = _capacity_DefaultValue_xjal();
    exceededQueuePolicy = _exceededQueuePolicy_DefaultValue_xjal();
    targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
  }
  /**
   * List of SFM path agents owned by this queue, with its own presentation turned off. New members
   * get this queue's defaults and are then created and wired into the inner flowchart.
   */
  public class _queuePathSFM_xjal_Population extends AgentArrayList<PedQueuePathSFM_xjal<T>> {
    @MireMexInternalCodegenAPI public boolean isPresentationEnabled() {
      return false;
    }
    @MireMexInternalCodegenAPI private static final long serialVersionUID = 2893566888649231407L;
    _queuePathSFM_xjal_Population(Agent owner) {
      super(owner);
    }
    /**
     * `instantiate_queuePathSFM_xjal_xjal` also adds the agent to this list, so the list grows as
     * a side effect.
     */
    @Override
    @MireMexInternalCodegenAPI public PedQueuePathSFM_xjal<T> instantiateAgent(int index) {
      return instantiate_queuePathSFM_xjal_xjal(index);
    }
    /**
     * Index and table input are ignored. Every agent receives the same defaults from
     * `applySFMDefaults`.
     */
    @Override
    @MireMexInternalCodegenAPI public void callSetupParameters(PedQueuePathSFM_xjal<T> agent, int index, TableInput input) {
      applySFMDefaults(agent);
    }
    @Override
    @MireMexInternalCodegenAPI public void callCreate(PedQueuePathSFM_xjal<T> agent, int index, TableInput input) {
      createAndWireSFM(agent);
    }
  }
  /**
   * Only element 0 is ever read by the queue's methods. `loadSettings` adds it when the type is
   * PATH_SFM.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedQueuePathSFM_xjal<T>")
  public _queuePathSFM_xjal_Population queuePathSFM_xjal = new _queuePathSFM_xjal_Population(this);
  /**
   * Same scheme as the SFM list, but for PM path agents, which are wired into `selectOutput`
   * rather than straight to the exits.
   */
  public class _queuePathPM_xjal_Population extends AgentArrayList<PedQueuePathPM_xjal<T>> {
    @MireMexInternalCodegenAPI public boolean isPresentationEnabled() {
      return false;
    }
    @MireMexInternalCodegenAPI private static final long serialVersionUID = 2893566888981319018L;
    _queuePathPM_xjal_Population(Agent owner) {
      super(owner);
    }
    @Override
    @MireMexInternalCodegenAPI public PedQueuePathPM_xjal<T> instantiateAgent(int index) {
      return instantiate_queuePathPM_xjal_xjal(index);
    }
    @Override
    @MireMexInternalCodegenAPI public void callSetupParameters(PedQueuePathPM_xjal<T> agent, int index, TableInput input) {
      applyPMDefaults(agent);
    }
    @Override
    @MireMexInternalCodegenAPI public void callCreate(PedQueuePathPM_xjal<T> agent, int index, TableInput input) {
      createAndWirePM(agent);
    }
  }
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedQueuePathPM_xjal<T>")
  public _queuePathPM_xjal_Population queuePathPM_xjal = new _queuePathPM_xjal_Population(this);
  /**
   * Static, so it is shared by every instance and built once by `getParameterNames`.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2893566889719781674L;

  /**
   * With mayOptimize true, values go through the setters, so change hooks fire only on a real
   * change. With false, fields are written directly with no hooks. Unknown names fall through to
   * the superclass. A value of the wrong type throws ClassCastException, and a null
   * maximumCapacity fails on unboxing. Capacity accepts any Number and truncates: 12.9 becomes 12.
   */
  @Override
  public boolean setParameter(String name, Object value, boolean mayOptimize) {
    switch (name) {
      case "queueType":
      if (mayOptimize) {
        set_queueType((QueueType) value);
      } else {
        this.queueType = (QueueType) value;
      }
      return true;
      case "queuePathSFM":
      if (mayOptimize) {
        set_queuePathSFM((QueuePath) value);
      } else {
        this.queuePathSFM = (QueuePath) value;
      }
      return true;
      case "queuePathPM":
      if (mayOptimize) {
        set_queuePathPM((QueueSerpentine) value);
      } else {
        this.queuePathPM = (QueueSerpentine) value;
      }
      return true;
      case "queueArea":
      if (mayOptimize) {
        set_queueArea((QueueArea) value);
      } else {
        this.queueArea = (QueueArea) value;
      }
      return true;
      case "maximumCapacity":
      if (mayOptimize) {
        set_maximumCapacity((Boolean) value);
      } else {
        this.maximumCapacity = (Boolean) value;
      }
      return true;
      case "capacity":
      if (mayOptimize) {
        set_capacity(((Number) value).intValue());
      } else {
        this.capacity = ((Number) value).intValue();
      }
      return true;
      case "exceededQueuePolicy":
      if (mayOptimize) {
        set_exceededQueuePolicy((ExceededQueueLinePolicy) value);
      } else {
        this.exceededQueuePolicy = (ExceededQueueLinePolicy) value;
      }
      return true;
      case "targetReachTolerance":
      if (mayOptimize) {
        set_targetReachTolerance(((Number) value).doubleValue());
      } else {
        this.targetReachTolerance = ((Number) value).doubleValue();
      }
      return true;
      default:
        return super.setParameter(name, value, mayOptimize);
    }
  }

  /**
   * Primitive fields are boxed through an Object cast before the unchecked cast to the caller's
   * type. Names not listed here are resolved by the superclass.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    switch (name) {
      case "queueType":
      return (T) queueType;
      case "queuePathSFM":
      return (T) queuePathSFM;
      case "queuePathPM":
      return (T) queuePathPM;
      case "queueArea":
      return (T) queueArea;
      case "maximumCapacity":
      return (T) ((Object)maximumCapacity);
      case "capacity":
      return (T) ((Object)capacity);
      case "exceededQueuePolicy":
      return (T) exceededQueuePolicy;
      case "targetReachTolerance":
      return (T) ((Object)targetReachTolerance);
    }
    return (T) super.getParameter(name);
  }

  /**
   * Built once from the superclass names followed by these eight, in this order. Later calls
   * return the same cached array.
   */
  @Override
  public String[] getParameterNames() {
    String[] cached = parameterNamesCache;
    if (cached == null) {
      List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      names.add("queueType");
      names.add("queuePathSFM");
      names.add("queuePathPM");
      names.add("queueArea");
      names.add("maximumCapacity");
      names.add("capacity");
      names.add("exceededQueuePolicy");
      names.add("targetReachTolerance");
      parameterNamesCache = cached = names.toArray(new String[names.size()]);
    }
    return cached;
  }

  /**
   * Aliases of enum values, so model expressions can use them without the enum prefix.
   */
  public static final QueueType QUEUE_PATH_SFM = QueueType.PATH_SFM;
  public static final QueueType QUEUE_AREA = QueueType.AREA;
  public static final QueueType QUEUE_MANUAL = QueueType.MANUAL;
  public static final ExceededQueueLinePolicy EXTEND_QUEUE_TO_THE_FREE_SPACE = ExceededQueueLinePolicy.EXTEND_QUEUE_TO_THE_FREE_SPACE;
  public static final ExceededQueueLinePolicy CROWD_ROUND_AT_THE_QUEUE_END = ExceededQueueLinePolicy.CROWD_ROUND_AT_THE_QUEUE_END;
  public static final QueueType QUEUE_PATH_PM = QueueType.PATH_PM;

  /**
   * Read-only live view of the keys of `agentTargets`. It is transient, so `readCustomData` and
   * `setupPlainVariables_xjal` rebuild it.
   */
  private transient Set<T> pedsView;
  /**
   * One entry per pedestrian between admission and exit or cancel, in admission order. It is added
   * by `enterAgent` and removed by `removeAgentEntry`. `goTo_xjal` and `waitAM_xjal` look up
   * targets here, so a missing key makes those lookups fail.
   */
  private LinkedHashMap<T,QueueEntry> agentTargets = new LinkedHashMap<>();
  /**
   * Pedestrians cancelled while in PM mode. They keep moving along the PM path, and `selectOutput`
   * checks this set to route them to `cancelBlock` instead of `exitBlock`.
   */
  private LinkedHashSet<Agent> cancelledAgents = new LinkedHashSet<Agent>();

  /**
   * Map of element descriptors accessible by name.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors14 = null;
  /**
   * Built lazily from the superclass descriptors and kept in a static field, so it is computed
   * once for the class.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    if (elementDescriptors14 == null) {
      elementDescriptors14 = createElementDescriptors(super.getElementDesciptors(), PedQueue_xjal.class);
    }
    return elementDescriptors14;
  }
  @MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
  /**
   * Start of the restricted area. Both `exitBlock` and `cancelBlock` return it as their start, so
   * pedestrians leaving by either route free a place under the capacity limit.
   */
  public RestrictedAreaStart<T> enterBlock;

  public RestrictedAreaEnd<T> exitBlock;

  public RestrictedAreaEnd<T> cancelBlock;

  public SelectOutputIn<T> selectOutputIn;

  /**
   * One of three outputs that `selectOutputIn` can choose. This one feeds the SFM path agent.
   */
  public SelectOutputOut<T> inQPSFM;

  public SelectOutputOut<T> inQAM;

  /**
   * Shared by AREA and MANUAL modes. Pedestrians wait at their stored target and leave to
   * `exitBlock` or `cancelBlock`.
   */
  public PedWait_xjal<T> waitAM_xjal;

  public SelectOutputOut<T> inQPPM;

  /**
   * Walks each admitted pedestrian to its entry in `agentTargets`. For SFM the target is moved
   * whenever the queue tail changes.
   */
  public PedGoTo_xjal<T> goTo_xjal;

  /**
   * Sits after the PM path. True means not cancelled and leads to `exitBlock`; false leads to
   * `cancelBlock`.
   */
  public SelectOutput<Agent> selectOutput;

  /**
   * The pedestrian is first cancelled in `goTo_xjal` in case it is still walking, then in the
   * block for the current queue type. In PM mode nothing is removed right away: the pedestrian is
   * only marked, if registered, and `selectOutput` diverts it when it leaves the path.
   */
  public void cancel(T ped) {
    goTo_xjal.cancel(ped);
    switch (queueType) {
      case PATH_SFM:
        queuePathSFM_xjal.get(0).cancel(ped);
        break;
      case PATH_PM:
        if(agentTargets.containsKey(ped)) {
          cancelledAgents.add(ped);
        }
        break;
      case AREA:
      case MANUAL:
        waitAM_xjal.cancel(ped);
        break;
    }
  }
  /**
   * In PM mode every registered pedestrian is marked, including those just cancelled out of
   * `goTo_xjal`. `cancelAgent` then clears their marks when they reach `cancelBlock`.
   */
  public void cancelAll() {
    goTo_xjal.cancelAll();
    switch (queueType) {
      case PATH_SFM:
        queuePathSFM_xjal.get(0).cancelAll();
        break;
      case PATH_PM:
        cancelledAgents.addAll(agentTargets.keySet());
        break;
      case AREA:
      case MANUAL:
        waitAM_xjal.cancelAll();
        break;
    }
  }
  /**
   * Excludes pedestrians still walking in `goTo_xjal`. The set comes from the branch block for the
   * current type, and the final throw covers types not listed here.
   */
  public Set<T> getPedsInsideQueue() {
    switch (queueType) {
      case PATH_SFM:
        return queuePathSFM_xjal.get(0).getPeds_2();
      case PATH_PM:
        return queuePathPM_xjal.get(0).getPedsInsideQueue();
      case AREA:
      case MANUAL:
        return waitAM_xjal.getPeds_2();
    }
    throw new RuntimeException();
  }
  /**
   * Covers every pedestrian from admission to exit or cancel, including those still walking. The
   * view is read-only but follows later changes.
   */
  public Set<T> getPeds() {
    return pedsView;
  }
  public boolean contains(Agent agent) {
    return pedsView.contains(agent);
  }
  /**
   * Restores the transient view after deserialization, since `agentTargets` itself is serialized.
   */
  public void readCustomData(ObjectInputStream stream) {
    pedsView = Collections.unmodifiableSet(agentTargets.keySet());
  }

  /**
   * Matches by reference against each inner block and returns the field name used for it. Other
   * agents are resolved by the superclass.
   */
  @Override
  public String getNameOf(Agent agent) {
    if (agent == this.enterBlock) return "enterBlock";
    if (agent == this.exitBlock) return "exitBlock";
    if (agent == this.cancelBlock) return "cancelBlock";
    if (agent == this.selectOutputIn) return "selectOutputIn";
    if (agent == this.inQPSFM) return "inQPSFM";
    if (agent == this.inQAM) return "inQAM";
    if (agent == this.waitAM_xjal) return "waitAM_xjal";
    if (agent == this.inQPPM) return "inQPPM";
    if (agent == this.goTo_xjal) return "goTo_xjal";
    if (agent == this.selectOutput) return "selectOutput";
    return super.getNameOf(agent);
  }
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }
  @Override
  public String getNameOf(AgentList<?> arrayList) {
    if (arrayList == this.queuePathSFM_xjal) return "queuePathSFM_xjal";
    if (arrayList == this.queuePathPM_xjal) return "queuePathPM_xjal";
    return super.getNameOf(arrayList);
  }
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> arrayList) {
    return super.getAnimationSettingsOf(arrayList);
  }
  /**
   * Order matters here. Instantiating already appends to the list, so the index read first is the
   * new agent's position. Parameters are then set up, the agent is created and wired, and it is
   * started.
   */
  public PedQueuePathSFM_xjal<T> add_queuePathSFM_xjal() {
    int idx = this.queuePathSFM_xjal.size();
    PedQueuePathSFM_xjal<T> agent = instantiate_queuePathSFM_xjal_xjal(idx);
    this.queuePathSFM_xjal.callSetupParameters(agent, idx);
    this.queuePathSFM_xjal.callCreate(agent, idx);
    agent.start();
    return agent;
  }
  /**
   * Used by `loadSettings`. The parameters are marked as set and written straight into the agent,
   * so `callSetupParameters` is skipped. `callCreate` still creates it and connects it to
   * `inQPSFM`, `exitBlock` and `cancelBlock`.
   */
  public PedQueuePathSFM_xjal<T> add_queuePathSFM_xjal(PedQueuePath queuePath, ExceededQueueLinePolicy exceededQueuePolicy, double targetReachTolerance, boolean maximumCapacity, int capacity) {
    int idx = this.queuePathSFM_xjal.size();
    PedQueuePathSFM_xjal<T> agent = instantiate_queuePathSFM_xjal_xjal(idx);
    agent.markParametersAreSet();
    agent.queuePath = queuePath;
    agent.exceededQueuePolicy = exceededQueuePolicy;
    agent.targetReachTolerance = targetReachTolerance;
    agent.maximumCapacity = maximumCapacity;
    agent.capacity = capacity;

    this.queuePathSFM_xjal.callCreate(agent, idx);
    agent.start();
    return agent;
  }
  /**
   * Returns false and does nothing else if the agent is not in the list. Otherwise it unlinks the
   * agent from the flowchart and marks it destroyed.
   */
  public boolean remove_queuePathSFM_xjal(PedQueuePathSFM_xjal<T> agent) {
    if (!this.queuePathSFM_xjal._remove(agent)) {
      return false;
    }
    agent.removeFromFlowchart();
    agent.setDestroyed();
    return true;
  }
  /**
   * Same steps as the SFM variant, but the PM path output goes to `selectOutput`.
   */
  public PedQueuePathPM_xjal<T> add_queuePathPM_xjal() {
    int idx = this.queuePathPM_xjal.size();
    PedQueuePathPM_xjal<T> agent = instantiate_queuePathPM_xjal_xjal(idx);
    this.queuePathPM_xjal.callSetupParameters(agent, idx);
    this.queuePathPM_xjal.callCreate(agent, idx);
    agent.start();
    return agent;
  }
  /**
   * PM paths take no exceeded-queue policy. Otherwise this matches the SFM overload, and
   * `callCreate` wires the agent to `inQPPM` and `selectOutput`.
   */
  public PedQueuePathPM_xjal<T> add_queuePathPM_xjal(PedSerpentinePath queuePath, double targetReachTolerance, boolean maximumCapacity, int capacity) {
    int idx = this.queuePathPM_xjal.size();
    PedQueuePathPM_xjal<T> agent = instantiate_queuePathPM_xjal_xjal(idx);
    agent.markParametersAreSet();
    agent.queuePath = queuePath;
    agent.targetReachTolerance = targetReachTolerance;
    agent.maximumCapacity = maximumCapacity;
    agent.capacity = capacity;
    this.queuePathPM_xjal.callCreate(agent, idx);
    agent.start();
    return agent;
  }
  public boolean remove_queuePathPM_xjal(PedQueuePathPM_xjal<T> agent) {
    if (!this.queuePathPM_xjal._remove(agent)) {
      return false;
    }
    agent.removeFromFlowchart();
    agent.setDestroyed();
    return true;
  }
  /**
   * The three section labels share one bold font instance.
   */
  @MireMexInternalCodegenAPI protected final static Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

  @MireMexInternalCodegenAPI protected final static Font _FunctionsLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI protected final static Font _VariablesLabel_Font = _ParametersLabel_Font;

  /**
   * Shape ids 2 to 4 belong to the labels, and 5 is the next free id. `_presentation_content`
   * appends these three to the parent's group.
   */
  @MireMexInternalCodegenAPI protected final static int _ParametersLabel = 2;

  @MireMexInternalCodegenAPI protected final static int _FunctionsLabel = 3;

  @MireMexInternalCodegenAPI protected final static int _VariablesLabel = 4;

  @MireMexInternalCodegenAPI protected final static int _SHAPE_NEXT_ID_xjal = 5;

  @MireMexInternalCodegenAPI protected final static int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] {_ParametersLabel, _FunctionsLabel, _VariablesLabel});

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int group) {
    switch (group) {
      case 0: return _presentation_content;
      default: return super.getShapeGroupContent(group);
    }
  }

  protected ShapeText ParametersLabel;

  protected ShapeText FunctionsLabel;

  protected ShapeText VariablesLabel;
  @MireMexInternalCodegenAPI
  private void createLabels() {
    // Each header sits 30 units left of and 40 above its column: parameters are drawn from x 100,
    // variables from x 400, functions from x 700, all starting at y 100. The header for x 100 is
    // therefore at 70, 60.
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0d,60.0d,0.0,0.0,UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0d,60.0d,0.0,0.0,UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0d,60.0d,0.0,0.0,UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
  }

  @MireMexInternalCodegenAPI
  private static void noOpAfterLabels() {
  }

  /**
   * Resolves the three label ids to their shapes. Other ids go to the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int index) {
    switch(index) {
      case _ParametersLabel:
      return ParametersLabel;
      case _FunctionsLabel:
      return FunctionsLabel;
      case _VariablesLabel:
      return VariablesLabel;
      default:
        return super.getPersistentShape(index);
    }
  }
  /**
   * Null input gives null. Any exception while matching also gives null rather than falling
   * through to the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    if (shape == null) {
      return null;
    }
    try {
      String name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
      if (name != null) return name;
      name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
      if (name != null) return name;
      name = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel");
      if (name != null) return name;
    } catch (Exception e) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }
  /**
   * One row per parameter at x 100. Function-valued parameters pass no value and the same flag,
   * 4096. Rows are not in y order: exceededQueuePolicy is at 280 and spaceForOnePed at 300.
   */
  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D g2d, boolean hidden) {
    if (!hidden) drawParameter(panel, g2d, 100,100,10,0, "queueType", queueType, 0);
    if (!hidden) drawParameter(panel, g2d, 100,120,10,0, "queuePathSFM", queuePathSFM, 0);
    if (!hidden) drawParameter(panel, g2d, 100,140,10,0, "queuePathPM", queuePathPM, 0);
    if (!hidden) drawParameter(panel, g2d, 100,160,10,0, "queueArea", queueArea, 0);
    if (!hidden) drawParameter(panel, g2d, 100,180,10,0, "queueX", null, 4096);
    if (!hidden) drawParameter(panel, g2d, 100,200,10,0, "queueY", null, 4096);
    if (!hidden) drawParameter(panel, g2d, 100,230,10,0, "maximumCapacity", maximumCapacity, 0);
    if (!hidden) drawParameter(panel, g2d, 100,250,10,0, "capacity", capacity, 0);
    if (!hidden) drawParameter(panel, g2d, 100,300,10,0, "spaceForOnePed", null, 4096);
    if (!hidden) drawParameter(panel, g2d, 100,280,10,0, "exceededQueuePolicy", exceededQueuePolicy, 0);
    if (!hidden) drawParameter(panel, g2d, 100,330,10,0, "targetReachTolerance", targetReachTolerance, 0);
    if (!hidden) drawParameter(panel, g2d, 100,360,10,0, "onEnter", null, 4096);
    if (!hidden) drawParameter(panel, g2d, 100,380,10,0, "onQueueUp", null, 4096);
    if (!hidden) drawParameter(panel, g2d, 100,400,10,0, "onExit", null, 4096);
    if (!hidden) drawParameter(panel, g2d, 100,420,10,0, "onAtExit", null, 4096);
    if (!hidden) drawParameter(panel, g2d, 100,440,10,0, "onCancel", null, 4096);
  }
  /**
   * Constant rows at x 400. QUEUE_PATH_PM is placed at y 120, between QUEUE_PATH_SFM and
   * QUEUE_AREA.
   */
  @MireMexInternalCodegenAPI
  private void drawVariables(Panel panel, Graphics2D g2d, boolean hidden) {
    if (!hidden) drawPlainVariable(panel, g2d, 400,100,10,0, "QUEUE_PATH_SFM", QUEUE_PATH_SFM, true);
    if (!hidden) drawPlainVariable(panel, g2d, 400,140,10,0, "QUEUE_AREA", QUEUE_AREA, true);
    if (!hidden) drawPlainVariable(panel, g2d, 400,160,10,0, "QUEUE_MANUAL", QUEUE_MANUAL, true);
    if (!hidden) drawPlainVariable(panel, g2d, 400,190,10,0, "EXTEND_QUEUE_TO_THE_FREE_SPACE", EXTEND_QUEUE_TO_THE_FREE_SPACE, true);
    if (!hidden) drawPlainVariable(panel, g2d, 400,210,10,0, "CROWD_ROUND_AT_THE_QUEUE_END", CROWD_ROUND_AT_THE_QUEUE_END, true);
    if (!hidden) drawPlainVariable(panel, g2d, 400,120,10,0, "QUEUE_PATH_PM", QUEUE_PATH_PM, true);
  }
  /**
   * `updateCoordinates` and `readCustomData` are drawn at x -500, apart from the public functions
   * listed at x 700.
   */
  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D g2d, boolean hidden) {
    if (!hidden) drawFunction(panel, g2d, -500,320,10,0, "updateCoordinates");
    if (!hidden) drawFunction(panel, g2d, 700,100,10,0, "cancel");
    if (!hidden) drawFunction(panel, g2d, 700,120,10,0, "cancelAll");
    if (!hidden) drawFunction(panel, g2d, 700,200,10,0, "getPedsInsideQueue");
    if (!hidden) drawFunction(panel, g2d, 700,150,10,0, "getPeds");
    if (!hidden) drawFunction(panel, g2d, 700,170,10,0, "contains");
    if (!hidden) drawFunction(panel, g2d, -500,350,10,0, "readCustomData");
  }
  /**
   * The superclass is always called with disabledTransformation true, whatever the caller passed.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g2d, boolean hidden, boolean disabledTransformation) {
    super.drawModelElements(panel, g2d, hidden, true);
    drawParameters(panel, g2d, hidden);
    drawVariables(panel, g2d, hidden);
    drawFunctions(panel, g2d, hidden);
  }
  /**
   * Hit-tests the drawn parameter rows in order, and the first match opens an inspector.
   * Function-valued rows such as `queueX` are not inspectable. These coordinates must stay in step
   * with `drawParameters`.
   */
  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel panel, double x, double y, boolean hidden) {
    if (!hidden && modelElementContains(x, y, 100.0,100.0)) {
      panel.addInspect(100.0,100.0, this, "queueType");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 100.0,120.0)) {
      panel.addInspect(100.0,120.0, this, "queuePathSFM");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 100.0,140.0)) {
      panel.addInspect(100.0,140.0, this, "queuePathPM");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 100.0,160.0)) {
      panel.addInspect(100.0,160.0, this, "queueArea");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 100.0,230.0)) {
      panel.addInspect(100.0,230.0, this, "maximumCapacity");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 100.0,250.0)) {
      panel.addInspect(100.0,250.0, this, "capacity");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 100.0,280.0)) {
      panel.addInspect(100.0,280.0, this, "exceededQueuePolicy");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 100.0,330.0)) {
      panel.addInspect(100.0,330.0, this, "targetReachTolerance");
      return true;
    }
    return false;
  }
  /**
   * Coordinates must match `drawVariables`. QUEUE_PATH_PM is tested last even though it is drawn
   * at y 120.
   */
  @MireMexInternalCodegenAPI
  private boolean inspectVariables(Panel panel, double x, double y, boolean hidden) {
    if (!hidden && modelElementContains(x, y, 400.0,100.0)) {
      panel.addInspect(400.0,100.0, this, "QUEUE_PATH_SFM");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 400.0,140.0)) {
      panel.addInspect(400.0,140.0, this, "QUEUE_AREA");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 400.0,160.0)) {
      panel.addInspect(400.0,160.0, this, "QUEUE_MANUAL");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 400.0,190.0)) {
      panel.addInspect(400.0,190.0, this, "EXTEND_QUEUE_TO_THE_FREE_SPACE");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 400.0,210.0)) {
      panel.addInspect(400.0,210.0, this, "CROWD_ROUND_AT_THE_QUEUE_END");
      return true;
    }
    if (!hidden && modelElementContains(x, y, 400.0,120.0)) {
      panel.addInspect(400.0,120.0, this, "QUEUE_PATH_PM");
      return true;
    }
    return false;
  }

  /**
   * Parameters are checked before variables, and only then the superclass, again with
   * transformation disabled.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean hidden, boolean disabledTransformation) {
    if (inspectParameters(panel, x, y, hidden)) return true;
    if (inspectVariables(panel, x, y, hidden)) return true;
    return super.onClickModelAt(panel, x, y, button, hidden, true);
  }
  /**
   * Outer ports. In `doCreate`, `in` is mapped to `enterBlock.in`, `out` to `exitBlock.out` and
   * `ccl` to `cancelBlock.out`.
   */
  public Port<Object, Object> in;

  public Port<Object, Object> out;

  public Port<Object, Object> ccl;
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    if (port == this.in) return "in";
    if (port == this.out) return "out";
    if (port == this.ccl) return "ccl";
    return super.getNameOf(port);
  }
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }
  /**
   * Creates the same ten inner blocks as `instantiateBlocks`, in the same order.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    this.enterBlock = this.instantiate_enterBlock_xjal();
    this.exitBlock = this.instantiate_exitBlock_xjal();
    this.cancelBlock = this.instantiate_cancelBlock_xjal();
    this.selectOutputIn = this.instantiate_selectOutputIn_xjal();
    this.inQPSFM = this.instantiate_inQPSFM_xjal();
    this.inQAM = this.instantiate_inQAM_xjal();
    this.waitAM_xjal = this.instantiate_waitAM_xjal_xjal();
    this.inQPPM = this.instantiate_inQPPM_xjal();
    this.goTo_xjal = this.instantiate_goTo_xjal_xjal();
    this.selectOutput = this.instantiate_selectOutput_xjal();
  }
  /**
   * Registering the target on entry is required. `goTo_xjal` and `waitAM_xjal` read it later, and
   * a pedestrian without an entry would fail there.
   */
  protected RestrictedAreaStart<T> instantiate_enterBlock_xjal() {
    return new RestrictedAreaStart<T>(getEngine(), this, null) {
        @Override
        public void onEnter(T ped) {
          enterAgent(ped);
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  /**
   * Only the block's own default capacity is set here. The real value comes from `loadSettings` or
   * the capacity change hooks.
   */
  private void initEnterBlock(RestrictedAreaStart<T> block) {
    this.setEnterBlockDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void finishEnterBlock(RestrictedAreaStart<T> block) {
    this.createEnterBlock(block);
  }
  private static void setEnterBlockDefaults(RestrictedAreaStart<?> block) {
    block.capacity = block._capacity_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void createEnterBlock(RestrictedAreaStart<?> block) {
    block.create();
  }
  /**
   * Pointing back to `enterBlock` is what lets a pedestrian's departure release its capacity slot.
   */
  protected RestrictedAreaEnd<T> instantiate_exitBlock_xjal() {
    return new RestrictedAreaEnd<T>(getEngine(), this, null) {
        @Override
        public RestrictedAreaStart restrictedAreaStart() {
          return getEnterBlock();
        }

        @Override
        public void onEnter(T ped) {
          exitAgent(ped);
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initExitBlock(RestrictedAreaEnd<T> block) {
  }
  @MireMexInternalCodegenAPI
  private void finishExitBlock(RestrictedAreaEnd<T> block) {
    this.createExitBlock(block);
  }
  private static void clearSettings() {
  }
  @MireMexInternalCodegenAPI
  private static void createExitBlock(RestrictedAreaEnd<?> block) {
    block.create();
  }
  /**
   * Returns the same `enterBlock` as the exit block does, so a cancel frees capacity just like a
   * normal exit.
   */
  protected RestrictedAreaEnd<T> instantiate_cancelBlock_xjal() {
    return new RestrictedAreaEnd<T>(getEngine(), this, null) {
        @Override
        public RestrictedAreaStart restrictedAreaStart() {
          return getEnterBlockForExit();
        }

        @Override
        public void onEnter(T ped) {
          cancelAgent(ped);
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initCancelBlock(RestrictedAreaEnd<T> block) {
  }
  @MireMexInternalCodegenAPI
  private void finishCancelBlock(RestrictedAreaEnd<T> block) {
    this.createCancelBlock(block);
  }
  private static void getTopBlock() {
  }
  @MireMexInternalCodegenAPI
  private static void createCancelBlock(RestrictedAreaEnd<?> block) {
    block.create();
  }
  /**
   * The choice is made per pedestrian at routing time from the current `queueType`, through
   * `getQueueInput`.
   */
  protected SelectOutputIn<T> instantiate_selectOutputIn_xjal() {
    return new SelectOutputIn<T>(getEngine(), this, null) {
        @Override
        public SelectOutputOut choice(T ped) {
          return getQueueInput();
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initSelectOutputIn(SelectOutputIn<T> block) {
    this.setSelectOutputInDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void finishSelectOutputIn(SelectOutputIn<T> block) {
    this.createSelectOutputIn(block);
  }
  /**
   * Turns off probabilistic choice, so routing follows `choice` exactly.
   */
  private static void setSelectOutputInDefaults(SelectOutputIn<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void createSelectOutputIn(SelectOutputIn<?> block) {
    block.create();
  }
  protected SelectOutputOut<T> instantiate_inQPSFM_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI private static final long serialVersionUID = 2893566888649181226L;

        @MireMexInternalCodegenAPI
        public final boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initInQPSFM(SelectOutputOut<T> block) {
    this.linkInQPSFM(block);
  }
  @MireMexInternalCodegenAPI
  private void finishInQPSFM(SelectOutputOut<T> block) {
    this.createInQPSFM(block);
  }
  /**
   * Links this output to `selectOutputIn` so that `choice` can return it. The same linking is
   * repeated for `inQAM` and `inQPPM`.
   */
  private void linkInQPSFM(SelectOutputOut<T> block) {
    block.selectOutputIn = this.selectOutputIn;
  }
  @MireMexInternalCodegenAPI
  private static void createInQPSFM(SelectOutputOut<?> block) {
    block.create();
  }
  protected SelectOutputOut<T> instantiate_inQAM_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI private static final long serialVersionUID = 2893566888695307647L;

        @MireMexInternalCodegenAPI
        public final boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initInQAM(SelectOutputOut<T> block) {
    this.linkInQAM(block);
  }
  @MireMexInternalCodegenAPI
  private void finishInQAM(SelectOutputOut<T> block) {
    this.createInQAM(block);
  }
  private void linkInQAM(SelectOutputOut<T> block) {
    block.selectOutputIn = this.selectOutputIn;
  }
  @MireMexInternalCodegenAPI
  private static void createInQAM(SelectOutputOut<?> block) {
    block.create();
  }
  /**
   * AREA and MANUAL branch. The target comes from `agentTargets`, the delay timeout is 0 from
   * `zeroSpace`, entering fires `onQueueUp`, and leaving fires `onAtExit`.
   */
  protected PedWait_xjal<T> instantiate_waitAM_xjal_xjal() {
    return new PedWait_xjal<T>(getEngine(), this, null) {
      @Override
      public PedTarget target(T ped) {
        return getTargetOf(ped);
      }

      @Override
      public double delayTimeout(T ped) {
        return zeroSpace();
      }

      @Override
      public void onEnter(T ped) {
        enqueueAgent(ped);
      }

      @Override
      public void onExit(T ped) {
        exitQueueAgent(ped);
      }

      @Override
      public boolean isLoggingToDB(LoggingType logging) {
        return false;
      }
    };
  }
  private void initWaitAM(PedWait_xjal<T> block) {
    this.setWaitAMDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void finishWaitAM(PedWait_xjal<T> block) {
    this.createWaitAM(block);
  }
  /**
   * Delay type and capacity come from the wait block's own defaults, not from this queue's
   * capacity parameters.
   */
  private static void setWaitAMDefaults(PedWait_xjal<?> block) {
    block.delayType = block._delayType_DefaultValue_xjal();
    block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
    block.capacity = block._capacity_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void createWaitAM(PedWait_xjal<?> block) {
    block.create();
  }
  protected SelectOutputOut<T> instantiate_inQPPM_xjal() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI private static final long serialVersionUID = 2893566888980323706L;

        @MireMexInternalCodegenAPI
        public final boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initInQPPM(SelectOutputOut<T> block) {
    this.linkInQPPM(block);
  }
  @MireMexInternalCodegenAPI
  private void finishInQPPM(SelectOutputOut<T> block) {
    this.createInQPPM(block);
  }
  private void linkInQPPM(SelectOutputOut<T> block) {
    block.selectOutputIn = this.selectOutputIn;
  }
  @MireMexInternalCodegenAPI
  private static void createInQPPM(SelectOutputOut<?> block) {
    block.create();
  }
  /**
   * The target is looked up by pedestrian, so the entry made by `enterBlock` must exist before the
   * pedestrian reaches this block.
   */
  protected PedGoTo_xjal<T> instantiate_goTo_xjal_xjal() {
    return new PedGoTo_xjal<T>(getEngine(), this, null) {
        @Override
        public PedTarget target(T ped) {
          return PedQueue_xjal.this.getAgentTarget(ped);
        }

        @Override
        public void onEnter(T ped) {
          moveAgentIn(ped);
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initGoTo(PedGoTo_xjal<T> block) {
    this.setGoToDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void finishGoTo(PedGoTo_xjal<T> block) {
    this.createGoTo(block);
  }
  /**
   * Path choice, obstacle handling and group paths all keep the walk block's defaults.
   */
  private static void setGoToDefaults(PedGoTo_xjal<?> block) {
    block.pathChoice = block._pathChoice_DefaultValue_xjal();
    block.ignoreObstacles = block._ignoreObstacles_DefaultValue_xjal();
    block.disableGroupPaths = block._disableGroupPaths_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void createGoTo(PedGoTo_xjal<?> block) {
    block.create();
  }
  /**
   * The condition is true for any agent not in `cancelledAgents`, which routes it to `exitBlock`.
   */
  protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
    return new SelectOutput<Agent>(getEngine(), this, null) {
        @Override
        public boolean condition(Agent agent) {
          return isNotCancelled(agent);
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    }
  private void initSelectOutput(SelectOutput<Agent> block) {
    this.setSelectOutputDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void finishSelectOutput(SelectOutput<Agent> block) {
    this.createSelectOutput(block);
  }
  private static void setSelectOutputDefaults(SelectOutput<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void createSelectOutput(SelectOutput<?> block) {
    block.create();
  }
  /**
   * Spacing comes from this queue's `spaceForOnePed`. When a pedestrian leaves the SFM path the
   * queue end moves, so `onExit` re-aims every registered pedestrian's target. The agent is added
   * to the population before it is returned.
   */
  protected PedQueuePathSFM_xjal<T> instantiate_queuePathSFM_xjal_xjal(int index) {
    PedQueuePathSFM_xjal<T> agent = new PedQueuePathSFM_xjal<T>(getEngine(), this, this.queuePathSFM_xjal) {
        @Override
        public double spaceForOnePed(T ped) {
          return measureSpaceOf(ped);
        }

        @Override
        public void onEnter(T ped) {
          queueUpAgent(ped);
        }

        @Override
        public void onExit(T ped) {
          refreshAgentTargets();
        }

        @Override
        public void onAtExit(T ped) {
          atExitAgent(ped);
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    this.queuePathSFM_xjal._add(agent);
    return agent;
  }
  private void initQueuePathSFM(PedQueuePathSFM_xjal<T> block, int index) {
    this.applySFMDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void finishQueuePathSFM(PedQueuePathSFM_xjal<T> block, int index) {
    this.createAndWireSFM(block);
  }
  /**
   * Policy and tolerance come from this queue. Path, maximumCapacity and capacity take the path
   * agent's own defaults, not this queue's capacity settings.
   */
  private void applySFMDefaults(PedQueuePathSFM_xjal<T> block) {
    block.queuePath = block._queuePath_DefaultValue_xjal();
    block.exceededQueuePolicy = this.exceededQueuePolicy;
    block.targetReachTolerance = this.targetReachTolerance;
    block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
    block.capacity = block._capacity_DefaultValue_xjal();
  }
  /**
   * The SFM path's own `out` and `ccl` lead straight to `exitBlock` and `cancelBlock`.
   */
  @MireMexInternalCodegenAPI
  private void createAndWireSFM(PedQueuePathSFM_xjal<T> block) {
    block.create();
    this.inQPSFM.out.connect(block.in);
    this.exitBlock.in.connect(block.out);
    this.cancelBlock.in.connect(block.ccl);
  }
  /**
   * Unlike the SFM agent, this one has no `onExit` override, so stored targets are not refreshed
   * as the PM queue moves.
   */
  protected PedQueuePathPM_xjal<T> instantiate_queuePathPM_xjal_xjal(int index) {
    PedQueuePathPM_xjal<T> agent = new PedQueuePathPM_xjal<T>(getEngine(), this, this.queuePathPM_xjal) {
        @Override
        public double spaceForOnePed(T ped) {
          return measureSpaceFor(ped);
        }

        @Override
        public void onEnter(T ped) {
          queueUpAgentOnPath(ped);
        }

        @Override
        public void onAtExit(T ped) {
          atExitAgentOnPath(ped);
        }

        @Override
        public boolean isLoggingToDB(LoggingType logging) {
          return false;
        }
      };
    this.queuePathPM_xjal._add(agent);
    return agent;
  }
  private void initQueuePathPM(PedQueuePathPM_xjal<T> block, int index) {
    this.applyPMDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void finishQueuePathPM(PedQueuePathPM_xjal<T> block, int index) {
    this.createAndWirePM(block);
  }
  /**
   * No exceeded-queue policy here. Tolerance comes from this queue, and capacity fields from the
   * path agent's defaults.
   */
  private void applyPMDefaults(PedQueuePathPM_xjal<T> block) {
    block.queuePath = block._queuePath_DefaultValue_xjal();
    block.targetReachTolerance = this.targetReachTolerance;
    block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
    block.capacity = block._capacity_DefaultValue_xjal();
  }
  /**
   * Only `out` is connected, to `selectOutput`. Cancellation in PM mode is carried by
   * `cancelledAgents`, not by a cancel port.
   */
  @MireMexInternalCodegenAPI
  private void createAndWirePM(PedQueuePathPM_xjal<T> block) {
    block.create();
    this.inQPPM.out.connect(block.in);
    this.selectOutput.in.connect(block.out);
  }
  @MireMexInternalCodegenAPI
  private static void noOpStatic() {
  }
  /**
   * Builds only labels and ports. The inner blocks are created by `instantiateBaseStructure_xjal`
   * or `instantiateBlocks`.
   */
  public PedQueue_xjal() {
    this.createLabels();
    this.in = new Port<>(this);
    this.out = new Port<>(this);
    this.ccl = new Port<>(this);
  }

  /**
   * Parameters are marked as set and written straight into the fields. No change hooks run and no
   * inner block is touched.
   */
  public PedQueue_xjal(PedConstants.QueueType queueType, QueuePath queuePathSFM, QueueSerpentine queuePathPM, QueueArea queueArea, boolean maximumCapacity, int capacity, PedConstants.ExceededQueueLinePolicy exceededQueuePolicy, double targetReachTolerance) {
    this.createLabels();
    this.in = new Port<>(this);
    this.out = new Port<>(this);
    this.ccl = new Port<>(this);
    this.markParametersAreSet();
    this.queueType = queueType;
    this.queuePathSFM = queuePathSFM;
    this.queuePathPM = queuePathPM;
    this.queueArea = queueArea;
    this.maximumCapacity = maximumCapacity;
    this.capacity = capacity;
    this.exceededQueuePolicy = exceededQueuePolicy;
    this.targetReachTolerance = targetReachTolerance;

  }
  @MireMexInternalCodegenAPI
  private void instantiateInitialPaths() {
    for (int i = this.queuePathSFM_xjal.size(); i < 0; i++) {
      this.instantiate_queuePathSFM_xjal_xjal(i);
    }
    for (int i = this.queuePathPM_xjal.size(); i < 0; i++) {
      this.instantiate_queuePathPM_xjal_xjal(i);
    }
  }
  interface Callback {
    /** Method to be invoked. */
    void invoke();
  }

  /**
   * Holds the target built for one pedestrian when it is admitted. The SFM refresh changes its
   * points in place rather than replacing the entry.
   */
  final class QueueEntry implements Serializable{
    private static final long serialVersionUID = 1L;

    final PedTarget<PedAttractorLocation> target;

    QueueEntry(PedTarget<PedAttractorLocation> target)  {
      this.target = target;
    }
  }

  /**
   * Inner blocks are configured and created before any port is connected. The wiring is `in` to
   * `enterBlock`, then `goTo_xjal`, then `selectOutputIn`, which splits into the three branches.
   * `waitAM_xjal`, `goTo_xjal` and `selectOutput` all end at `exitBlock` or `cancelBlock`. Path
   * agents already listed at this point are wired in the loops below; later ones are wired by
   * `callCreate`.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();

    instantiateInitialPaths();
    updatePedsView();

    this.icon.initialize_xjal(true, true);
    this.instantiateInitialPaths();
    this.initEnterBlock(this.enterBlock);
    this.finishEnterBlock(this.enterBlock);
    this.finishExitBlock(this.exitBlock);
    this.finishCancelBlock(this.cancelBlock);
    this.initSelectOutputIn(this.selectOutputIn);
    this.finishSelectOutputIn(this.selectOutputIn);
    this.initInQPSFM(this.inQPSFM);
    this.finishInQPSFM(this.inQPSFM);
    this.initInQAM(this.inQAM);
    this.finishInQAM(this.inQAM);
    this.initWaitAM(this.waitAM_xjal);
    this.finishWaitAM(this.waitAM_xjal);
    this.initInQPPM(this.inQPPM);
    this.finishInQPPM(this.inQPPM);
    this.initGoTo(this.goTo_xjal);
    this.finishGoTo(this.goTo_xjal);
    this.initSelectOutput(this.selectOutput);
    this.finishSelectOutput(this.selectOutput);
    // `map` exposes an inner port as this block's own port, while `connect` links two inner ports.
    this.in.map(this.enterBlock.in);
    this.enterBlock.out.connect(this.goTo_xjal.in);
    this.out.map(this.exitBlock.out);
    this.ccl.map(this.cancelBlock.out);
    this.inQAM.out.connect(this.waitAM_xjal.in);
    this.goTo_xjal.out.connect(this.selectOutputIn.in);
    this.waitAM_xjal.out.connect(this.exitBlock.in);
    this.waitAM_xjal.ccl.connect(this.cancelBlock.in);
    this.goTo_xjal.ccl.connect(this.cancelBlock.in);

    // True goes to the exit and false to the cancel end, matching `isNotCancelled`.
    this.selectOutput.outT.connect(this.exitBlock.in);
    this.selectOutput.outF.connect(this.cancelBlock.in);

    for(int i = 0, n = this.queuePathSFM_xjal.size(); i < n; i++) {
      this.initQueuePathSFM(this.queuePathSFM_xjal.get(i), i);
      this.finishQueuePathSFM(this.queuePathSFM_xjal.get(i), i);
    }
    for(int i = 0, n = this.queuePathPM_xjal.size(); i < n; i++) {
      this.initQueuePathPM(this.queuePathPM_xjal.get(i), i);
      this.finishQueuePathPM(this.queuePathPM_xjal.get(i), i);
    }
    setupInitialConditions_xjal(PedQueue_xjal.class);
  }

  @MireMexInternalCodegenAPI
  @Override
  @SuppressWarnings("deprecation")
  public void setupExt_xjal(AgentExtension ext) {
    // Only an extension that has both spatial metrics and a space type gets a speed of 10 metres
    // per second.
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics) ext).setSpeed(10, MPS);
    }
  }
  /**
   * Path agents are started first, then the ten inner blocks in creation order.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    for (Agent obj : queuePathSFM_xjal) {
      obj.start();
    }
    for (Agent obj : queuePathPM_xjal) {
      obj.start();
    }
    enterBlock.start();
    exitBlock.start();
    cancelBlock.start();
    selectOutputIn.start();
    inQPSFM.start();
    inQAM.start();
    waitAM_xjal.start();
    inQPPM.start();
    goTo_xjal.start();
    selectOutput.start();
  }

  /**
   * Rebuilds the view over the current `agentTargets`, since the transient field is not restored
   * by default.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    updatePedsView();
  }

  @MireMexInternalCodegenAPI
  private void updatePedsView() {
    pedsView = Collections.unmodifiableSet(agentTargets.keySet());
  }

  /**
   * The target is fixed when the pedestrian is admitted, from the current queue type. The
   * unchecked cast stores it as an attractor-location target whatever feature type
   * `createAgentTarget` produced.
   */
  private void registerAgentEntry(T agent) {
    PedTarget<?> pathTarget = createAgentTarget(agent);
    QueueEntry entry = new QueueEntry((PedTarget<PedAttractorLocation>) pathTarget);
    agentTargets.put(agent, entry);
  }

  /**
   * Clearing the cancel mark as well means a pedestrian that enters again later starts out
   * uncancelled.
   */
  private void removeAgentEntry(T agent){
    agentTargets.remove(agent);
    cancelledAgents.remove(agent);
  }

  /**
   * Path types aim at the current tail with tolerance plus 0.25, so the default 0.25 becomes 0.5.
   * In PM mode the feature is the path's start gate while the point is its tail. In AREA mode a
   * pedestrian already inside the area targets its own position; otherwise it targets a ground
   * location from the area descriptor. MANUAL uses `queueX` and `queueY` on the pedestrian's
   * ground.
   */
  private PedTarget<?> createAgentTarget(T agent) {
    switch (queueType) {
      case PATH_SFM : {
        PedPoint2D tailPoint = queuePathSFM_xjal.get(0).getQueueEnd();
        PedGround_xjal ground = queuePathSFM_xjal.get(0).queuePath.getGround();
        PedAttractorLocation attractor = new PedAttractorLocation(ground, tailPoint);
        return new PedTarget<>(attractor, tailPoint, targetReachTolerance + 0.25);
      }
      case PATH_PM : {
        PedPoint2D tailPoint = queuePathPM_xjal.get(0).getTailPoint();
        PedFlowLocation attractor = queuePathPM_xjal.get(0).queuePath.getStartGate();
        return new PedTarget<>(attractor, tailPoint,targetReachTolerance + 0.25);
      }
      case AREA : {
        PedExtension ext = PedExtensionUtils.getExtension(agent);
        PedGround_xjal ground = this.getSettings().getOrCreateGround(queueArea.getGround());
        PathFeature feature;
        PedAreaDescriptor areaDescriptor = this.getSettings().getAreaDescriptor(queueArea);
        if (areaDescriptor.getAreaLocation().contains(ext.getPositionVector())) {
          PedPoint2D pp = new PedPoint2D(ext.getPositionVector());
          feature = new PedAttractorLocation(ground, pp);
        } else {
          feature = areaDescriptor.createGroundLocation();
        }
        return new PedTarget<>(feature, feature.getPoint(this.getSettings()), targetReachTolerance);
      }
      case MANUAL : {
        PedExtension ext = PedExtensionUtils.getExtension(agent);
        double x = queueX(agent);
        double y = queueY(agent);
        PedAttractorLocation feature = new PedAttractorLocation(ext.getGroundWrapper(), new PedPoint2D(x, y));
        return new PedTarget<>(feature, feature.getPoint(this.getSettings()), targetReachTolerance);
      }
    }
    throw new RuntimeException();
  }
  /**
   * Moves both the feature point and the target point of every registered pedestrian to the
   * current SFM queue end, then asks `goTo_xjal` to switch to the updated target. It reads SFM
   * path 0, so it relies on that agent existing.
   */
  private void updateTargetsOfAgents() {
      PedPoint2D tailPoint = queuePathSFM_xjal.get(0).getQueueEnd();
      for (Map.Entry<T,QueueEntry> e: agentTargets.entrySet()) {
        T agent = e.getKey();
        QueueEntry qe = e.getValue();
        qe.target.getFeature().getPoint().set(tailPoint);
        qe.target.getPoint().set(tailPoint);
        goTo_xjal.changeTarget(agent, qe.target);
      }
    }

  /**
   * Only PM mode delegates, to path 0. Every other type reports true.
   */
  public boolean updateCoordinates(Agent ped, boolean isPathExitPointChanged) {
    boolean returnValue = true;
    if(queueType == QUEUE_PATH_PM) {
      if(!(queuePathPM_xjal.get(0).updateCoordinates(ped, isPathExitPointChanged))) {
        returnValue = false;
      }
    }
    return returnValue;
  }

  final RestrictedAreaStart getEnterBlock() {
    return enterBlock;
  }

  final void refreshAgentTargets() {
    updateTargetsOfAgents();
  }

  /**
   * Full means `enterBlock` is currently blocking new pedestrians.
   */
  final boolean isFull(){
    return enterBlock.isBlocked();
  }

  /**
   * In PM mode the head is the path's `emptyHook`. In AREA mode head and tail are the same area
   * centre, and MANUAL gives null.
   */
  final PedPoint2D getHeadPoint() {
    switch (queueType) {
      case PATH_SFM:
        return queuePathSFM_xjal.get(0).getQueueStart();
      case PATH_PM:
        return queuePathPM_xjal.get(0).emptyHook();
      case AREA:
        return getSettings().getAreaDescriptor(queueArea).getAreaLocation().getCenterPoint();
      default:
        return null;
    }
  }

  /**
   * In SFM mode the tail is the queue end, which is also the point new targets aim at.
   */
  final PedPoint2D getTailPoint() {
    switch (queueType) {
      case PATH_SFM:
        return queuePathSFM_xjal.get(0).getQueueEnd();
      case PATH_PM:
        return queuePathPM_xjal.get(0).getTailPoint();
      case AREA:
        return getSettings().getAreaDescriptor(queueArea).getAreaLocation().getCenterPoint();
      default:
        return null;
    }
  }

  /**
   * The MOVE activity type is set before the user's `onEnter` runs, so the callback already sees
   * the pedestrian as moving.
   */
  final void moveAgentIn(T agent) {
    PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
    onEnter(agent);
  }

  // Agents cancelled while on the PM path are routed to the cancel exit
  final boolean isNotCancelled(Agent agent) {
    // Agents never marked, including those in other queue types, give true.
    return !cancelledAgents.contains(agent);
  }

  final RestrictedAreaStart getEnterBlockForExit() {
    return enterBlock;
  }

  private void queueUpAgent(T agent) {
    PedExtension ext = PedExtensionUtils.getExtension(agent);
    ext.setFlowchartActivityType(FlowchartActivityType.WAIT, this);
    onQueueUp(agent);
  }

  /**
   * The entry is removed before `onExit`, and the cancel mark is dropped with it.
   */
  private void exitAgent(T agent) {
    removeAgentEntry(agent);
    onExit(agent);
  }

  private static double zeroSpace(){
    return 0;
  }

  /**
   * Fails with a NullPointerException if the pedestrian was never registered or has already been
   * removed.
   */
  private PedTarget getTargetOf(T agent) {
    return agentTargets.get(agent).target;
  }
  private void enterAgent(T agent) {
    registerAgentEntry(agent);
  }

  final SelectOutputOut getQueueInput() {
    return selectInputByType();
  }

  private void atExitAgent(T agent) {
    onAtExit(agent);
  }

  /**
   * As with exits, the entry and cancel mark are cleared before `onCancel` runs.
   */
  private void cancelAgent(T agent) {
    removeAgentEntry(agent);
    onCancel(agent);
  }

  /**
   * AREA and MANUAL share one input. A type outside these cases throws.
   */
  private SelectOutputOut selectInputByType() {
    switch (queueType) {
      case PATH_SFM:
        return inQPSFM;
      case PATH_PM:
        return inQPPM;
      case AREA:
      case MANUAL:
        return inQAM;
      default:
        throw new RuntimeException();
    }
  }

  /**
   * Creates the single path agent for the path types from the resolved shape and loads its
   * settings; AREA and MANUAL add none. It then applies capacity to `enterBlock`
   * (Integer.MAX_VALUE when unlimited, else capacity, for example 100) and loads the walk and wait
   * blocks.
   */
  @Override
  final void loadSettings() {
    super.loadSettings();
    switch (queueType) {
      case PATH_SFM: {
        PedQueuePathSFM_xjal<T> path = add_queuePathSFM_xjal(getSettings().getShapeManager().getQueuePath(queuePathSFM),
            exceededQueuePolicy, targetReachTolerance, maximumCapacity, capacity);
        path.loadSettings();
        break;
      }
      case PATH_PM: {
        PedQueuePathPM_xjal<T> path = add_queuePathPM_xjal(getSettings().getShapeManager().getQueuePath(queuePathPM),
            targetReachTolerance, maximumCapacity, capacity);
        path.loadSettings();
        break;
      }
      default:
        break;
    }
    enterBlock.set_capacity(maximumCapacity ? Integer.MAX_VALUE : capacity);
    goTo_xjal.loadSettings();
    waitAM_xjal.loadSettings();
  }

  private double measureSpaceOf(T agent) {
    return spaceForOnePed(agent);
  }

  /**
   * Returns the owner only when it is a queue service, and null otherwise.
   */
  public PedService_queue_xjal get_PedService_queue_xjal() {
    Agent owner = getOwner();
    return owner instanceof PedService_queue_xjal ? (PedService_queue_xjal) owner : null;
  }

  /**
   * Null whenever the owner is not a queue service or that service yields none.
   */
  public PedServices_xjal get_PedServices_xjal() {
    PedService_queue_xjal service = get_PedService_queue_xjal();
    if (service != null) {
      PedServices_xjal result = service.get_PedServices_xjal();
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  public PedGround_xjal get_PedGround_xjal() {
    PedService_queue_xjal service = get_PedService_queue_xjal();
    if (service != null) {
      PedGround_xjal result = service.get_PedGround_xjal();
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  public PedSettings get_PedSettings() {
    PedService_queue_xjal service = get_PedService_queue_xjal();
    if (service != null) {
      PedSettings result = service.get_PedSettings();
      if (result != null) {
        return result;
      }
    }
    return null;
  }
  /**
   * Same lookup as `getTargetOf`. It is used by `goTo_xjal` and needs an existing entry.
   */
  final PedTarget getAgentTarget(T agent) {
    return agentTargets.get(agent).target;
  }

  private double measureSpaceFor(T agent){
    return spaceForOnePed(agent);
  }

  /**
   * Wait-block counterpart of `queueUpAgent`: sets the WAIT activity type, then calls `onQueueUp`.
   */
  private void enqueueAgent(T agent){
    PedExtension ext = PedExtensionUtils.getExtension(agent);
    ext.setFlowchartActivityType(FlowchartActivityType.WAIT, this);
    onQueueUp(agent);
  }

  private void exitQueueAgent(T agent){
    onAtExit(agent);
  }

  private void queueUpAgentOnPath(T agent){
    PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
    onQueueUp(agent);
  }

  private void atExitAgentOnPath(T agent){
    onAtExit(agent);
  }
  /**
   * Starts a new list when the superclass returns null. The inner blocks and both path populations
   * are then added in declaration order.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> result = super.getEmbeddedObjects();
    if(result == null) {
      result = new LinkedList<>();
    }
    result.add(this.enterBlock);
    result.add(this.exitBlock);
    result.add(this.cancelBlock);
    result.add(this.selectOutputIn);
    result.add(this.inQPSFM);
    result.add(this.queuePathSFM_xjal);
    result.add(this.inQAM);
    result.add(this.waitAM_xjal);
    result.add(this.inQPPM);
    result.add(this.queuePathPM_xjal);
    result.add(this.goTo_xjal);
    result.add(this.selectOutput);
    return result;
  }
  @Override
  public AgentList<? extends PedQueue_xjal> getPopulation() {
    return (AgentList<? extends PedQueue_xjal>) super.getPopulation();
  }
  @Override
  public List<? extends PedQueue_xjal> agentsInRange(double range) {
    return (List<? extends PedQueue_xjal>) super.agentsInRange(range);
  }
  /**
   * Unlike the other constructors, this one creates all inner blocks immediately through
   * `instantiateBlocks`.
   */
  public PedQueue_xjal(Engine engine, Agent owner, AgentList<? extends PedQueue_xjal> population) {
    super(engine, owner, population);
    this.createLabels();
    this.in = new Port<>(this);
    this.out = new Port<>(this);
    this.ccl = new Port<>(this);
    this.instantiateBlocks();
  }
  @MireMexInternalCodegenAPI
  private void instantiateBlocks() {
    this.enterBlock = this.instantiate_enterBlock_xjal();
    this.exitBlock = this.instantiate_exitBlock_xjal();
    this.cancelBlock = this.instantiate_cancelBlock_xjal();
    this.selectOutputIn = this.instantiate_selectOutputIn_xjal();
    this.inQPSFM = this.instantiate_inQPSFM_xjal();
    this.inQAM = this.instantiate_inQAM_xjal();
    this.waitAM_xjal = this.instantiate_waitAM_xjal_xjal();
    this.inQPPM = this.instantiate_inQPPM_xjal();
    this.goTo_xjal = this.instantiate_goTo_xjal_xjal();
    this.selectOutput = this.instantiate_selectOutput_xjal();
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType logging) {
    return false;
  }
  /**
   * Ports are released first, then inner blocks and path agents in declaration order, and the
   * superclass last.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    this.in.onDestroy();
    this.out.onDestroy();
    this.ccl.onDestroy();
    this.enterBlock.onDestroy();
    this.exitBlock.onDestroy();
    this.cancelBlock.onDestroy();
    this.selectOutputIn.onDestroy();
    this.inQPSFM.onDestroy();
    for (Agent obj : queuePathSFM_xjal) {
      obj.onDestroy();
    }
    this.inQAM.onDestroy();
    this.waitAM_xjal.onDestroy();
    this.inQPPM.onDestroy();
    for (Agent obj : queuePathPM_xjal) {
      obj.onDestroy();
    }
    this.goTo_xjal.onDestroy();
    this.selectOutput.onDestroy();
    super.onDestroy();
  }
}
