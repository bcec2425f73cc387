/*
 * Picks an entity out of its pallet rack cell by wiring a fixed chain of child blocks: an optional
 * seize of resources, an optional delay, a timed drop from the cell level, an optional attach, an
 * optional move to the aisle, a move to the chosen destination, and an optional release before
 * exit. When the entity enters, createAgentState computes its rack cell, delay, drop time and
 * target coordinates once and stores them in agentStates. The child blocks read these values back
 * through callbacks. Seized resource units follow a separate path to the aisle, and to the cell if
 * needed, before they join the seize. Most of the remaining code supplies parameters, icon shapes
 * and editor inspection.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;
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
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Picks an entity from its pallet rack cell.
 * <p>
 * The entity optionally seizes resources that come to the cell, optionally
 * waits for a delay, is dropped from the cell level and then moves to the
 * destination specified via the <i>Destination type</i> parameter.
 */
public class RackPick<T extends Agent> extends DEBlock {
  /**
   * Chooses how moveToDest picks its target. Each constant wraps a MoveTo destination type, which
   * setMoveToDestDefaults copies into the child at creation and set_destinationType pushes again
   * when it changes.
   */
  public DestinationType destinationType;
  /**
   * When false, needDelay sends entities straight to needDrop and createAgentState never calls
   * delayTime. When true, the delay is computed once on entry and replayed by the delay child.
   */
  public boolean useDelay;
  /**
   * Decides where the entity is put when it leaves the cell: at its level, at the cell base or in
   * the aisle. It drives which coordinates computePositions fills, whether the drop child runs and
   * whether moveToAisle is bypassed.
   */
  public RackDestination movementDestination;
  /**
   * Read live by the conditions of needSeize, needAttach and needRelease. When false, all three
   * route entities around seize, attach and release, and resourceSets is never evaluated.
   */
  public boolean useResources;
  /**
   * Copied into the seize child by setSeizeDefaults and again by applySeizePolicy whenever
   * set_seizePolicy changes it.
   */
  public SeizePolicy seizePolicy;
  /**
   * When true, applyResourceArrival gives the entity the speed of its moving resource unit, and
   * detachAgentState puts back the speed saved on entry. When false, the entity's speed is never
   * touched by this block.
   */
  public boolean moveWithSpeedOfResourceUnit;
  /**
   * Forwarded to the seize child at configuration and on every change through
   * applySuspendResumeEntities.
   */
  public boolean suspendResumeEntities;
  /**
   * Not copied anywhere; the release child asks for it on each release through
   * shouldResourcesGoHome, so a change takes effect at the next release.
   */
  public boolean resourcesGoHome;
  /**
   * Forwarded to the seize child. The seize child always routes its resourceChoiceCondition to
   * this block's hook of the same name, and this flag is what the seize block itself receives.
   */
  public boolean customizeResourceChoice;

  /** Cached list of parameter names. */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Aliases of the DestinationType constants, reachable through the class name. drawModelElements
   * and addInspectPlainVariable show each one in the editor.
   */
  public static final DestinationType
    DEST_NODE = DestinationType.DEST_NODE,
    DEST_RESOURCE = DestinationType.DEST_RESOURCE,
    DEST_XYZ = DestinationType.DEST_XYZ,
    DEST_AGENT = DestinationType.DEST_AGENT,
    DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR,
    DEST_NODE_XYZ = DestinationType.DEST_NODE_XYZ;

  /**
   * Aliases of the task preemption policies. The taskPreemptionPolicy hook returns one of them,
   * PP_NO_PREEMPTION by default.
   */
  public static final TaskPreemptionPolicy
    PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION,
    PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING,
    PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE,
    PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE,
    PP_CONTINUE_WITHOUT_RESOURCE = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE;

  /** Reusable output buffer for rack position queries. */
  private Position position;

  /**
   * Aliases of the rack destinations. isDestinationAisle, isDestinationNotCellLevel,
   * jumpUnitToDestination and computePositions all compare movementDestination against these
   * constants.
   */
  public static final RackDestination
    DEST_CELL_BASE   = RackDestination.DEST_CELL_BASE,
    DEST_AISLE       = RackDestination.DEST_AISLE,
    DEST_CELL_LEVEL  = RackDestination.DEST_CELL_LEVEL;

  /**
   * Aliases of the seize policies; the default value provider returns SEIZE_WHOLE_SET.
   */
  public static final SeizePolicy
    SEIZE_WHOLE_SET = SeizePolicy.SEIZE_WHOLE_SET,
    SEIZE_UNITS_ONE_BY_ONE = SeizePolicy.SEIZE_UNITS_ONE_BY_ONE;

  /**
   * The W prefix keeps these resource preemption aliases apart from the task preemption PP_
   * aliases above, since both enums have a constant named PP_NO_PREEMPTION.
   */
  public static final ResourcePreemptionPolicy
    WPP_NO_PREEMPTION =  ResourcePreemptionPolicy.PP_NO_PREEMPTION,
    WPP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;

  /**
   * Aliases of the wrap-up policies; wrapUpTaskPolicyType returns WRAP_UP_ALWAYS unless it is
   * overridden.
   */
  public static final WrapUpPolicy
    WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS,
    WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS,
    WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;

  /**
   * Per-entity state keyed by entity. createAgentState inserts an entry when the entity enters
   * needSeize, and detachAgentState removes it on exit or when the entity's task is terminated.
   * getAgentState throws for an entity without an entry, so every callback that reads state must
   * run between those two points. Insertion order is kept by the LinkedHashMap.
   */
  private LinkedHashMap<T, AgentState> agentStates = new LinkedHashMap<>();

  /**
   * Static cache filled on the first call to getElementDesciptors and shared by every instance
   * afterwards.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;
  @MireMexInternalCodegenAPI
  private static short codegenFlags = 0;

  /**
   * First child block. The in port is mapped to it, and its onEnter builds the entity's state
   * before any routing happens.
   */
  @MireMexInternalAPI
  public SelectOutput<T> needSeize;
  /**
   * Last movement child. It moves the entity to the configured destination and, on entry, takes
   * the entity out of the rack.
   */
  @MireMexInternalAPI
  public MoveTo<T> moveToDest;
  /**
   * Seizes the resource sets stored in the entity's state. It exits into needDelay, and its onExit
   * is where resource arrival is handled.
   */
  @MireMexInternalAPI
  public Seize<T> seize;
  /**
   * Routes past delay when useDelay is false, and marks every entity passing through as working.
   */
  @MireMexInternalAPI
  public SelectOutput<T> needDelay;
  /**
   * Holds the entity for the delay precomputed on entry and reports start and end through the
   * onDelayStarts and onDelayEnds hooks.
   */
  @MireMexInternalAPI
  public Delay<T> delay;
  /**
   * Routes entities straight to exit when resources are not used, otherwise through release.
   */
  @MireMexInternalAPI
  public SelectOutput<T> needRelease;
  /**
   * Releases everything the seize child took, then passes the entity to exit.
   */
  @MireMexInternalAPI
  public Release<T> release;
  /**
   * Sends entities to attach only when resources are used; otherwise they go directly to
   * needMoveToAisle.
   */
  @MireMexInternalAPI
  public SelectOutput<T> needAttach;
  /**
   * Attaches the units seized by the seize child to the entity before the entity moves to the
   * aisle and destination.
   */
  @MireMexInternalAPI
  public ResourceAttach<T> attach;
  /**
   * Final child; the out port is mapped to its output, and its onEnter runs the exit bookkeeping.
   */
  @MireMexInternalAPI
  public PlainTransfer<T> exit;
  /**
   * Receives resource units from unitStart and moves them, with rotation, to the aisle point of
   * the entity they serve.
   */
  @MireMexInternalAPI
  public MoveTo<T> moveUnitToAisle;
  /**
   * Moves resource units in a straight line from the aisle to the cell base of their served entity
   * when the destination is not the aisle.
   */
  @MireMexInternalAPI
  public MoveTo<T> approach;
  /**
   * Splits the unit path after the aisle move: straight to seize when the destination is the
   * aisle, otherwise through approach.
   */
  @MireMexInternalAPI
  public SelectOutput<T> needApproach;
  /**
   * Start of the resource unit path; its output feeds moveUnitToAisle.
   */
  @MireMexInternalAPI
  public ResourceTaskStart<Agent> unitStart;
  /**
   * Lowers the entity from its level to the cell base in a fixed trip time. It is entered only
   * when the destination is the cell level.
   */
  @MireMexInternalAPI
  public MoveTo<T> drop;
  /**
   * Every entity passes through it. Its onEnter jumps the entity to its starting point, and its
   * condition bypasses drop unless the destination is the cell level.
   */
  @MireMexInternalAPI
  public SelectOutput<T> needDrop;
  /**
   * Sends entities straight to moveToDest when the destination is the aisle, since they already
   * stand there, and through moveToAisle otherwise.
   */
  @MireMexInternalAPI
  public SelectOutput<T> needMoveToAisle;
  /**
   * Moves the entity from the cell base to its aisle point before the final move.
   */
  @MireMexInternalAPI
  public MoveTo<T> moveToAisle;

  /**
   * One Font instance is shared by the size, exit and in text shapes, returned by getShapeFont.
   */
  @MireMexInternalCodegenAPI
  private static Font sizeFont = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI
  private static Font exitFont = sizeFont;
  @MireMexInternalCodegenAPI
  private static Font inFont = sizeFont;

  /**
   * Assigned once in the static initializer below.
   */
  private static Color defaultColor;
  private static Color highlightColor;

  /* Shape IDs, as named in getNameOfShape(). */
  private static int clickSensorShapeId = 1;
  /**
   * These ids match the literal case labels used by every shape method below. Those switches use
   * numbers rather than these fields, so any change here must also be made there.
   */
  private static int sizeShapeId = 2;
  private static int outShapeId = 3;
  private static int inShapeId = 4;
  private static int infoShapeId = 5;
  private static int backgroundShapeId = 6;
  private static int barActiveShapeId = 7;
  private static int infoButtonShapeId = 8;
  private static int infoButtonLineShapeId = 9;
  private static int lineShapeId = 10;
  private static int line1ShapeId = 11;
  private static int line2ShapeId = 12;
  private static int rectangle1ShapeId = 13;
  private static int rectangle2ShapeId = 14;
  private static int polyline3ShapeId = 15;
  private static int polyline4ShapeId = 16;
  private static int mnemonicShapeId = 17;
  private static int decoratorOutShapeId = 18;
  private static int indicatorCouldNotExitShapeId = 19;
  private static int indicatorsShapeId = 20;
  @MireMexInternalCodegenAPI
  private static int spareShapeId = 21;

  /** Empty shape group. */
  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup = new int[0];
  /** Root shape group. */
  private static int groupRootShapeId = 0;
  /** Instance main shape group. */
  @MireMexInternalCodegenAPI
  private static int[] mainShapeGroup = new int[] {1, 5, 6, 7, 8, 9, 17, 20};
  /** Model element's shape group. */
  private static int invalidShapeId = -1;
  /** Instance info shape group. */
  @MireMexInternalCodegenAPI
  private static int[] infoShapeGroup = new int[] {2, 3, 4};
  /** Instance mnemonic shape group. */
  @MireMexInternalCodegenAPI
  private static int[] mnemonicShapeGroup = new int[] {10, 11, 12, 13, 14, 15, 16};
  /** Instance indicators shape group. */
  @MireMexInternalCodegenAPI
  private static int[] indicatorShapeGroup = new int[] {18, 19};

  /**
   * Point offsets for the polyline shapes, built once by the create* factories and returned by
   * getShapePointsDx and getShapePointsDy. Each Dx array pairs with the Dy array of the same shape
   * and length, e.g. five points for the click sensor, matching getShapeNPoints.
   */
  @MireMexInternalCodegenAPI
  private static double[] clickSensorPointsDx = createClickSensorPointsDx();
  @MireMexInternalCodegenAPI
  private static double[] clickSensorPointsDy = createClickSensorPointsDy();
  @MireMexInternalCodegenAPI
  private static double[] infoButtonPointsDx = createInfoButtonPointsDx();
  @MireMexInternalCodegenAPI
  private static double[] infoButtonPointsDy = createInfoButtonPointsDy();
  @MireMexInternalCodegenAPI
  private static double[] polyline3PointsDx = createPolyline3PointsDx();
  @MireMexInternalCodegenAPI
  private static double[] polyline3PointsDy = createPolyline3PointsDy();
  @MireMexInternalCodegenAPI
  private static double[] polyline4PointsDx = createPolyline4PointsDx();
  @MireMexInternalCodegenAPI
  private static double[] polyline4PointsDy = createPolyline4PointsDy();

  /** The input port of the block.*/
  public FlowchartMappedPort in
    = new FlowchartMappedPort(this);
  /** The output port of the block.*/
  public FlowchartMappedPort out
    = new FlowchartMappedPort(this);

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6151730302236414642L;

  static {
    // Both colors are built from the same signed ARGB int with the alpha flag set, so the default
    // and highlight colors are equal.
    defaultColor = new Color(-8740391, true);
    highlightColor = new Color(-8740391, true);
  }

  /**
   * Returns the rack or rack system that holds the entity. createAgentState reports an error when
   * this returns null and then asks the result for the entity's cell, so any use of the block must
   * override this.
   */
  public PalletRackAccess<?> rackSystem(T agent) {
    return null;
  }

  /**
   * Supplies the value setParametersToDefaultValues assigns. The other _..._DefaultValue_xjal
   * methods follow the same pattern for their own parameter.
   */
  @MireMexInternalCodegenAPI
  public DestinationType _destinationType_DefaultValue_xjal() {
    return DEST_NODE;
  }

  /**
   * Returns early on an unchanged value so that onChange fires only on a real change. Otherwise it
   * stores the value, updates the moveToDest child through applyDestinationType, and only then
   * notifies.
   */
  public void set_destinationType(DestinationType destinationType) {
    if (destinationType == this.destinationType) {
      return;
    }
    this.destinationType = destinationType;
    applyDestinationType();
    onChange();
  }

  /**
   * Same update as the setter, but without the onChange notification.
   */
  private void onDestinationTypeChange() {
    applyDestinationType();
  }

  @MireMexInternalCodegenAPI
  private void applyDestinationType() {
    error(Messages.format(Messages.DESTINATION_TYPE_CHANGED, "destinationIsNode"));
    // Unwraps the MoveTo destination type carried by the enum constant, e.g. DEST_NODE_XYZ becomes
    // MoveTo.DEST_NODE_XYZ, and sets it on the live child so that later entities use it.
    MoveTo.DestinationType type = destinationType.moveToDestinationType;
    moveToDest.set_destinationType(type);
  }

  /**
   * Destination hooks. moveToDest reads them through the resolve* wrappers, and the destination
   * type set from destinationType decides which ones it needs. Each defaults to null or 0.0.
   */
  public INode destinationNode(T agent) {
    return null;
  }

  public Attractor destinationAttractor(T agent) {
    return null;
  }

  public ResourcePool destinationResource(T agent) {
    return null;
  }

  public Agent destinationAgent(T agent) {
    return null;
  }

  public double destinationX(T agent) {
    return 0.0;
  }

  public double destinationY(T agent) {
    return 0.0;
  }

  public double destinationZ(T agent) {
    return 0.0;
  }

  @MireMexInternalCodegenAPI
  public boolean _useDelay_DefaultValue_xjal() {
    return false;
  }

  /**
   * No child needs updating, because needDelay's condition and createAgentState read useDelay
   * directly.
   */
  public void set_useDelay(boolean useDelay) {
    if (useDelay == this.useDelay) {
      return;
    }
    this.useDelay = useDelay;
    onChange();
  }

  /**
   * Nothing to reapply for the same reason as in set_useDelay.
   */
  private void onUseDelayChange() {
  }

  @MireMexInternalCodegenAPI
  private static void applyUseDelay() {
  }

  /**
   * Default delay of triangular(0.5, 1.0, 1.5) seconds, drawn with the entity's rack, row,
   * position and level available. createAgentState draws it once per entity, so one entity keeps
   * one sample even if the delay runs later.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double delayTime(T agent, RackSystem rackSystem, PalletRack rack, int row, int position, int level) {
    return triangular(0.5, 1.0, 1.5);
  }

  /**
   * Converts the seconds returned by the hook into the requested units. createAgentState asks for
   * SECOND, so the value reaches AgentState.delay in seconds.
   */
  public final double delayTime(T agent, RackSystem rackSystem, PalletRack rack, int row, int position, int level, TimeUnits units) {
    return SECOND.convertTo(delayTime(agent, rackSystem, rack, row, position, level), units);
  }

  /**
   * Both unit queries report seconds, which is why the final overload converts from SECOND.
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_delayTime() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_delayTime() {
    return SECOND;
  }

  /**
   * Default destination is the cell level, which means the entity is lowered by drop before it
   * leaves.
   */
  @MireMexInternalCodegenAPI
  public RackDestination _movementDestination_DefaultValue_xjal() {
    return DEST_CELL_LEVEL;
  }

  /**
   * No child is updated, because the routing conditions read the field live. Coordinates and drop
   * time, however, are computed at entry, so entities already inside keep the positions computed
   * for the value they entered with.
   */
  public void set_movementDestination(RackDestination movementDestination) {
    if (movementDestination == this.movementDestination) {
      return;
    }
    this.movementDestination = movementDestination;
    onChange();
  }

  private void onMovementDestinationChange() {
  }

  @MireMexInternalCodegenAPI
  private static void applyMovementDestination() {
  }

  /**
   * Seconds of drop per rack level. createAgentState multiplies it by the cell level, so with the
   * default 10 s a level 3 cell gives a 30 s drop and a level 0 cell gives 0 s.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double dropTimePerLevel(T agent) {
    return 10.0;
  }

  /**
   * Seconds-to-units conversion of the hook above; createAgentState calls it with SECOND.
   */
  public final double dropTimePerLevel(T agent, TimeUnits units) {
    return SECOND.convertTo(dropTimePerLevel(agent), units);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_dropTimePerLevel() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_dropTimePerLevel() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public boolean _useResources_DefaultValue_xjal() {
    return false;
  }

  /**
   * Takes effect through the conditions of needSeize, needAttach and needRelease, which read the
   * field for each entity.
   */
  public void set_useResources(boolean useResources) {
    if (useResources == this.useResources) {
      return;
    }
    this.useResources = useResources;
    onChange();
  }

  private void onUseResourcesChange() {
  }

  @MireMexInternalCodegenAPI
  private static void applyUseResources() {
  }

  /**
   * Default is a single empty set. When useResources is on, createAgentState evaluates this once
   * per entity and reports an error if ExtensionKeys.isEmpty judges the result empty.
   */
  public ResourcePool[][] resourceSets(T agent) {
    return new ResourcePool[][]{{}};
  }

  @MireMexInternalCodegenAPI
  public SeizePolicy _seizePolicy_DefaultValue_xjal() {
    return SEIZE_WHOLE_SET;
  }

  /**
   * Unlike the plain flags, this value lives in the seize child, so it is pushed there before the
   * change is announced.
   */
  public void set_seizePolicy(SeizePolicy seizePolicy) {
    if (seizePolicy == this.seizePolicy) {
      return;
    }
    this.seizePolicy = seizePolicy;
    applySeizePolicy();
    onChange();
  }

  private void onSeizePolicyChange() {
    applySeizePolicy();
  }

  @MireMexInternalCodegenAPI
  private void applySeizePolicy() {
    seize.set_seizePolicy(seizePolicy);
  }

  @MireMexInternalCodegenAPI
  public boolean _moveWithSpeedOfResourceUnit_DefaultValue_xjal() {
    return false;
  }

  /**
   * Read in applyResourceArrival and detachAgentState for each entity, so no child needs updating.
   */
  public void set_moveWithSpeedOfResourceUnit(boolean moveWithSpeedOfResourceUnit) {
    if (moveWithSpeedOfResourceUnit == this.moveWithSpeedOfResourceUnit) {
      return;
    }
    this.moveWithSpeedOfResourceUnit = moveWithSpeedOfResourceUnit;
    onChange();
  }

  private void onMoveWithSpeedOfResourceUnitChange() {
  }

  @MireMexInternalCodegenAPI
  private static void applyMoveWithSpeedOfResourceUnit() {
  }

  /**
   * Pool whose unit speed the entity takes on after the seize. The default null makes
   * applyResourceArrival skip the speed change even when moveWithSpeedOfResourceUnit is on.
   */
  public ResourcePool movingResource(T agent) {
    return null;
  }

  /**
   * Task priority the seize child asks for through resolvePriority; the default 0.0 ranks all
   * entities the same.
   */
  public double priority(T agent) {
    return 0.0;
  }

  /**
   * Asked by the seize child through resolveTaskMayPreempt; the default allows preemption.
   */
  public boolean taskMayPreemptOtherTasks(T agent) {
    return true;
  }

  /**
   * Returned to the seize child through resolveTaskPreemptionPolicy; the default is no preemption.
   */
  public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
    return PP_NO_PREEMPTION;
  }

  /**
   * Block the seize child sends a terminated task's entity to; null by default.
   */
  public Enter terminatedTasksEnter(T agent, Agent unit) {
    return null;
  }

  @MireMexInternalCodegenAPI
  public boolean _suspendResumeEntities_DefaultValue_xjal() {
    return true;
  }

  /**
   * Pushed into the seize child before the change is announced, like seizePolicy.
   */
  public void set_suspendResumeEntities(boolean suspendResumeEntities) {
    if (suspendResumeEntities == this.suspendResumeEntities) {
      return;
    }
    this.suspendResumeEntities = suspendResumeEntities;
    applySuspendResumeEntities();
    onChange();
  }

  private void onSuspendResumeEntitiesChange() {
    applySuspendResumeEntities();
  }

  @MireMexInternalCodegenAPI
  private void applySuspendResumeEntities() {
    seize.set_suspendResumeEntities(suspendResumeEntities);
  }

  @MireMexInternalCodegenAPI
  public boolean _resourcesGoHome_DefaultValue_xjal() {
    return true;
  }

  /**
   * The release child asks through shouldResourcesGoHome on each release, so storing the field is
   * enough.
   */
  public void set_resourcesGoHome(boolean resourcesGoHome) {
    if (resourcesGoHome == this.resourcesGoHome) {
      return;
    }
    this.resourcesGoHome = resourcesGoHome;
    onChange();
  }

  private void onResourcesGoHomeChange() {
  }

  @MireMexInternalCodegenAPI
  private static void applyResourcesGoHome() {
  }

  /**
   * Wrap-up hooks asked by the release child for each released unit through the resolveWrapUp*
   * wrappers.
   */
  public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent unit) {
    return WRAP_UP_ALWAYS;
  }

  public double wrapUpTaskPriority(T agent, Agent unit) {
    return 0.0;
  }

  public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent unit) {
    return WPP_NO_PREEMPTION;
  }

  @MireMexInternalCodegenAPI
  public boolean _customizeResourceChoice_DefaultValue_xjal() {
    return false;
  }

  /**
   * Pushed into the seize child before notifying, as with the other seize settings.
   */
  public void set_customizeResourceChoice(boolean customizeResourceChoice) {
    if (customizeResourceChoice == this.customizeResourceChoice) {
      return;
    }
    this.customizeResourceChoice = customizeResourceChoice;
    applyCustomizeResourceChoice();
    onChange();
  }

  private void onCustomizeResourceChoiceChange() {
    applyCustomizeResourceChoice();
  }

  @MireMexInternalCodegenAPI
  private void applyCustomizeResourceChoice() {
    seize.set_customizeResourceChoice(customizeResourceChoice);
  }

  /**
   * Called by the seize child for each candidate unit through resolveResourceChoice; the default
   * accepts every unit.
   */
  public boolean resourceChoiceCondition(T agent, Agent unit, ResourcePool resourcePool) {
    return true;
  }

  /**
   * Runs in enterAgent before createAgentState, so the entity has no AgentState yet while this
   * hook runs.
   */
  public void onEnter(T agent) {
  }

  /**
   * Called from applyResourceArrival when the entity leaves the seize child, after any speed
   * change, with the rack context from its state.
   */
  public void onResourcesArrived(T agent, RackSystem rackSystem, PalletRack rack, int row, int position, int level) {
  }

  /**
   * Receives the delay in seconds and the rack context the delay was drawn with.
   */
  public void onDelayStarts(T agent, double delayTime, RackSystem rackSystem, PalletRack rack, int row, int position, int level) {
  }

  public void onDelayEnds(T agent) {
  }

  /**
   * Runs after detachAgentState, so the entity's state is already gone and its speed restored.
   */
  public void onExit(T agent) {
  }

  /**
   * Called after the entity's state is removed and its speed restored.
   */
  public void onTaskTerminated(T agent, Agent unit) {
  }

  public void onTaskSuspended(T agent, Agent unit) {
  }

  public void onTaskResumed(T agent, Agent unit) {
  }

  /**
   * Fields are assigned directly, without the setters, so no child is updated and onChange does
   * not fire. The children pick up these values later in the configure steps of doCreate.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    destinationType = _destinationType_DefaultValue_xjal();
    useDelay = _useDelay_DefaultValue_xjal();
    movementDestination = _movementDestination_DefaultValue_xjal();
    useResources = _useResources_DefaultValue_xjal();
    seizePolicy = _seizePolicy_DefaultValue_xjal();
    moveWithSpeedOfResourceUnit = _moveWithSpeedOfResourceUnit_DefaultValue_xjal();
    suspendResumeEntities = _suspendResumeEntities_DefaultValue_xjal();
    resourcesGoHome = _resourcesGoHome_DefaultValue_xjal();
    customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String name, Object value, boolean callOnChange) {
    // Each known name either goes through its setter, which may update a child and fire onChange,
    // or is stored directly. The value is cast to the parameter's type, so a value of another type
    // fails with a ClassCastException.
    switch (name) {
      case "destinationType":
        if (callOnChange) {
          set_destinationType((DestinationType) value);
        } else {
          destinationType = (DestinationType) value;
        }
        return true;
      case "suspendResumeEntities":
        if (callOnChange) {
          set_suspendResumeEntities((Boolean) value);
        } else {
          suspendResumeEntities = (Boolean) value;
        }
        return true;
      case "useResources":
        if (callOnChange) {
          set_useResources((Boolean) value);
        } else {
          useResources = (Boolean) value;
        }
        return true;
      case "useDelay":
        if (callOnChange) {
          set_useDelay((Boolean) value);
        } else {
          useDelay = (Boolean) value;
        }
        return true;
      case "seizePolicy":
        if (callOnChange) {
          set_seizePolicy((SeizePolicy) value);
        } else {
          seizePolicy = (SeizePolicy) value;
        }
        return true;
      case "resourcesGoHome":
        if (callOnChange) {
          set_resourcesGoHome((Boolean) value);
        } else {
          resourcesGoHome = (Boolean) value;
        }
        return true;
      case "moveWithSpeedOfResourceUnit":
        if (callOnChange) {
          set_moveWithSpeedOfResourceUnit((Boolean) value);
        } else {
          moveWithSpeedOfResourceUnit = (Boolean) value;
        }
        return true;
      case "customizeResourceChoice":
        if (callOnChange) {
          set_customizeResourceChoice((Boolean) value);
        } else {
          customizeResourceChoice = (Boolean) value;
        }
        return true;
      case "movementDestination":
        if (callOnChange) {
          set_movementDestination((RackDestination) value);
        } else {
          movementDestination = (RackDestination) value;
        }
        return true;
      default:
        break;
    }
    // Names this block does not own are handled by the superclass.
    return super.setParameter(name, value, callOnChange);
  }

  @Override
  public <V> V getParameter(String name) {
    // Boolean parameters are boxed before being cast to the caller's expected type V.
    switch (name) {
      case "destinationType":
        return (V) destinationType;
      case "suspendResumeEntities":
        return (V) Boolean.valueOf(suspendResumeEntities);
      case "useResources":
        return (V) Boolean.valueOf(useResources);
      case "useDelay":
        return (V) Boolean.valueOf(useDelay);
      case "seizePolicy":
        return (V) seizePolicy;
      case "resourcesGoHome":
        return (V) Boolean.valueOf(resourcesGoHome);
      case "moveWithSpeedOfResourceUnit":
        return (V) Boolean.valueOf(moveWithSpeedOfResourceUnit);
      case "customizeResourceChoice":
        return (V) Boolean.valueOf(customizeResourceChoice);
      case "movementDestination":
        return (V) movementDestination;
      default:
        break;
    }
    return (V) super.getParameter(name);
  }

  @Override
  public String[] getParameterNames() {
    // The names are built once and stored in a static field shared by all instances. The list is
    // the superclass's names followed by this block's nine parameters, in declaration order.
    String[] names = parameterNames;
    if (names == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("destinationType");
      list.add("useDelay");
      list.add("movementDestination");
      list.add("useResources");
      list.add("seizePolicy");
      list.add("moveWithSpeedOfResourceUnit");
      list.add("suspendResumeEntities");
      list.add("resourcesGoHome");
      list.add("customizeResourceChoice");
      parameterNames = names = list.toArray(new String[list.size()]);
    }
    return names;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Lazily built on first use and then shared by all instances through the static field.
    if (elementDescriptors == null) {
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), RackPick.class);
    }
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent agent) {
    // Compares the given agent by identity against each child block and returns the field name of
    // the match; other agents are named by the superclass.
    if (agent == needSeize) {
      return "needSeize";
    }
    if (agent == moveToDest) {
      return "moveToDest";
    }
    if (agent == seize) {
      return "seize";
    }
    if (agent == needDelay) {
      return "needDelay";
    }
    if (agent == delay) {
      return "delay";
    }
    if (agent == needRelease) {
      return "needRelease";
    }
    if (agent == release) {
      return "release";
    }
    if (agent == needAttach) {
      return "needAttach";
    }
    if (agent == attach) {
      return "attach";
    }
    if (agent == exit) {
      return "exit";
    }
    if (agent == moveUnitToAisle) {
      return "moveUnitToAisle";
    }
    if (agent == approach) {
      return "approach";
    }
    if (agent == needApproach) {
      return "needApproach";
    }
    if (agent == unitStart) {
      return "unitStart";
    }
    if (agent == drop) {
      return "drop";
    }
    if (agent == needDrop) {
      return "needDrop";
    }
    if (agent == needMoveToAisle) {
      return "needMoveToAisle";
    }
    if (agent == moveToAisle) {
      return "moveToAisle";
    }
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  /**
   * Every entity enters here first. onEnter builds its state, then the condition sends it to
   * needDelay when resources are off (true) or to seize (false).
   */
  private SelectOutput<T> instantiateNeedSeize() {
    return new SelectOutput<T>(getEngine(), this, null) {
      @Override
      public boolean condition(T agent) {
        return RackPick.this.isResourcesDisabled();
      }

      @Override
      public void onEnter(T agent) {
        RackPick.this.enterAgent(agent);
      }
    };
  }
  /**
   * Each child follows the same two steps, configure* to set parameters and create* to call
   * block.create(); doCreate runs them in that order for every child.
   */
  private void configureNeedSeize(SelectOutput<T> block) {
    setNeedSeizeDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createNeedSeize(SelectOutput<T> block) {
    buildNeedSeize(block);
  }
  private static void setNeedSeizeDefaults(SelectOutput<?> block) {
    // Makes the child choose its output from the boolean condition, not from a probability.
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void buildNeedSeize(SelectOutput<?> block) {
    block.create();
  }

  /**
   * The destination hooks are forwarded to this block's overridable hooks. On entry the entity is
   * removed from the rack, so its cell stays occupied through seize, delay, drop, attach and the
   * aisle move.
   */
  private MoveTo<T> instantiateMoveToDest() {
    return new MoveTo<T>(getEngine(), this, null) {
      @Override
      public INode destinationNode(T agent) {
        return RackPick.this.resolveDestinationNode(agent);
      }

      @Override
      public Attractor destinationAttractor(T agent) {
        return RackPick.this.resolveDestinationAttractor(agent);
      }

      @Override
      public ResourcePool destinationResource(T agent) {
        return RackPick.this.resolveDestinationResource(agent);
      }

      @Override
      public Agent destinationAgent(T agent) {
        return RackPick.this.resolveDestinationAgent(agent);
      }

      @Override
      public double destinationX(T agent) {
        return RackPick.this.resolveDestinationX(agent);
      }

      @Override
      public double destinationY(T agent) {
        return RackPick.this.resolveDestinationY(agent);
      }

      @Override
      public double destinationZ(T agent) {
        return RackPick.this.resolveDestinationZ(agent);
      }

      @Override
      public void onEnter(T agent) {
        RackPick.this.removeFromRackSystem(agent);
      }
    };
  }
  private void configureMoveToDest(MoveTo<T> block) {
    setMoveToDestDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createMoveToDest(MoveTo<T> block) {
    buildMoveToDest(block);
  }
  /**
   * Not static because it reads destinationType; the other settings take the MoveTo defaults.
   */
  private void setMoveToDestDefaults(MoveTo<T> block) {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = destinationType.moveToDestinationType;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = block._straightMovement_DefaultValue_xjal();
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void buildMoveToDest(MoveTo<?> block) {
    block.create();
  }

  /**
   * Resource sets come from the entity's state, drawn once at entry, rather than from a new call
   * to resourceSets. Canceled units are sent to this block's release child, and leaving the seize
   * triggers resource arrival handling.
   */
  private Seize<T> instantiateSeize() {
    return new Seize<T>(getEngine(), this, null) {
      @Override
      public ResourcePool[][] resourceSets(T agent) {
        return RackPick.this.getResourceSets(agent);
      }

      @Override
      public double priority(T agent) {
        return RackPick.this.resolvePriority(agent);
      }

      @Override
      public boolean taskMayPreemptOtherTasks(T agent) {
        return RackPick.this.resolveTaskMayPreempt(agent);
      }

      @Override
      public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
        return RackPick.this.resolveTaskPreemptionPolicy(agent);
      }

      @Override
      public Enter terminatedTasksEnter(T agent, Agent unit) {
        return RackPick.this.resolveTerminatedTasksEnter(agent, unit);
      }

      @Override
      public boolean resourceChoiceCondition(T agent, Agent unit, ResourcePool pool) {
        return RackPick.this.resolveResourceChoice(agent, unit, pool);
      }

      @Override
      public Release canceledUnitsRelease(T agent, Agent unit) {
        return RackPick.this.getRelease();
      }

      // Runs when the entity leaves with its resources, just before it reaches needDelay.
      @Override
      public void onExit(T agent) {
        RackPick.this.handleResourcesArrived(agent);
      }

      // Removes the entity's state before the user hook runs, so later unit callbacks for that
      // entity find no state.
      @Override
      public void onTaskTerminated(T agent, Agent unit) {
        RackPick.this.handleTaskTerminated(agent, unit);
      }

      @Override
      public void onTaskSuspended(T agent, Agent unit) {
        RackPick.this.handleTaskSuspended(agent, unit);
      }

      @Override
      public void onTaskResumed(T agent, Agent unit) {
        RackPick.this.handleTaskResumed(agent, unit);
      }
    };
  }
  private void configureSeize(Seize<T> block) {
    setSeizeDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createSeize(Seize<T> block) {
    buildSeize(block);
  }
  /**
   * Seize policy, suspend/resume and resource choice come from this block's fields; the capacity
   * is left unbounded; canceled units go to release for wrap-up; the rest use the child's
   * defaults.
   */
  private void setSeizeDefaults(Seize<T> block) {
    block.seizeFromOnePool = block._seizeFromOnePool_DefaultValue_xjal();
    block.seizePolicy = seizePolicy;
    block.capacity = block._capacity_DefaultValue_xjal();
    block.maximumCapacity = true;
    block.destinationType = block._destinationType_DefaultValue_xjal();
    block.entityLocationQueue = block._entityLocationQueue_DefaultValue_xjal();
    block.terminatedTaskProcessing = block._terminatedTaskProcessing_DefaultValue_xjal();
    block.suspendResumeEntities = suspendResumeEntities;
    block.customizeResourceChoice = customizeResourceChoice;
    block.taskStartBlocksAreConnected = block._taskStartBlocksAreConnected_DefaultValue_xjal();
    block.taskStartBlocks = block._taskStartBlocks_DefaultValue_xjal();
    block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
    block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
    block.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
    block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
    block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void buildSeize(Seize<?> block) {
    block.create();
  }

  /**
   * Condition true (no delay) sends the entity to needDrop, false sends it to delay. onEnter marks
   * each entity as working whether or not it is delayed.
   */
  private SelectOutput<T> instantiateNeedDelay() {
    return new SelectOutput<T>(getEngine(), this, null) {
      @Override
      public boolean condition(T agent) {
        return RackPick.this.isDelayNotUsed();
      }

      @Override
      public void onEnter(T agent) {
        RackPick.this.setWorkActivity(agent);
      }
    };
  }
  private void configureNeedDelay(SelectOutput<T> block) {
    setNeedDelayDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createNeedDelay(SelectOutput<T> block) {
    buildNeedDelay(block);
  }
  private static void setNeedDelayDefaults(SelectOutput<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void buildNeedDelay(SelectOutput<?> block) {
    block.create();
  }

  /**
   * The delay length is the value stored in the entity's state at entry, so delayTime is not drawn
   * again here.
   */
  private Delay<T> instantiateDelay() {
    return new Delay<T>(getEngine(), this, null) {
      @Override
      public double delayTime(T agent) {
        return RackPick.this.getDelayTime(agent);
      }

      @Override
      public void onEnter(T agent, double delayTime) {
        RackPick.this.startDelayForAgent(agent, delayTime);
      }

      @Override
      public void onExit(T agent) {
        RackPick.this.endDelayForAgent(agent);
      }
    };
  }
  private void configureDelay(Delay<T> block) {
    setDelayDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createDelay(Delay<T> block) {
    buildDelay(block);
  }
  /**
   * Push protocol and unbounded capacity; the other settings use the child's defaults.
   */
  private static void setDelayDefaults(Delay<?> block) {
    block.type = block._type_DefaultValue_xjal();
    block.capacity = block._capacity_DefaultValue_xjal();
    block.maximumCapacity = true;
    block.entityLocation = block._entityLocation_DefaultValue_xjal();
    block.pushProtocol = true;
    block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
    block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void buildDelay(Delay<?> block) {
    block.create();
  }

  /**
   * Condition true (no resources) goes to exit; false goes to release.
   */
  private SelectOutput<T> instantiateNeedRelease() {
    return new SelectOutput<T>(getEngine(), this, null) {
      @Override
      public boolean condition(T agent) {
        return RackPick.this.isResourcesUnused();
      }
    };
  }
  private void configureNeedRelease(SelectOutput<T> block) {
    setNeedReleaseDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createNeedRelease(SelectOutput<T> block) {
    buildNeedRelease(block);
  }
  private static void setNeedReleaseDefaults(SelectOutput<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void buildNeedRelease(SelectOutput<?> block) {
    block.create();
  }

  /**
   * Whether moving units return home and how their wrap-up is scheduled are read from this block's
   * flag and hooks on each release.
   */
  private Release<T> instantiateRelease() {
    return new Release<T>(getEngine(), this, null) {
      @Override
      public boolean movingGoHome(T agent, Agent unit) {
        return RackPick.this.shouldResourcesGoHome();
      }

      @Override
      public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent unit) {
        return RackPick.this.resolveWrapUpPolicy(agent, unit);
      }

      @Override
      public double wrapUpTaskPriority(T agent, Agent unit) {
        return RackPick.this.resolveWrapUpPriority(agent, unit);
      }

      @Override
      public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent unit) {
        return RackPick.this.resolveWrapUpPreemptionPolicy(agent, unit);
      }
    };
  }
  private void configureRelease(Release<T> block) {
    setReleaseDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createRelease(Release<T> block) {
    buildRelease(block);
  }
  /**
   * Releases all units seized by this block's seize child. The seize field already exists here
   * because instantiateChildren creates every child before doCreate configures them.
   */
  private void setReleaseDefaults(Release<T> block) {
    block.releaseMode = Release.ALL_FROM_SEIZES;
    block.seizeBlocks = new Seize[] {seize};
  }
  @MireMexInternalCodegenAPI
  private static void buildRelease(Release<?> block) {
    block.create();
  }

  /**
   * Condition true (no resources) skips attach and goes to needMoveToAisle.
   */
  private SelectOutput<T> instantiateNeedAttach() {
    return new SelectOutput<T>(getEngine(), this, null) {
      @Override
      public boolean condition(T agent) {
        return RackPick.this.isResourcesNotUsed();
      }
    };
  }
  private void configureNeedAttach(SelectOutput<T> block) {
    setNeedAttachDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createNeedAttach(SelectOutput<T> block) {
    buildNeedAttach(block);
  }
  private static void setNeedAttachDefaults(SelectOutput<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void buildNeedAttach(SelectOutput<?> block) {
    block.create();
  }

  /**
   * Database logging is switched off for this child.
   */
  private ResourceAttach<T> instantiateAttach() {
    return new ResourceAttach<T>(getEngine(), this, null) {

      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6151730302237509542L;

      @Override
      @MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
    };
  }
  private void configureAttach(ResourceAttach<T> block) {
    setAttachDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createAttach(ResourceAttach<T> block) {
    buildAttach(block);
  }
  /**
   * Attaches every unit the seize child took, so the units travel with the entity through
   * moveToAisle and moveToDest.
   */
  private void setAttachDefaults(ResourceAttach<T> block) {
    block.attachMode = ResourceAttach.ALL_FROM_SEIZES;
    block.seizeBlocks = new Seize[] {seize};
  }
  @MireMexInternalCodegenAPI
  private static void buildAttach(ResourceAttach<?> block) {
    block.create();
  }

  /**
   * Entered by every entity leaving the block, either from needRelease or from release.
   */
  private PlainTransfer<T> instantiateExit() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @Override
      public void onEnter(T agent) {
        RackPick.this.exitAgent(agent);
      }
    };
  }
  /**
   * Nothing is configured for exit, and doCreate calls only createExit for it.
   */
  private void configureExit(PlainTransfer<T> block) {
  }
  @MireMexInternalCodegenAPI
  private void createExit(PlainTransfer<T> block) {
    buildExit(block);
  }
  private static void setExitDefaults() {
  }
  @MireMexInternalCodegenAPI
  private static void buildExit(PlainTransfer<?> block) {
    block.create();
  }

  /**
   * The agents entering this child are resource units, even though the parameter is typed T. Each
   * destination getter follows the unit to its served entity and returns that entity's aisle point
   * and rotation.
   */
  private MoveTo<T> instantiateMoveUnitToAisle() {
    return new MoveTo<T>(getEngine(), this, null) {
      @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
      @Override @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {return this;}
      @Override
      public double destinationX(T agent) {
        return RackPick.this.getUnitAisleX(agent);
      }

      @Override
      public double destinationY(T agent) {
        return RackPick.this.getUnitAisleY(agent);
      }

      @Override
      public double destinationZ(T agent) {
        return RackPick.this.getUnitAisleZ(agent);
      }

      @Override
      public double destinationRotation(T agent) {
        return RackPick.this.getUnitAisleRotation(agent);
      }
    };
  }
  private void configureMoveUnitToAisle(MoveTo<T> block) {
    setMoveUnitToAisleDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createMoveUnitToAisle(MoveTo<T> block) {
    buildMoveUnitToAisle(block);
  }
  /**
   * Target given as coordinates, with rotation used so that each unit takes on the aisle rotation
   * stored for its entity.
   */
  private static void setMoveUnitToAisleDefaults(MoveTo<?> block) {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = block._straightMovement_DefaultValue_xjal();
    block.destinationUseRotation = true;
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void buildMoveUnitToAisle(MoveTo<?> block) {
    block.create();
  }

  /**
   * Moves a unit to the cell base of its served entity, which computePositions fills for the cell
   * level and cell base destinations.
   */
  private MoveTo<T> instantiateApproach() {
    return new MoveTo<T>(getEngine(), this, null) {
      @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
      @Override @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {return this;}
      @Override
      public double destinationX(T agent) {
        return RackPick.this.getUnitCellX(agent);
      }

      @Override
      public double destinationY(T agent) {
        return RackPick.this.getUnitCellY(agent);
      }

      @Override
      public double destinationZ(T agent) {
        return RackPick.this.getUnitCellZ(agent);
      }
    };
  }
  private void configureApproach(MoveTo<T> block) {
    setApproachDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createApproach(MoveTo<T> block) {
    buildApproach(block);
  }
  /**
   * Straight-line movement from the aisle point into the cell.
   */
  private static void setApproachDefaults(MoveTo<?> block) {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = true;
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void buildApproach(MoveTo<?> block) {
    block.create();
  }

  /**
   * Condition true (aisle destination) passes units straight to seize.preparedUnits; false sends
   * them through approach to the cell first.
   */
  private SelectOutput<T> instantiateNeedApproach() {
    return new SelectOutput<T>(getEngine(), this, null) {
      @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
      @Override @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {return this;}
      @Override
      public boolean condition(T agent) {
        return RackPick.this.isDestinationAisle();
      }
    };
  }
  private void configureNeedApproach(SelectOutput<T> block) {
    setNeedApproachDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createNeedApproach(SelectOutput<T> block) {
    buildNeedApproach(block);
  }
  private static void setNeedApproachDefaults(SelectOutput<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void buildNeedApproach(SelectOutput<?> block) {
    block.create();
  }

  /**
   * Start of the unit path. Units leave through its output into moveUnitToAisle.
   */
  private ResourceTaskStart<Agent> instantiateUnitStart() {
    return new ResourceTaskStart<Agent>(getEngine(), this, null) {

      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6151730301967782561L;

      /**
       * @return this flowchart block.
       */
      @MireMexInternalAPI
      public final FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
      }

      /**
       * @param entity the entity.
       * @return this flowchart block.
       */
      @Override
      @MireMexInternalAPI
      public final FlowchartBlock getFlowchartBlockRepresentative(Agent entity) {
        return this;
      }
    };
  }
  private void configureUnitStart(ResourceTaskStart<Agent> block) {
    setUnitStartDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createUnitStart(ResourceTaskStart<Agent> block) {
    buildUnitStart(block);
  }
  private static void setUnitStartDefaults(ResourceTaskStart<Agent> block) {
    block.defaultUnitsStart = block._defaultUnitsStart_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void buildUnitStart(ResourceTaskStart<Agent> block) {
    block.create();
  }

  /**
   * The entity moves from its level down to the cell base, and the trip takes the stored drop time
   * instead of depending on speed.
   */
  private MoveTo<T> instantiateDrop() {
    return new MoveTo<T>(getEngine(), this, null) {
      @Override
      public double destinationX(T agent) {
        return RackPick.this.getCellX(agent);
      }

      @Override
      public double destinationY(T agent) {
        return RackPick.this.getCellY(agent);
      }

      @Override
      public double destinationZ(T agent) {
        return RackPick.this.getCellZ(agent);
      }

      // Trip-time movement, so getDropTime sets the duration, e.g. 30 s for a level 3 cell with
      // the default 10 s per level.
      @Override
      public MoveTo.MovementType movementType(T agent) {
        return RackPick.getTripTimeMovementType();
      }

      @Override
      public double tripTime(T agent) {
        return RackPick.this.getDropTime(agent);
      }
    };
  }
  private void configureDrop(MoveTo<T> block) {
    setDropDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createDrop(MoveTo<T> block) {
    buildDrop(block);
  }
  /**
   * Coordinate target, straight movement, and speed restored on arrival.
   */
  private static void setDropDefaults(MoveTo<?> block) {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = true;
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = true;
  }
  @MireMexInternalCodegenAPI
  private static void buildDrop(MoveTo<?> block) {
    block.create();
  }

  /**
   * onEnter runs for every entity and jumps it to its starting point first. The condition then
   * bypasses drop (true) unless the destination is the cell level.
   */
  private SelectOutput<T> instantiateNeedDrop() {
    return new SelectOutput<T>(getEngine(), this, null) {
      @Override
      public boolean condition(T agent) {
        return RackPick.this.isDestinationNotCellLevel();
      }

      @Override
      public void onEnter(T agent) {
        RackPick.this.jumpUnitToDestination(agent);
      }
    };
  }
  private void configureNeedDrop(SelectOutput<T> block) {
    setNeedDropDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createNeedDrop(SelectOutput<T> block) {
    buildNeedDrop(block);
  }
  private static void setNeedDropDefaults(SelectOutput<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void buildNeedDrop(SelectOutput<?> block) {
    block.create();
  }

  /**
   * Condition true (aisle destination) goes straight to moveToDest, because needDrop already
   * jumped the entity to the aisle. False goes through moveToAisle.
   */
  private SelectOutput<T> instantiateNeedMoveToAisle() {
    return new SelectOutput<T>(getEngine(), this, null) {
      @Override
      public boolean condition(T agent) {
        return RackPick.this.isDestinationAisleMode();
      }
    };
  }
  private void configureNeedMoveToAisle(SelectOutput<T> block) {
    setNeedMoveToAisleDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createNeedMoveToAisle(SelectOutput<T> block) {
    buildNeedMoveToAisle(block);
  }
  private static void setNeedMoveToAisleDefaults(SelectOutput<?> block) {
    block.conditionIsProbabilistic = false;
  }
  @MireMexInternalCodegenAPI
  private static void buildNeedMoveToAisle(SelectOutput<?> block) {
    block.create();
  }

  /**
   * Moves the entity from the cell base to its aisle point, computed for every destination by
   * computePositions.
   */
  private MoveTo<T> instantiateMoveToAisle() {
    return new MoveTo<T>(getEngine(), this, null) {
      @Override
      public double destinationX(T agent) {
        return RackPick.this.getAisleX(agent);
      }

      @Override
      public double destinationY(T agent) {
        return RackPick.this.getAisleY(agent);
      }

      @Override
      public double destinationZ(T agent) {
        return RackPick.this.getAisleZ(agent);
      }
    };
  }
  private void configureMoveToAisle(MoveTo<T> block) {
    setMoveToAisleDefaults(block);
  }
  @MireMexInternalCodegenAPI
  private void createMoveToAisle(MoveTo<T> block) {
    buildMoveToAisle(block);
  }
  private static void setMoveToAisleDefaults(MoveTo<?> block) {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = true;
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private static void buildMoveToAisle(MoveTo<?> block) {
    block.create();
  }

  /**
   * isResourcesDisabled, isResourcesUnused and isResourcesNotUsed make the same test and serve
   * needSeize, needRelease and needAttach respectively.
   */
  final boolean isResourcesDisabled() {
    return !useResources;
  }

  /**
   * The user hook runs before the state is built, so an onEnter that throws leaves the entity
   * without state.
   */
  private void enterAgent(T agent) {
    onEnter(agent);
    createAgentState(agent);
  }

  /**
   * The resolve* wrappers forward the children's calls to this block's public hooks, so overriding
   * a hook on RackPick changes what the children receive.
   */
  private INode resolveDestinationNode(T agent) {
    return destinationNode(agent);
  }

  private Attractor resolveDestinationAttractor(T agent) {
    return destinationAttractor(agent);
  }

  private ResourcePool resolveDestinationResource(T agent) {
    return destinationResource(agent);
  }

  private Agent resolveDestinationAgent(T agent) {
    return destinationAgent(agent);
  }

  private double resolveDestinationX(T agent) {
    return destinationX(agent);
  }

  private double resolveDestinationY(T agent) {
    return destinationY(agent);
  }

  private double resolveDestinationZ(T agent) {
    return destinationZ(agent);
  }

  /**
   * Runs as the entity enters moveToDest, using the rack stored at entry rather than calling
   * rackSystem again.
   */
  private void removeFromRackSystem(T agent) {
    agentStates.get(agent).rackAccess.remove(agent);
  }

  /**
   * Returns the sets drawn at entry; they are null when useResources was off at entry.
   */
  private ResourcePool[][] getResourceSets(T agent) {
    return getAgentState(agent).resourceSets;
  }

  private double resolvePriority(T agent) {
    return priority(agent);
  }

  private boolean resolveTaskMayPreempt(T agent) {
    return taskMayPreemptOtherTasks(agent);
  }

  private TaskPreemptionPolicy resolveTaskPreemptionPolicy(T agent) {
    return taskPreemptionPolicy(agent);
  }

  private Enter resolveTerminatedTasksEnter(T agent, Agent unit) {
    return terminatedTasksEnter(agent, unit);
  }

  private boolean resolveResourceChoice(T agent, Agent unit, ResourcePool pool) {
    return resourceChoiceCondition(agent, unit, pool);
  }

  /**
   * Lets the seize child send canceled units to this block's release child.
   */
  final Release getRelease() {
    return release;
  }

  private void handleResourcesArrived(T agent) {
    applyResourceArrival(agent);
  }

  /**
   * The state goes first, so the entity's saved speed is back in place before the user hook runs.
   */
  final void handleTaskTerminated(T agent, Agent unit) {
    detachAgentState(agent);
    onTaskTerminated(agent, unit);
  }

  final void handleTaskSuspended(T agent, Agent unit) {
    onTaskSuspended(agent, unit);
  }

  final void handleTaskResumed(T agent, Agent unit) {
    onTaskResumed(agent, unit);
  }

  final boolean isDelayNotUsed() {
    return !useDelay;
  }

  /**
   * Switches the entity's flowchart activity from the block's default WAIT to WORK once it is past
   * the seize.
   */
  private void setWorkActivity(T agent) {
    ((EntityExtension) agent.ext(ExtensionKeys.ENTITY_EXTENSION)).setFlowchartActivityType(FlowchartActivityType.WORK, this);
  }

  /**
   * Delay in seconds drawn at entry; 0.0 when useDelay was off at entry.
   */
  private double getDelayTime(T agent) {
    return getAgentState(agent).delay;
  }

  /**
   * Converts the delay from seconds into the units of delayTime's code, which are seconds too. It
   * passes the rack system and pallet rack read from the stored rack access.
   */
  private void startDelayForAgent(T agent, double delayTime) {
    AgentState as = agentStates.get(agent);
    onDelayStarts(agent,
        SECOND.convertTo(delayTime, getUnitsForCodeOf_delayTime()),
        as.getRackSystem(),
        as.getPalletRack(),
        as.row, as.position, as.level);
  }

  private void endDelayForAgent(T agent) {
    onDelayEnds(agent);
  }

  final boolean isResourcesUnused() {
    return !useResources;
  }

  /**
   * Asked by the release child for each released moving unit.
   */
  final boolean shouldResourcesGoHome() {
    return resourcesGoHome;
  }

  final WrapUpPolicy resolveWrapUpPolicy(T agent, Agent unit) {
    return wrapUpTaskPolicyType(agent, unit);
  }

  final double resolveWrapUpPriority(T agent, Agent unit) {
    return wrapUpTaskPriority(agent, unit);
  }

  final ResourcePreemptionPolicy resolveWrapUpPreemptionPolicy(T agent, Agent unit) {
    return wrapUpTaskPreemptionPolicy(agent, unit);
  }

  final boolean isResourcesNotUsed() {
    return !useResources;
  }

  /**
   * Entry point from the exit child's onEnter.
   */
  private void exitAgent(T agent) {
    finishAgentExit(agent);
  }

  // The following getters take a resource unit and read the state of the entity it serves
  private double getUnitAisleX(T agent) {
    // getAgentState throws if the served entity has no state, for example after it left or its
    // task was terminated.
    return getAgentState(ExtensionKeys.servedAgentOf(agent)).aisleX;
  }

  private double getUnitAisleY(T agent) {
    return getAgentState(ExtensionKeys.servedAgentOf(agent)).aisleY;
  }

  private double getUnitAisleZ(T agent) {
    return getAgentState(ExtensionKeys.servedAgentOf(agent)).aisleZ;
  }

  /**
   * Aisle rotation from the served entity's state, used because moveUnitToAisle has
   * destinationUseRotation on.
   */
  private double getUnitAisleRotation(T agent) {
    return getAgentState(ExtensionKeys.servedAgentOf(agent)).aisleRotation;
  }

  /**
   * Cell coordinates stay 0.0 for the aisle destination, but then needApproach routes units past
   * approach, so these getters are not reached.
   */
  private double getUnitCellX(T agent) {
    return getAgentState(ExtensionKeys.servedAgentOf(agent)).cellX;
  }

  private double getUnitCellY(T agent) {
    return getAgentState(ExtensionKeys.servedAgentOf(agent)).cellY;
  }

  private double getUnitCellZ(T agent) {
    return getAgentState(ExtensionKeys.servedAgentOf(agent)).cellZ;
  }

  /**
   * Same test as isDestinationAisleMode; this one serves the unit path in needApproach and the
   * other serves the entity path in needMoveToAisle.
   */
  final boolean isDestinationAisle() {
    return movementDestination == DEST_AISLE;
  }

  private double getCellX(T agent) {
    return getAgentState(agent).cellX;
  }

  final double getCellY(T agent) {
    return getAgentState(agent).cellY;
  }

  final double getCellZ(T agent) {
    return getAgentState(agent).cellZ;
  }

  /**
   * Static because the mode does not depend on the entity or any parameter.
   */
  static MoveTo.MovementType getTripTimeMovementType() {
    return MoveTo.MOVE_TRIP_TIME;
  }

  /**
   * Nonzero only for the cell level destination, the only case in which drop is entered.
   */
  final double getDropTime(T agent) {
    return getAgentState(agent).dropTime;
  }

  final boolean isDestinationNotCellLevel() {
    return movementDestination != DEST_CELL_LEVEL;
  }

  /**
   * Moves the entity instantly to its starting point. For the aisle it goes to the aisle point and
   * skips drop and moveToAisle. For the cell base it goes to the base, then moveToAisle. For the
   * cell level it goes to the level height, then drop lowers it to the base.
   */
  final void jumpUnitToDestination(T agent) {
    AgentState as = getAgentState(agent);
    switch (movementDestination) {
      case DEST_AISLE:
        agent.jumpTo(as.aisleX, as.aisleY, as.aisleZ);
        break;
      case DEST_CELL_BASE:
        agent.jumpTo(as.cellX, as.cellY, as.cellZ);
        break;
      case DEST_CELL_LEVEL:
        agent.jumpTo(as.cellX, as.cellY, as.levelZ);
        break;
      default:
        break;
    }
  }

  final boolean isDestinationAisleMode() {
    return movementDestination == DEST_AISLE;
  }

  final double getAisleX(T agent) {
    return getAgentState(agent).aisleX;
  }

  final double getAisleY(T agent) {
    return getAgentState(agent).aisleY;
  }

  final double getAisleZ(T agent) {
    return getAgentState(agent).aisleZ;
  }

  /**
   * Counts only the entities inside the seize child.
   */
  public int queueSize() {
    return seize.size();
  }

  private void createAgentState(T agent) {
      AgentState as = new AgentState();
      // Saved first so that detachAgentState can restore it after a speed change in
      // applyResourceArrival.
      as.speed = agent.getSpeed();

      // Resource sets are drawn once here and reused by the seize child through getResourceSets.
      if (useResources) {
        as.resourceSets = resourceSets(agent);
        if (ExtensionKeys.isEmpty(as.resourceSets)) {
          error(Messages.format(Messages.EMPTY_RESOURCE_SETS, "resourceSets"));
        }
      }

      // The rack is stored so that later steps, such as removeFromRackSystem, use the same rack as
      // the cell lookup.
      as.rackAccess = rackSystem(agent);
      if (as.rackAccess == null) {
        error(Messages.format(Messages.NO_RACK_SYSTEM));
      }
      // The entity must already sit in a cell of that rack; its row, position and level are copied
      // below.
      PalletRackLocation ar = as.rackAccess.getCellOf(agent);
      if (ar == null) {
        error(Messages.format(Messages.AGENT_NOT_IN_RACK, ExtensionKeys.nameOf(as.rackAccess)));
      }
      // The approach direction is looked up for the entity's row.
      PalletRackApproachDirection apd = as.rackAccess.getApproachDirection(agent, ar.row);
      if (apd == null) {
        errorInModel(Messages.format(Messages.NO_APPROACH_DIRECTION, ExtensionKeys.nameOf(as.rackAccess)));
      }
      as.row = ar.row;
      as.position = ar.position;
      as.level = ar.level;
      // Left and both aisles map to the left aisle and right maps to the right; any other value
      // keeps the constructor's default of true.
      switch (apd) {
        case APPROACH_FROM_LEFT_AISLE:
          as.approachLeft = true;
          break;
        case APPROACH_FROM_RIGHT_AISLE:
          as.approachLeft = false;
          break;
        case APPROACH_FROM_BOTH_AISLES:
          as.approachLeft = true;
          break;
        default:
          break;
      }
      // Drawn in seconds with the full rack context; stays 0.0 when useDelay is off.
      if (useDelay) {
        as.delay = delayTime(agent, as.getRackSystem(), as.getPalletRack(), as.row, as.position, as.level, SECOND);
      }
      // Example: level 2 with 10 s per level gives 20 s. For the other destinations dropTime stays
      // 0.0, since drop is then bypassed.
      if (movementDestination == DEST_CELL_LEVEL) {
        as.dropTime = as.level * dropTimePerLevel(agent, SECOND);
      }
      // Must run after row, position, level and approachLeft are set, because computePositions
      // reads all four.
      as.computePositions();
      // The state is stored last, so the map only ever holds fully computed entries.
      agentStates.put(agent, as);
  }

  /**
   * Returns a string representation of the block.
   */
  @Override
  public String toString() {
    // Builds a multi-line summary of the block's full name, resource and delay settings, both
    // ports and current counts.
    String res = getFullName() + ": RackPick\n";
    res += Messages.format(Messages.USE_RESOURCES_INFO) + (useResources ? Messages.format(Messages.RESOURCES_USED_INFO) : Messages.format(Messages.RESOURCES_NOT_USED_INFO)) + "\n";
    res += Messages.format(Messages.USE_DELAY_INFO) + (useDelay ? Messages.format(Messages.DELAY_USED_INFO) : Messages.format(Messages.DELAY_NOT_USED_INFO)) + "\n";
    res += Messages.format(Messages.IN_PORT_INFO) + in + "\n";
    res += Messages.format(Messages.OUT_PORT_INFO) + out + "\n";
    // The seize queue and delay counts are added only when the matching feature is on.
    if (useResources) {
        res += Messages.format(Messages.SEIZE_QUEUE_INFO) + format(seize.queue.size()) + "\n";
    }
    res += Messages.format(Messages.MOVING_INFO) + format(moveToDest.size()) + "\n";
    if (useDelay) {
        res += Messages.format(Messages.DELAYED_INFO) + format(delay.size()) + "\n";
    }
    return res;
  }

  /**
   * Throws the error for entities without state rather than returning null, so callers can use the
   * result directly.
   */
  private AgentState getAgentState(T agent) {
    AgentState res = agentStates.get(agent);
    if (res == null) {
      throw error(Messages.format(Messages.AGENT_NOT_FOUND, agent));
    }
    return res;
  }

  /**
   * State is removed, and speed restored, before the user's onExit hook runs.
   */
  private void finishAgentExit(T agent) {
    detachAgentState(agent);
    onExit(agent);
  }

  /**
   * Restores the entry speed only when moveWithSpeedOfResourceUnit is on, the only case in which
   * applyResourceArrival could have changed it.
   */
  private AgentState detachAgentState(T agent) {
    AgentState res = agentStates.remove(agent);
    if (moveWithSpeedOfResourceUnit) {
      agent.setSpeed(res.speed);
    }
    return res;
  }

  private void applyResourceArrival(T agent) {
    // Only applies when the flag is set and movingResource returns a pool; otherwise the entity
    // keeps its speed.
    if (moveWithSpeedOfResourceUnit) {
      ResourcePool resourcePool = movingResource(agent);
      if (resourcePool != null) {
        // The pool must be of the moving type, because its unit's speed is copied to the entity.
        if (resourcePool.type != ResourceType.RESOURCE_MOVING) {
          error("Moving resource is required: %s", resourcePool.getFullName());
        }
        EntityExtension ext = (EntityExtension) agent.ext(ExtensionKeys.ENTITY_EXTENSION);
        // Looks up, in the entity's extension, the unit it holds from that pool.
        Agent resourceUnit = ext.findUnitInPool(resourcePool, null);
        if (resourceUnit == null) {
          errorInModel(Messages.format(Messages.MOVING_UNIT_NOT_FOUND, agent, resourcePool.getFullName()));
        }
        // The speed is set through the entity's extension; detachAgentState later puts back the
        // value saved on entry.
        ext.setSpeed(resourceUnit.getSpeed());
      }
    }
    // The hook receives the rack context stored on entry.
    AgentState as = agentStates.get(agent);
    onResourcesArrived(agent, as.getRackSystem(), as.getPalletRack(), as.row, as.position, as.level);
  }

  /**
   * Sums the entities in seize, delay, drop, moveToAisle and moveToDest; entities in the other
   * children are not counted. The result feeds the size text and the active bar width.
   */
  public int size() {
    return seize.size() + delay.size() + drop.size() + moveToAisle.size() + moveToDest.size();
  }

  /**
   * @return agent activity type associated with this block, which is <code>FlowchartActivityType.WAIT</code>
   */
  @Override
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType() {
      // Entities count as waiting until needDelay switches them to WORK.
      return FlowchartActivityType.WAIT;
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * Five point offsets for the click sensor, a closed polygon according to isShapeClosed.
   */
  @MireMexInternalCodegenAPI
  private static double[] createClickSensorPointsDx() {
    return new double[] { 0, 0, 38, 38, 30 };
  }

  @MireMexInternalCodegenAPI
  private static double[] createClickSensorPointsDy() {
    return new double[] { 0, 28, 28, 8, 0 };
  }

  @MireMexInternalCodegenAPI
  private static double[] createInfoButtonPointsDx() {
    return new double[] { 0, 10, 10 };
  }

  @MireMexInternalCodegenAPI
  private static double[] createInfoButtonPointsDy() {
    return new double[] { 0, 10, 0 };
  }

  @MireMexInternalCodegenAPI
  private static double[] createPolyline3PointsDx() {
    return new double[] { 0, 4, 0 };
  }

  @MireMexInternalCodegenAPI
  private static double[] createPolyline3PointsDy() {
    return new double[] { 0, 4, 8 };
  }

  @MireMexInternalCodegenAPI
  private static double[] createPolyline4PointsDx() {
    return new double[] { 0, 3, 3, 9 };
  }

  @MireMexInternalCodegenAPI
  private static double[] createPolyline4PointsDy() {
    return new double[] { 0, 0, 8, 8 };
  }

  /**
   * A click on the sensor returns true. Clicking the info group hides the counters, and the info
   * button toggles them; both of those return false.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int layer, double x, double y) {
    switch (id) {
      case 1:
        return true;
      case 5:
        setCountersVisible(false);
        return false;
      case 8:
        if (!isCountersVisible()) {
          setCountersVisible(true);
        } else {
          setCountersVisible(false);
        }
        return false;
      default:
        return super.onShapeClick(id, layer, x, y);
    }
  }

  /**
   * Group -1 holds the main shapes, which include the nested groups 5 (info texts), 17 (mnemonic
   * lines and rectangles) and 20 (indicators). Group 0 is empty.
   */
  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int groupId) {
    switch (groupId) {
      case -1:
        return mainShapeGroup;
      case 0:
        return emptyShapeGroup;
      case 5:
        return infoShapeGroup;
      case 17:
        return mnemonicShapeGroup;
      case 20:
        return indicatorShapeGroup;
      default:
        return super.getShapeGroupContent(groupId);
    }
  }

  /**
   * Shape names by id, matching the ids declared as static fields.
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(final int shapeId) {
    switch (shapeId) {
      case 1:
        return "iconClickSensor";
      case 2:
        return "iconInfoSize";
      case 3:
        return "iconInfoOut";
      case 4:
        return "iconInfoIn";
      case 5:
        return "iconInfo";
      case 6:
        return "iconBackground";
      case 7:
        return "iconBarActive";
      case 8:
        return "iconInfoButton";
      case 9:
        return "iconInfoButtonLine";
      case 10:
        return "line";
      case 11:
        return "line1";
      case 12:
        return "line2";
      case 13:
        return "rectangle1";
      case 14:
        return "rectangle2";
      case 15:
        return "polyline3";
      case 16:
        return "polyline4";
      case 17:
        return "iconMnemonic";
      case 18:
        return "decoratorOut";
      case 19:
        return "indicatorCouldNotExit";
      case 20:
        return "iconIndicators";
      default:
        return super.getNameOfShape(shapeId);
    }
  }

  /**
   * Ids -1, 0, 5, 17 and 20 are groups, matching getShapeGroupContent.
   */
  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(final int shapeId) {
    switch (shapeId) {
      case -1:
        return SHAPE_GROUP;
      case 0:
        return SHAPE_GROUP;
      case 1:
        return SHAPE_POLYLINE;
      case 2:
        return SHAPE_TEXT;
      case 3:
        return SHAPE_TEXT;
      case 4:
        return SHAPE_TEXT;
      case 5:
        return SHAPE_GROUP;
      case 6:
        return SHAPE_RECTANGLE;
      case 7:
        return SHAPE_RECTANGLE;
      case 8:
        return SHAPE_POLYLINE;
      case 9:
        return SHAPE_LINE;
      case 10:
        return SHAPE_LINE;
      case 11:
        return SHAPE_LINE;
      case 12:
        return SHAPE_LINE;
      case 13:
        return SHAPE_RECTANGLE;
      case 14:
        return SHAPE_RECTANGLE;
      case 15:
        return SHAPE_POLYLINE;
      case 16:
        return SHAPE_POLYLINE;
      case 17:
        return SHAPE_GROUP;
      case 18:
        return SHAPE_OVAL;
      case 19:
        return SHAPE_OVAL;
      case 20:
        return SHAPE_GROUP;
      default:
        return super.getShapeType(shapeId);
    }
  }

  /**
   * The info group follows the counters toggle, and the two indicator ovals mirror the visibility
   * of shapes 20 and 21 of moveToDest.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(final int shapeId) {
    switch (shapeId) {
      case 5:
        return isCountersVisible();
      case 18:
        return moveToDest.isShapeVisible(20);
      case 19:
        return moveToDest.isShapeVisible(21);
      default:
        return super.isShapeVisible(shapeId);
    }
  }

  /**
   * X offsets of each shape in the icon; getShapeY gives the matching Y values.
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return 51.0;
      case 2:
        return 20.0;
      case 3:
        return 41.0;
      case 4:
        return -1.0;
      case 5:
        return 50.0;
      case 6:
        return 50.0;
      case 7:
        return 50.0;
      case 8:
        return 80.0;
      case 9:
        return 80.0;
      case 10:
        return -16.0;
      case 11:
        return -16.0;
      case 12:
        return -17.0;
      case 13:
        return -13.0;
      case 14:
        return -13.0;
      case 15:
        return 5.0;
      case 16:
        return -4.0;
      case 17:
        return 75.0;
      case 18:
        return 40.0;
      case 19:
        return 40.0;
      case 20:
        return 50.0;
      default:
        return super.getShapeX(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return 36.0;
      case 2:
        return -27.0;
      case 3:
        return 0.0;
      case 4:
        return 0.0;
      case 5:
        return 50.0;
      case 6:
        return 35.0;
      case 7:
        return 35.0;
      case 8:
        return 35.0;
      case 9:
        return 35.0;
      case 10:
        return -2.0;
      case 11:
        return 9.0;
      case 12:
        return -11.0;
      case 13:
        return 2.0;
      case 14:
        return -9.0;
      case 15:
        return -3.0;
      case 16:
        return -7.0;
      case 17:
        return 50.0;
      case 18:
        return 0.0;
      case 19:
        return 0.0;
      case 20:
        return 50.0;
      default:
        return super.getShapeY(shapeId, shapeLayerId);
    }
  }

  /**
   * The mnemonic strokes and the info button line are white, and the filled shapes return null
   * here.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return null;
      case 6:
        return null;
      case 7:
        return null;
      case 8:
        return null;
      case 9:
        return UtilitiesColor.white;
      case 10:
        return UtilitiesColor.white;
      case 11:
        return UtilitiesColor.white;
      case 12:
        return UtilitiesColor.white;
      case 13:
        return null;
      case 14:
        return null;
      case 15:
        return UtilitiesColor.white;
      case 16:
        return UtilitiesColor.white;
      case 18:
        return null;
      case 19:
        return null;
      default:
        return super.getShapeLineColor(shapeId, shapeLayerId);
    }
  }

  /**
   * The background fill depends on whether any entity has entered through the in port, as shown by
   * in.count() > 0.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 2:
        return UtilitiesColor.blue;
      case 3:
        return UtilitiesColor.blue;
      case 4:
        return UtilitiesColor.blue;
      case 6:
        return ShapeStyles.backgroundColor(in.count() > 0L);
      case 7:
        return ShapeStyles.BAR_ACTIVE;
      case 8:
        return ShapeStyles.INFO_BUTTON;
      case 13:
        return UtilitiesColor.white;
      case 14:
        return UtilitiesColor.white;
      case 18:
        return ShapeStyles.DECORATOR_OUT;
      case 19:
        return ShapeStyles.COULD_NOT_EXIT;
      default:
        return super.getShapeFillColor(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return LINE_STYLE_SOLID;
      case 6:
        return LINE_STYLE_SOLID;
      case 7:
        return LINE_STYLE_SOLID;
      case 8:
        return LINE_STYLE_SOLID;
      case 9:
        return LINE_STYLE_SOLID;
      case 10:
        return LINE_STYLE_SOLID;
      case 11:
        return LINE_STYLE_SOLID;
      case 12:
        return LINE_STYLE_SOLID;
      case 13:
        return LINE_STYLE_SOLID;
      case 14:
        return LINE_STYLE_SOLID;
      case 15:
        return LINE_STYLE_SOLID;
      case 16:
        return LINE_STYLE_SOLID;
      case 18:
        return LINE_STYLE_SOLID;
      case 19:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(shapeId, shapeLayerId);
    }
  }

  /**
   * Mnemonic strokes are 2 wide, and the two indicator ovals have no outline width.
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 10:
        return 2.0;
      case 11:
        return 2.0;
      case 12:
        return 2.0;
      case 15:
        return 2.0;
      case 16:
        return 2.0;
      case 18:
        return 0.0;
      case 19:
        return 0.0;
      default:
        return super.getShapeLineWidth(shapeId, shapeLayerId);
    }
  }

  /**
   * Lines are given by their end offset; shape 12 has dx 0 and, in getShapeLineDy, dy 22, so it is
   * a vertical stroke.
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 9:
        return 10.0;
      case 10:
        return 10.0;
      case 11:
        return 10.0;
      case 12:
        return 0.0;
      default:
        return super.getShapeLineDx(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 9:
        return 10.0;
      case 10:
        return 0.0;
      case 11:
        return 0.0;
      case 12:
        return 22.0;
      default:
        return super.getShapeLineDy(shapeId, shapeLayerId);
    }
  }

  /**
   * The active bar width comes from ShapeStyles.barWidth, based on whether size() is above zero
   * and the 40 unit width of the background.
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 6:
        return 40.0;
      case 7:
        return ShapeStyles.barWidth(this, size() > 0, 40.0);
      case 13:
        return 7.0;
      case 14:
        return 7.0;
      case 18:
        return 8.0;
      case 19:
        return 12.0;
      default:
        return super.getShapeWidth(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 6:
        return 30.0;
      case 7:
        return 30.0;
      case 13:
        return 4.0;
      case 14:
        return 4.0;
      case 18:
        return 80.0;
      case 19:
        return 20.0;
      default:
        return super.getShapeHeight(shapeId, shapeLayerId);
    }
  }

  /**
   * The indicator ovals have x radius 4 and 6. getShapeRadiusY reuses these values, so both ovals
   * are circles.
   */
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 18:
        return 4.0;
      case 19:
        return 6.0;
      default:
        return super.getShapeRadiusX(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 18:
        return getShapeRadiusX(shapeId, shapeLayerId);
      case 19:
        return getShapeRadiusX(shapeId, shapeLayerId);
      default:
        return super.getShapeRadiusY(shapeId, shapeLayerId);
    }
  }

  /**
   * Point counts match the lengths of the Dx and Dy arrays, e.g. 4 for polyline4.
   */
  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return 5;
      case 8:
        return 3;
      case 15:
        return 3;
      case 16:
        return 4;
      default:
        return super.getShapeNPoints(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeClosed(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return true;
      case 8:
        return true;
      default:
        return super.isShapeClosed(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return clickSensorPointsDx;
      case 8:
        return infoButtonPointsDx;
      case 15:
        return polyline3PointsDx;
      case 16:
        return polyline4PointsDx;
      default:
        return super.getShapePointsDx(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 1:
        return clickSensorPointsDy;
      case 8:
        return infoButtonPointsDy;
      case 15:
        return polyline3PointsDy;
      case 16:
        return polyline4PointsDy;
      default:
        return super.getShapePointsDy(shapeId, shapeLayerId);
    }
  }

  /**
   * The size text shows this block's size(); the out and in texts reuse text 1 of the exit and
   * needSeize children.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 2:
        return this.size();
      case 3:
        return this.exit.getShapeText(1);
      case 4:
        return this.needSeize.getShapeText(1);
      default:
        return super.getShapeText(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 2:
        return sizeFont;
      case 3:
        return exitFont;
      case 4:
        return inFont;
      default:
        return super.getShapeFont(shapeId, shapeLayerId);
    }
  }

  /**
   * Size is centered, the out text is left-aligned and the in text right-aligned.
   */
  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(final int shapeId, final int shapeLayerId) {
    switch (shapeId) {
      case 2:
        return ALIGNMENT_CENTER;
      case 3:
        return ALIGNMENT_LEFT;
      case 4:
        return ALIGNMENT_RIGHT;
      default:
        return super.getShapeTextAlignment(shapeId, shapeLayerId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(final int shapeId) {
    switch (shapeId) {
      case 0:
        return null;
      default:
        return super.getPersistentShape(shapeId);
    }
  }

  /* Block's model element presentation method. */
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g,
    boolean palette, boolean hideParameters)
  {
    // The superclass always draws with hideParameters set to true, and this block draws its own
    // ports and parameters below.
    super.drawModelElements(panel, g, palette, true);
    // Ports are skipped only when the palette is shown with parameters hidden.
    if (!hideParameters || !palette) {
    drawPort(panel, g, 50, 50, -20, 10, null, in);
    }
    if (!hideParameters || !palette) {
    drawPort(panel, g, 90, 50, 10, 10, null, out);
    }
    // Parameters appear only outside the palette. Value parameters pass their current value with
    // flag 0, and hook parameters pass null with flag 4096.
    if (!palette) {
    drawParameter(panel, g, 750, 50, 10, 0, "rackSystem", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 750, 100, 10, 0, "destinationType", destinationType, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 150, 10, 0, "destinationNode", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 190, 10, 0, "destinationAttractor", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 230, 10, 0, "destinationResource", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 270, 10, 0, "destinationAgent", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 310, 10, 0, "destinationX", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 330, 10, 0, "destinationY", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 350, 10, 0, "destinationZ", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1450, 10, 0, "useDelay", useDelay, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1500, 10, 0, "delayTime", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 750, 1350, 10, 0, "movementDestination", movementDestination, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 790, 1390, 10, 0, "dropTimePerLevel", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 750, 400, 10, 0, "useResources", useResources, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 750, 450, 10, 0, "resourceSets", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 750, 500, 10, 0, "seizePolicy", seizePolicy, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 600, 10, 0, "moveWithSpeedOfResourceUnit", moveWithSpeedOfResourceUnit, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 771, 620, 10, 0, "movingResource", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 680, 10, 0, "priority", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 730, 10, 0, "taskMayPreemptOtherTasks", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 780, 10, 0, "taskPreemptionPolicy", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 791, 860, 10, 0, "terminatedTasksEnter", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1150, 10, 0, "suspendResumeEntities", suspendResumeEntities, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1300, 10, 0, "resourcesGoHome", resourcesGoHome, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 750, 930, 10, 0, "wrapUpTaskPolicyType", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 800, 1010, 10, 0, "wrapUpTaskPriority", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 800, 1030, 10, 0, "wrapUpTaskPreemptionPolicy", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 640, 10, 0, "customizeResourceChoice", customizeResourceChoice, 0);
    }
    if (!palette) {
    drawParameter(panel, g, 771, 660, 10, 0, "resourceChoiceCondition", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1550, 10, 0, "onEnter", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1600, 10, 0, "onResourcesArrived", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1650, 10, 0, "onDelayStarts", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1700, 10, 0, "onDelayEnds", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1750, 10, 0, "onExit", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1100, 10, 0, "onTaskTerminated", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1200, 10, 0, "onTaskSuspended", null, 4096);
    }
    if (!palette) {
    drawParameter(panel, g, 751, 1250, 10, 0, "onTaskResumed", null, 4096);
    }
    // The alias constants are drawn as plain variables next to the parameters they belong to.
    if (!palette) {
    drawPlainVariable(panel, g, 770, 130, 10, 0, "DEST_NODE", DEST_NODE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 210, 10, 0, "DEST_RESOURCE", DEST_RESOURCE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 290, 10, 0, "DEST_XYZ", DEST_XYZ, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 250, 10, 0, "DEST_AGENT", DEST_AGENT, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 170, 10, 0, "DEST_ATTRACTOR", DEST_ATTRACTOR, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 370, 10, 0, "DEST_NODE_XYZ", DEST_NODE_XYZ, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 771, 800, 10, 0, "PP_NO_PREEMPTION", PP_NO_PREEMPTION, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 771, 840, 10, 0, "PP_TERMINATE_SERVING", PP_TERMINATE_SERVING, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 771, 880, 10, 0, "PP_SEIZE_ANY_RESOURCE", PP_SEIZE_ANY_RESOURCE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 771, 900, 10, 0, "PP_WAIT_FOR_ORIGINAL_RESOURCE", PP_WAIT_FOR_ORIGINAL_RESOURCE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 771, 820, 10, 0, "PP_CONTINUE_WITHOUT_RESOURCE", PP_CONTINUE_WITHOUT_RESOURCE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 1410, 10, 0, "DEST_CELL_BASE", DEST_CELL_BASE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 1430, 10, 0, "DEST_AISLE", DEST_AISLE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 1370, 10, 0, "DEST_CELL_LEVEL", DEST_CELL_LEVEL, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 520, 10, 0, "SEIZE_WHOLE_SET", SEIZE_WHOLE_SET, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 540, 10, 0, "SEIZE_UNITS_ONE_BY_ONE", SEIZE_UNITS_ONE_BY_ONE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 820, 1050, 10, 0, "WPP_NO_PREEMPTION", WPP_NO_PREEMPTION, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 820, 1070, 10, 0, "WPP_TERMINATE", WPP_TERMINATE, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 950, 10, 0, "WRAP_UP_ALWAYS", WRAP_UP_ALWAYS, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 970, 10, 0, "WRAP_UP_IF_NO_TASKS", WRAP_UP_IF_NO_TASKS, true);
    }
    if (!palette) {
    drawPlainVariable(panel, g, 770, 990, 10, 0, "WRAP_UP_PRIORITY_BASED", WRAP_UP_PRIORITY_BASED, true);
    }
    // The two public counting functions, queueSize and size, are drawn last.
    if (!palette) {
    drawFunction(panel, g, 900, 50, 10, 0, "queueSize");
    }
    if (!palette) {
    drawFunction(panel, g, 900, 70, 10, 0, "size");
    }
  }

  /**
   * Only value parameters can be inspected. The coordinates repeat those given to drawParameter,
   * so a move in one place must be repeated in the other.
   */
  @MireMexInternalCodegenAPI
  private boolean addInspectParameter(final Panel panel, final double px, final double py, final boolean palette)
  {
    if (!palette && modelElementContains(px, py, 750, 100))
    {
      panel.addInspect(750, 100, RackPick.this, "destinationType");
      return true;
    }
    if (!palette && modelElementContains(px, py, 751, 1450))
    {
      panel.addInspect(751, 1450, RackPick.this, "useDelay");
      return true;
    }
    if (!palette && modelElementContains(px, py, 750, 1350))
    {
      panel.addInspect(750, 1350, RackPick.this, "movementDestination");
      return true;
    }
    if (!palette && modelElementContains(px, py, 750, 400))
    {
      panel.addInspect(750, 400, RackPick.this, "useResources");
      return true;
    }
    if (!palette && modelElementContains(px, py, 750, 500))
    {
      panel.addInspect(750, 500, RackPick.this, "seizePolicy");
      return true;
    }
    if (!palette && modelElementContains(px, py, 751, 600))
    {
      panel.addInspect(751, 600, RackPick.this, "moveWithSpeedOfResourceUnit");
      return true;
    }
    if (!palette && modelElementContains(px, py, 751, 1150))
    {
      panel.addInspect(751, 1150, RackPick.this, "suspendResumeEntities");
      return true;
    }
    if (!palette && modelElementContains(px, py, 751, 1300))
    {
      panel.addInspect(751, 1300, RackPick.this, "resourcesGoHome");
      return true;
    }
    if (!palette && modelElementContains(px, py, 751, 640))
    {
      panel.addInspect(751, 640, RackPick.this, "customizeResourceChoice");
      return true;
    }
    return false;
  }

  /**
   * Coordinates repeat those of the drawPlainVariable calls.
   */
  @MireMexInternalCodegenAPI
  private boolean addInspectPlainVariable(final Panel panel, final double px, final double py, final boolean palette)
  {
    if (!palette && modelElementContains(px, py, 770, 130))
    {
      panel.addInspect(770, 130, RackPick.this, "DEST_NODE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 210))
    {
      panel.addInspect(770, 210, RackPick.this, "DEST_RESOURCE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 290))
    {
      panel.addInspect(770, 290, RackPick.this, "DEST_XYZ");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 250))
    {
      panel.addInspect(770, 250, RackPick.this, "DEST_AGENT");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 170))
    {
      panel.addInspect(770, 170, RackPick.this, "DEST_ATTRACTOR");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 370))
    {
      panel.addInspect(770, 370, RackPick.this, "DEST_NODE_XYZ");
      return true;
    }
    if (!palette && modelElementContains(px, py, 771, 800))
    {
      panel.addInspect(771, 800, RackPick.this, "PP_NO_PREEMPTION");
      return true;
    }
    if (!palette && modelElementContains(px, py, 771, 840))
    {
      panel.addInspect(771, 840, RackPick.this, "PP_TERMINATE_SERVING");
      return true;
    }
    if (!palette && modelElementContains(px, py, 771, 880))
    {
      panel.addInspect(771, 880, RackPick.this, "PP_SEIZE_ANY_RESOURCE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 771, 900))
    {
      panel.addInspect(771, 900, RackPick.this, "PP_WAIT_FOR_ORIGINAL_RESOURCE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 771, 820))
    {
      panel.addInspect(771, 820, RackPick.this, "PP_CONTINUE_WITHOUT_RESOURCE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 1410))
    {
      panel.addInspect(770, 1410, RackPick.this, "DEST_CELL_BASE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 1430))
    {
      panel.addInspect(770, 1430, RackPick.this, "DEST_AISLE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 1370))
    {
      panel.addInspect(770, 1370, RackPick.this, "DEST_CELL_LEVEL");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 520))
    {
      panel.addInspect(770, 520, RackPick.this, "SEIZE_WHOLE_SET");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 540))
    {
      panel.addInspect(770, 540, RackPick.this, "SEIZE_UNITS_ONE_BY_ONE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 820, 1050))
    {
      panel.addInspect(820, 1050, RackPick.this, "WPP_NO_PREEMPTION");
      return true;
    }
    if (!palette && modelElementContains(px, py, 820, 1070))
    {
      panel.addInspect(820, 1070, RackPick.this, "WPP_TERMINATE");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 950))
    {
      panel.addInspect(770, 950, RackPick.this, "WRAP_UP_ALWAYS");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 970))
    {
      panel.addInspect(770, 970, RackPick.this, "WRAP_UP_IF_NO_TASKS");
      return true;
    }
    if (!palette && modelElementContains(px, py, 770, 990))
    {
      panel.addInspect(770, 990, RackPick.this, "WRAP_UP_PRIORITY_BASED");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean addInspectPort(final Panel panel, final double px, final double py, final boolean palette, final boolean hideParameters)
  {
    // Mirrors drawModelElements, which draws no ports when the palette is shown with parameters
    // hidden.
    if (hideParameters && palette) return false;
    if (modelElementContains(px, py, 50, 50))
    {
      panel.addInspect(50, 50, RackPick.this, "in");
      return true;
    }
    if (modelElementContains(px, py, 90, 50))
    {
      panel.addInspect(90, 50, RackPick.this, "out");
      return true;
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(final Panel panel, final double px, final double py, final int pm, final boolean palette, boolean hideParameters) {
    // The checks run in the order parameters, plain variables, ports; if none matches, the
    // superclass handles the click with hideParameters forced to true.
    if (addInspectParameter(panel, px, py, palette)) {
      return true;
    }
    if (addInspectPlainVariable(panel, px, py, palette)) {
      return true;
    }
    if (addInspectPort(panel, px, py, palette, hideParameters)) {
      return true;
    }
    else return super.onClickModelAt(panel, px, py, pm, palette, true);
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(final Port<?, ?> port) {
    // Compares the given port by identity with the two ports; other ports are named by the
    // superclass.
    if (port == in) {
    return "in";
    }
    if (port == out) {
    return "out";
    }
    return super.getNameOf(port);
  }

  /**
   * The constructor of the block.
   * Creates all internal blocks but does not set up their parameters.
   */
  public RackPick(final Engine engine, final Agent owner, final AgentList<? extends RackPick> ownerPopulation) {
    // Children are instantiated right after the superclass, but their parameters are not set until
    // doCreate.
    super(engine, owner, ownerPopulation);
    instantiateChildren();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    // Re-creates every child, replacing the current child objects.
    super.instantiateBaseStructure_xjal();
    instantiateChildren();
  }

  @MireMexInternalCodegenAPI
  private void instantiateChildren() {
      // Each child is an anonymous subclass bound to this block, and the release and attach
      // defaults later refer to the seize field set here.
      needSeize = instantiateNeedSeize();
      moveToDest = instantiateMoveToDest();
      seize = instantiateSeize();
      needDelay = instantiateNeedDelay();
      delay = instantiateDelay();
      needRelease = instantiateNeedRelease();
      release = instantiateRelease();
      needAttach = instantiateNeedAttach();
      attach = instantiateAttach();
      exit = instantiateExit();
      moveUnitToAisle = instantiateMoveUnitToAisle();
      approach = instantiateApproach();
      needApproach = instantiateNeedApproach();
      unitStart = instantiateUnitStart();
      drop = instantiateDrop();
      needDrop = instantiateNeedDrop();
      needMoveToAisle = instantiateNeedMoveToAisle();
      moveToAisle = instantiateMoveToAisle();
    }

  @MireMexInternalCodegenAPI
  private static void resetClassDefaults() {
  }

  /**
   * Creates no children; they are made when instantiateBaseStructure_xjal runs.
   */
  public RackPick() {
  }

  public RackPick(
    DestinationType destinationType,
    boolean useDelay,
    RackDestination movementDestination,
    boolean useResources,
    SeizePolicy seizePolicy,
    boolean moveWithSpeedOfResourceUnit,
    boolean suspendResumeEntities,
    boolean resourcesGoHome,
    boolean customizeResourceChoice
    )
  {
    // Marks parameters as set before storing them. Nothing is pushed to the children here;
    // setSeizeDefaults and setMoveToDestDefaults read these fields when doCreate runs.
    markParametersAreSet();
    this.destinationType = destinationType;
    this.useDelay = useDelay;
    this.movementDestination = movementDestination;
    this.useResources = useResources;
    this.seizePolicy = seizePolicy;
    this.moveWithSpeedOfResourceUnit = moveWithSpeedOfResourceUnit;
    this.suspendResumeEntities = suspendResumeEntities;
    this.resourcesGoHome = resourcesGoHome;
    this.customizeResourceChoice = customizeResourceChoice;
  }

  @MireMexInternalCodegenAPI
  private static void initStaticDefaults() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    // The position buffer must exist before any entity can reach computePositions.
    initPosition();
    // Each child is configured before it is created, so its parameters are in place when
    // block.create() runs.
    configureNeedSeize(needSeize);
    createNeedSeize(needSeize);
    configureMoveToDest(moveToDest);
    createMoveToDest(moveToDest);
    configureSeize(seize);
    createSeize(seize);
    configureNeedDelay(needDelay);
    createNeedDelay(needDelay);
    configureDelay(delay);
    createDelay(delay);
    configureNeedRelease(needRelease);
    createNeedRelease(needRelease);
    configureRelease(release);
    createRelease(release);
    configureNeedAttach(needAttach);
    createNeedAttach(needAttach);
    configureAttach(attach);
    createAttach(attach);
    // Exit is created without a configure step.
    createExit(exit);
    configureMoveUnitToAisle(moveUnitToAisle);
    createMoveUnitToAisle(moveUnitToAisle);
    configureApproach(approach);
    createApproach(approach);
    configureNeedApproach(needApproach);
    createNeedApproach(needApproach);
    configureUnitStart(unitStart);
    createUnitStart(unitStart);
    configureDrop(drop);
    createDrop(drop);
    configureNeedDrop(needDrop);
    createNeedDrop(needDrop);
    configureNeedMoveToAisle(needMoveToAisle);
    createNeedMoveToAisle(needMoveToAisle);
    configureMoveToAisle(moveToAisle);
    createMoveToAisle(moveToAisle);

    // Entity path: needSeize goes to seize or needDelay; needDelay, needDrop, needAttach and
    // needMoveToAisle each route around their optional step; moveToDest leads to needRelease,
    // which goes to release or exit.
    needRelease.outF.connect((Port) release.in);
    seize.out.connect((Port) needDelay.in);
    moveToDest.out.connect((Port) needRelease.in);
    needSeize.outF.connect((Port) seize.in);
    needSeize.outT.connect((Port) needDelay.in);
    // The block's in and out ports are mapped onto the first and last children rather than
    // connected.
    in.map((Port) needSeize.in);
    out.map(exit.out);
    delay.out.connect((Port) needDrop.in);
    needDelay.outT.connect((Port) needDrop.in);
    needDelay.outF.connect((Port) delay.in);
    needMoveToAisle.outT.connect((Port) moveToDest.in);
    needAttach.outF.connect((Port) attach.in);
    attach.out.connect((Port) needMoveToAisle.in);
    exit.in.connect((Port) release.out);
    needRelease.outT.connect(exit.in);
    // Unit path: unitStart, then moveUnitToAisle, then needApproach, which feeds
    // seize.preparedUnits directly for the aisle destination or through approach otherwise.
    moveUnitToAisle.in.connect((Port) unitStart.out);
    needApproach.in.connect((Port) moveUnitToAisle.out);
    approach.in.connect((Port) needApproach.outF);
    approach.out.connect((Port) seize.preparedUnits);
    needApproach.outT.connect((Port) seize.preparedUnits);
    // drop is entered only from needDrop's false output, i.e. for the cell level destination.
    needDrop.outF.connect((Port) drop.in);
    drop.out.connect((Port) needAttach.in);
    needDrop.outT.connect((Port) needAttach.in);
    needMoveToAisle.in.connect((Port) needAttach.outT);
    moveToAisle.in.connect((Port) needMoveToAisle.outF);
    moveToAisle.out.connect((Port) moveToDest.in);

    // Runs after all children are created and connected.
    setupInitialConditions_xjal(RackPick.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension) {
    // Sets a default speed, given in meters per second, on extensions that have both spatial
    // metrics and a space type.
    if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics) extension).setSpeed(0.016666666666666666, MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Each child is started after the superclass, in the order the children were instantiated.
    super.doStart();
    needSeize.start();
    moveToDest.start();
    seize.start();
    needDelay.start();
    delay.start();
    needRelease.start();
    release.start();
    needAttach.start();
    attach.start();
    exit.start();
    moveUnitToAisle.start();
    approach.start();
    needApproach.start();
    unitStart.start();
    drop.start();
    needDrop.start();
    needMoveToAisle.start();
    moveToAisle.start();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // Also replaces the position buffer with a new one.
    initPosition();
  }

  @MireMexInternalCodegenAPI
  private void initPosition() {
    // One buffer per block instance, passed to every rack position query in computePositions.
    position = new Position();
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Starts from the superclass list, or an empty LinkedList when that is null, and appends the
    // children in instantiation order.
    List<Object> objects = super.getEmbeddedObjects();
    if (objects == null) {
      objects = new LinkedList<>();
    }
    objects.add(needSeize);
    objects.add(moveToDest);
    objects.add(seize);
    objects.add(needDelay);
    objects.add(delay);
    objects.add(needRelease);
    objects.add(release);
    objects.add(needAttach);
    objects.add(attach);
    objects.add(exit);
    objects.add(moveUnitToAisle);
    objects.add(approach);
    objects.add(needApproach);
    objects.add(unitStart);
    objects.add(drop);
    objects.add(needDrop);
    objects.add(needMoveToAisle);
    objects.add(moveToAisle);
    return objects;
  }

  @Override
  public AgentList<? extends RackPick> getPopulation() {
      return super.getPopulation();
  }

  @Override
  public List<? extends RackPick> agentsInRange(double range) {
      return super.agentsInRange(range);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Ports and children are destroyed before the superclass, so its cleanup runs last.
    in.onDestroy();
    out.onDestroy();
    needSeize.onDestroy();
    moveToDest.onDestroy();
    seize.onDestroy();
    needDelay.onDestroy();
    delay.onDestroy();
    needRelease.onDestroy();
    release.onDestroy();
    needAttach.onDestroy();
    attach.onDestroy();
    exit.onDestroy();
    moveUnitToAisle.onDestroy();
    approach.onDestroy();
    needApproach.onDestroy();
    unitStart.onDestroy();
    drop.onDestroy();
    needDrop.onDestroy();
    needMoveToAisle.onDestroy();
    moveToAisle.onDestroy();
    super.onDestroy();
  }

  /**
   * Destination types for the final move. Each wraps the MoveTo type that applyDestinationType and
   * setMoveToDestDefaults hand to moveToDest.
   */
  public enum DestinationType {
    /** Entity moves to a network node. */
    DEST_NODE(MoveTo.DEST_NODE),
    /** Entity moves to an attractor. */
    DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR),
    /** Entity moves to a resource unit of the specified resource pool. */
    DEST_RESOURCE(MoveTo.DEST_RESOURCE),
    /** Entity moves to the location of a specified agent. */
    DEST_AGENT(MoveTo.DEST_AGENT),
    /** Entity moves to specified coordinates. */
    DEST_XYZ(MoveTo.DEST_XYZ),
    /** Entity moves to specified coordinates relative to a node. */
    DEST_NODE_XYZ(MoveTo.DEST_NODE_XYZ);

    /**
     * Read through the enclosing class when moveToDest is configured or updated.
     */
    private final MoveTo.DestinationType moveToDestinationType;

    DestinationType(MoveTo.DestinationType mt) {
      moveToDestinationType = mt;
    }
  }

  /** Per-entity data collected when the entity enters the block. */
  private final class AgentState implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Speed of the entity on entry, restored on exit. */
    double speed;
    /**
     * Drawn once at entry when useResources is on, otherwise null.
     */
    ResourcePool[][] resourceSets;
    /**
     * The rack returned by rackSystem at entry; getRackSystem and getPalletRack derive their
     * results from it.
     */
    PalletRackAccess<?> rackAccess;
    /**
     * Cell coordinates from getCellOf, used by computePositions and passed to the user hooks.
     */
    int row, position, level;
    boolean approachLeft;

    /**
     * Delay in seconds, drawn at entry.
     */
    double delay;

    // actual destination points
    double aisleX, aisleY, aisleZ;
    /**
     * Rotation stored with the aisle point, used by moveUnitToAisle.
     */
    double aisleRotation;

    /**
     * Cell base coordinates, filled only for the cell level and cell base destinations.
     */
    double cellX, cellY, cellZ;
    /**
     * Height of the entity's own level; filled only for the cell level destination and used by
     * jumpUnitToDestination.
     */
    double levelZ;

    /**
     * Drop duration in seconds: level times dropTimePerLevel, and only for the cell level
     * destination.
     */
    double dropTime;

    private AgentState() {
      // Defaults to the left aisle, which createAgentState keeps when the approach direction is
      // none of the three it checks.
      approachLeft = true;
    }

    final RackSystem getRackSystem() {
      // Non-null only when the rack access is a RackSystem; the hooks then receive both the system
      // and one of its racks.
      if (rackAccess instanceof RackSystem) {
        return (RackSystem) rackAccess;
      }
      return null;
    }

    final PalletRack getPalletRack() {
      // Resolves the rack directly, through the system by the entity's row, or from a
      // RackDescriptor_xjal; otherwise null.
      if (rackAccess instanceof PalletRack) {
        return (PalletRack) rackAccess;
      }
      if (rackAccess instanceof RackSystem) {
        return ((RackSystem) rackAccess).getPalletRack(row);
      }
      if (rackAccess instanceof RackDescriptor_xjal) {
        return ((RackDescriptor_xjal) rackAccess).palletRack;
      }
      return null;
    }

    final void computePositions() {
      // Not static, because it reads the enclosing block's movementDestination and position
      // buffer.
      Position pos = null;
      switch (movementDestination) {
      case DEST_CELL_LEVEL:
        // Entry point at the entity's own level; only its height is kept, since the base is
        // queried next.
        pos = rackAccess.getPositionAtCellEntry(row, position, level, approachLeft, RackPick.this.position);
        levelZ = pos.z;
        // fall through: the cell base is needed as well
      case DEST_CELL_BASE:
        // A new query at level 0 is needed unless the cell level query was already at level 0. For
        // example, cell level with level 0 reuses pos, while cell base always queries level 0
        // because pos is still null.
        if (level > 0 || pos == null) {
          pos = rackAccess.getPositionAtCellEntry(row, position, 0, approachLeft, RackPick.this.position);
        }
        // Copied into fields at once because the same buffer is passed to the next query.
        cellX = pos.x; cellY = pos.y; cellZ = pos.z;
        break;
      default:
        break;
      }
      // The aisle point and its rotation are computed for every destination, since moveUnitToAisle
      // and moveToAisle need them in all cases.
      Position positionInAisle = rackAccess.getPositionInAisle(row, position, approachLeft, RackPick.this.position);
      aisleX = positionInAisle.x; aisleY = positionInAisle.y; aisleZ = positionInAisle.z; aisleRotation = positionInAisle.rotation;
    }
  }
}
