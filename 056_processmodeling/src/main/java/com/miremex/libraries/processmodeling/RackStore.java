/*
 * Stores entities into cells of a pallet rack or rack system by running them through seventeen
 * inner flowchart blocks. On entry each entity gets a CellState in cellStates that holds its cell
 * indices, positions, delay time and lift time. It then optionally seizes resources, moves to the
 * aisle point of its cell, optionally approaches the cell base and is lifted to the cell level,
 * optionally waits, releases resources and is put into the rack on exit. The inner blocks read the
 * entity's data back through getCellState. Blocks are created first, configured, created in the
 * engine and wired in doCreate, then started in doStart.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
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
 * Flowchart block that places entities into cells of a pallet rack or rack system,
 * optionally seizing resources for the operation and delaying entities in the cell.
 */
public class RackStore<T extends Agent > extends DEBlock {
	/** Rack or rack system the entity is stored in. */
	public PalletRackAccess<?>  rackSystem(T agent){ 
		// reserveCellFor reports rackSystemNotSpecified when this returns null, so the default has
		// to be overridden for the block to store anything.
		return null; 
	}
	/** If true, a free cell is searched automatically instead of using row, position and level. */
	public boolean  autoChooseCell;

	/**
	 * Returns default value of field autoChooseCell 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_autoChooseCell_DefaultValue_xjal() { return true; }

	/** Setter for autoChooseCell 
	 */
	public void set_autoChooseCell(boolean autoChooseCell) {
		// The early return means onChange fires only on a real change; setting the same value
		// again has no effect.
		if( autoChooseCell == this.autoChooseCell ) return;
		this.autoChooseCell = autoChooseCell;
		onChange();
	}

	private void refreshAutoChooseCell() {
	}
	@MireMexInternalCodegenAPI private static void initAutoChooseCell() {}
	
	
	/** Row of the cell, used when the cell is not chosen automatically. */
	public int  row(T agent){ 
		// Read once per entity in reserveCellFor, only when autoChooseCell is false; the value is
		// kept in the CellState and not asked again.
		return 0; 
	}

	
	/** Position of the cell, used when the cell is not chosen automatically. */
	public int  position(T agent){ 
		return 0; 
	}

	
	/** Level of the cell, used when the cell is not chosen automatically. */
	public int  level(T agent){ 
		// In the DEST_CELL_LEVEL mode this index also scales the lift time; level 0 gives a lift
		// time of zero.
		return 0; 
	}

	
	/** Whether the cell is accessed from the aisle on its left side. */
	public boolean  leftAisle(T agent, RackSystem rackSystem, PalletRack cell){ 
		// Called only in manual cell choice, after row, position and level are stored, so the
		// pallet rack argument can be resolved from the row; the rack system argument is null
		// unless the rack is a RackSystem.
		return true; 
	}
	/** Passed to the free cell search: whether cells close to the rack front are preferred. */
	public boolean  closeToFront;

	/**
	 * Returns default value of field closeToFront 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_closeToFront_DefaultValue_xjal() { return true; }

	/** Setter for closeToFront 
	 */
	public void set_closeToFront(boolean closeToFront) {
		// Same rule as the other setters: no onChange when the value does not change.
		if( closeToFront == this.closeToFront ) return;
		this.closeToFront = closeToFront;
		onChange();
	}

	private void refreshCloseToFront() {
	}
	@MireMexInternalCodegenAPI private static void initCloseToFront() {}
	
	public static final  
	RackDestination DEST_CELL_BASE = RackDestination.DEST_CELL_BASE;
	public static final  
	RackDestination DEST_AISLE = RackDestination.DEST_AISLE;
	public static final  
	RackDestination DEST_CELL_LEVEL = RackDestination.DEST_CELL_LEVEL;
	/** Where the entity moves to: the aisle, the cell base or the cell level. */
	public RackDestination  movementDestination;

	/**
	 * Returns default value of field movementDestination 
	 */
	@MireMexInternalCodegenAPI 
	public RackDestination 
	_movementDestination_DefaultValue_xjal() { return DEST_CELL_LEVEL; }

	/** Setter for movementDestination 
	 */
	public void set_movementDestination(RackDestination movementDestination) {
		// Changing this after entities have entered does not change their stored positions, which
		// computePositions fixed at entry; the routing conditions, though, read the field live.
		if( movementDestination == this.movementDestination ) return;
		this.movementDestination = movementDestination;
		onChange();
	}

	private void refreshMovementDestination() {
	}
	@MireMexInternalCodegenAPI private static void initMovementDestination() {}
	
	/** Time to lift the entity by one level, in seconds. */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double  elevationTimePerLevel(T agent){ 
		// Multiplied by the level index in reserveCellFor, only for DEST_CELL_LEVEL; with this
		// default of 10 seconds, a cell on level 3 gives a lift time of 30 seconds.
		return 10; 
	}
	/** Returns the value in the specified time units. */
	public final double /* SECOND */  elevationTimePerLevel(T agent, TimeUnits timeUnit){ 
		// reserveCellFor asks for SECOND, so the value passes through unchanged in that call.
		return SECOND.convertTo(
		elevationTimePerLevel(agent), 
		timeUnit);
	}
	/** Returns the internal time units of the return value for the function elevationTimePerLevel. */
	@MireMexInternalCodegenAPI public TimeUnits getUnitsForCodeOf_elevationTimePerLevel() { return SECOND; }
	/** The time units of the return value for the function elevationTimePerLevel. */
	@MireMexInternalCodegenAPI public TimeUnits getUnitsOf_elevationTimePerLevel() { return SECOND; }

	/** If true, entities are delayed in the cell. */
	public boolean  useDelay;

	/**
	 * Returns default value of field useDelay 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_useDelay_DefaultValue_xjal() { return false; }

	/** Setter for useDelay 
	 */
	public void set_useDelay(boolean useDelay) {
		if( useDelay == this.useDelay ) return;
		this.useDelay = useDelay;
		onChange();
	}

	private void refreshUseDelay() {
	}
	@MireMexInternalCodegenAPI private static void initUseDelay() {}
	
	/** Time the entity is delayed in the cell, in seconds. */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double  delayTime(T agent, RackSystem rackSystem, PalletRack cell, int row, int position, int level){ 
		// Evaluated once per entity in reserveCellFor when useDelay is true, not when the delay
		// starts, so the draw happens at entry and is stored in the CellState.
		return triangular(.5, 1, 1.5); 
	}
	/** Returns the value in the specified time units. */
	public final double /* SECOND */  delayTime(T agent, RackSystem rackSystem, PalletRack cell, int row, int position, int level, TimeUnits timeUnit){ 
		// reserveCellFor calls this overload with SECOND, which is the same as the internal unit.
		return SECOND.convertTo(
		delayTime(agent, rackSystem, cell, row, position, level), 
		timeUnit);
	}
	/** Returns the internal time units of the return value for the function delayTime. */
	@MireMexInternalCodegenAPI public TimeUnits getUnitsForCodeOf_delayTime() { return SECOND; }
	/** The time units of the return value for the function delayTime. */
	@MireMexInternalCodegenAPI public TimeUnits getUnitsOf_delayTime() { return SECOND; }

	/** Location of entities waiting for resources; passed on to the inner seize block. */
	public AnimationStaticLocationProvider  entityLocationQueue;

	/**
	 * Returns default value of field entityLocationQueue 
	 */
	@MireMexInternalCodegenAPI 
	public AnimationStaticLocationProvider 
	_entityLocationQueue_DefaultValue_xjal() { return null; }

	/** Setter for entityLocationQueue 
	 */
	public void set_entityLocationQueue(AnimationStaticLocationProvider entityLocationQueue) {
		// propagateEntityLocationQueue runs before onChange, so the inner seize block already
		// holds the new location when change handling runs.
		if( entityLocationQueue == this.entityLocationQueue ) return;
		this.entityLocationQueue = entityLocationQueue;
		propagateEntityLocationQueue();
		onChange();
	}

	private void refreshEntityLocationQueue() {
		propagateEntityLocationQueue();
	}
	@MireMexInternalCodegenAPI 
	private void propagateEntityLocationQueue() {
		// Propagate to children
		AnimationStaticLocationProvider _entityLocationQueue = entityLocationQueue;
		// Requires seize to exist; createChildBlocks assigns it before any setter can reach here
		// through the engine.
		seize.set_entityLocationQueue(_entityLocationQueue);
	}
	/** If true, resources are seized for the operation. */
	public boolean  useResources;

	/**
	 * Returns default value of field useResources 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_useResources_DefaultValue_xjal() { return false; }

	/** Setter for useResources 
	 */
	public void set_useResources(boolean useResources) {
		// Read live by needSeize and needRelease, so changing it while entities are inside changes
		// the route of those that have not yet passed these blocks.
		if( useResources == this.useResources ) return;
		this.useResources = useResources;
		onChange();
	}

	private void refreshUseResources() {
	}
	@MireMexInternalCodegenAPI private static void initUseResources() {}
	
	/** Resource sets seized for the operation. */
	public ResourcePool[][]  resourceSets(T agent){ 
		// Called only when useResources is true; an empty result is reported as emptyResourceSets
		// in reserveCellFor.
		return new ResourcePool[][] {{
		}}; 
	}
	/** If true, the entity moves with the speed of a unit of the moving resource. */
	public boolean  moveWithSpeedOfResourceUnit;

	/**
	 * Returns default value of field moveWithSpeedOfResourceUnit 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_moveWithSpeedOfResourceUnit_DefaultValue_xjal() { return false; }

	/** Setter for moveWithSpeedOfResourceUnit 
	 */
	public void set_moveWithSpeedOfResourceUnit(boolean moveWithSpeedOfResourceUnit) {
		// Also decides in removeCellState whether the entity's entry speed is restored.
		if( moveWithSpeedOfResourceUnit == this.moveWithSpeedOfResourceUnit ) return;
		this.moveWithSpeedOfResourceUnit = moveWithSpeedOfResourceUnit;
		onChange();
	}

	private void refreshMoveWithSpeedOfResourceUnit() {
	}
	@MireMexInternalCodegenAPI private static void initMoveWithSpeedOfResourceUnit() {}
	
	/** Pool of the moving resource whose unit speed is used. */
	public ResourcePool  movingResource(T agent){ 
		// Read only in notifyResourcesArrived when moveWithSpeedOfResourceUnit is true; null
		// leaves the entity's speed as it is, and a pool whose type is not moving is reported as
		// an error.
		return null; 
	}

	
	/** Priority of the tasks started by the entity. */
	public double  priority(T agent){ 
		// Reached by the inner seize through getPriority each time it asks.
		return 0; 
	}

	private static boolean  allowPreemption(){ 
		return true; 
	}

	
	/** Whether tasks started by the entity may preempt other tasks. */
	public boolean  taskMayPreemptOtherTasks(T agent){ 
		return true; 
	}

	public static final  
	TaskPreemptionPolicy PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;
	public static final  
	TaskPreemptionPolicy PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING;
	public static final  
	TaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;
	public static final  
	TaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;
	public static final  
	TaskPreemptionPolicy PP_CONTINUE_WITHOUT_RESOURCE = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE;
	/** Preemption policy of the tasks started by the entity. */
	public TaskPreemptionPolicy  taskPreemptionPolicy(T agent){ 
		// Forwarded to the inner seize through getTaskPreemptionPolicy; the default allows no
		// preemption.
		return PP_NO_PREEMPTION; 
	}
	private static boolean  allowWrapUp(){ 
		return true; 
	}
	/** Block that receives units of terminated tasks. */
	public Enter  terminatedTasksEnter(T agent, Agent task){ 
		// Forwarded to the inner seize through getTerminatedTasksEnter; the default null names no
		// block.
		return null; 
	}
	/** Passed on to the inner seize block. */
	public boolean  suspendResumeEntities;

	/**
	 * Returns default value of field suspendResumeEntities 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_suspendResumeEntities_DefaultValue_xjal() { return true; }

	/** Setter for suspendResumeEntities 
	 */
	public void set_suspendResumeEntities(boolean suspendResumeEntities) {
		// propagateSuspendResumeEntities updates the inner seize before onChange runs.
		if( suspendResumeEntities == this.suspendResumeEntities ) return;
		this.suspendResumeEntities = suspendResumeEntities;
		propagateSuspendResumeEntities();
		onChange();
	}

	private void refreshSuspendResumeEntities() {
		propagateSuspendResumeEntities();
	}
	@MireMexInternalCodegenAPI 
	private void propagateSuspendResumeEntities() {
		// Propagate to children
		boolean _suspendResumeEntities = suspendResumeEntities;
		seize.set_suspendResumeEntities(_suspendResumeEntities);
	}
	/** If true, resource units return home after the operation. */
	public boolean  resourcesGoHome;

	/**
	 * Returns default value of field resourcesGoHome 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_resourcesGoHome_DefaultValue_xjal() { return true; }

	/** Setter for resourcesGoHome 
	 */
	public void set_resourcesGoHome(boolean resourcesGoHome) {
		// Read live by returnFromAisle and resourceEnd each time a unit finishes its wrap-up.
		if( resourcesGoHome == this.resourcesGoHome ) return;
		this.resourcesGoHome = resourcesGoHome;
		onChange();
	}

	private void refreshResourcesGoHome() {
	}
	@MireMexInternalCodegenAPI private static void initResourcesGoHome() {}
	
	public static final  
	WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
	public static final  
	WrapUpPolicy WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
	public static final  
	WrapUpPolicy WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;
	/** Wrap-up policy of the tasks started by the entity. */
	public WrapUpPolicy  wrapUpTaskPolicyType(T agent, Agent task){ 
		// Used by both the main release block and releaseForCanceledUnits, through separate
		// forwarding methods.
		return WRAP_UP_ALWAYS; 
	}
	/** Priority of the wrap-up task. */
	public double  wrapUpTaskPriority(T agent, Agent task){ 
		return 0; 
	}
	public static final  
	ResourcePreemptionPolicy WPP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
	public static final  
	ResourcePreemptionPolicy WPP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;
	/** Preemption policy of the wrap-up task. */
	public ResourcePreemptionPolicy  wrapUpTaskPreemptionPolicy(T agent, Agent task){ 
		// Applies to wrap-up tasks from both release blocks.
		return WPP_NO_PREEMPTION; 
	}
	/** Passed on to the inner seize block; enables the resource choice condition. */
	public boolean  customizeResourceChoice;

	/**
	 * Returns default value of field customizeResourceChoice 
	 */
	@MireMexInternalCodegenAPI 
	public boolean 
	_customizeResourceChoice_DefaultValue_xjal() { return false; }

	/** Setter for customizeResourceChoice 
	 */
	public void set_customizeResourceChoice(boolean customizeResourceChoice) {
		// propagateCustomizeResourceChoice updates the inner seize before onChange runs.
		if( customizeResourceChoice == this.customizeResourceChoice ) return;
		this.customizeResourceChoice = customizeResourceChoice;
		propagateCustomizeResourceChoice();
		onChange();
	}

	private void refreshCustomizeResourceChoice() {
		propagateCustomizeResourceChoice();
	}
	@MireMexInternalCodegenAPI 
	private void propagateCustomizeResourceChoice() {
		// Propagate to children
		boolean _customizeResourceChoice = customizeResourceChoice;
		seize.set_customizeResourceChoice(_customizeResourceChoice);
	}
	/** Whether the given resource unit may be seized for the entity. */
	public boolean  resourceChoiceCondition(T agent, Agent resource, ResourcePool resourcePool){ 
		// The inner seize calls this through isResourceChoiceAllowed.
		return true; 
	}
	/** Called when an entity enters the block. */
	public void  onEnter(T agent){ 
	}
	/** Called when the seized resources have arrived. */
	public void  onResourcesArrived(T agent){ 
	}
	/** Called when the in-cell delay starts. */
	public void  onDelayStarts(T agent, /* SECOND */double delayTime, RackSystem rackSystem, PalletRack cell, int row, int position, int level){ 
	}
	/** Called when the in-cell delay ends. */
	public void  onDelayEnds(T agent){ 
	}
	/** Called when the entity has been put into its cell. */
	public void  onExit(T agent, RackSystem rackSystem, PalletRack cell, int row, int position, int level){ 
	}
	/** Called when a task of the entity is terminated. */
	public void  onTaskTerminated(T agent, Agent resource){ 
	}
	/** Called when a task of the entity is suspended. */
	public void  onTaskSuspended(T agent, Agent resource){ 
	}
	/** Called when a task of the entity is resumed. */
	public void  onTaskResumed(T agent, Agent resource){ 
	}
	
	/** Sets all the parameters to their default values. */ 
	@Override
	public void setParametersToDefaultValues(){
		// Fields are assigned directly rather than through the setters, so no onChange fires and
		// nothing is propagated to the inner seize here.
		super.setParametersToDefaultValues();

		autoChooseCell = _autoChooseCell_DefaultValue_xjal();
		closeToFront = _closeToFront_DefaultValue_xjal();
		movementDestination = _movementDestination_DefaultValue_xjal();
		useDelay = _useDelay_DefaultValue_xjal();
		entityLocationQueue = _entityLocationQueue_DefaultValue_xjal();
		useResources = _useResources_DefaultValue_xjal();
		moveWithSpeedOfResourceUnit = _moveWithSpeedOfResourceUnit_DefaultValue_xjal();
		suspendResumeEntities = _suspendResumeEntities_DefaultValue_xjal();
		resourcesGoHome = _resourcesGoHome_DefaultValue_xjal();
		customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
	}
	
	/**
	 * Sets static parameter with the specified name to the specified value.
	 *
	 * @param name the name of the static parameter.
	 * @param value the value.
	 * @param markAsSet if true, the parameter setter is called, otherwise the field is assigned directly.
	 * @return true if parameter has been set successfully.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean markAsSet){
		// A null value for a boolean parameter fails on unboxing, and a value of another type
		// fails the cast with ClassCastException; names not matched fall through to the
		// superclass.
		switch(name){
			case "autoChooseCell":
				if( markAsSet ) { set_autoChooseCell((Boolean)value); }
				else { this.autoChooseCell = (Boolean)value; }
				return true;
			case "closeToFront":
				if( markAsSet ) { set_closeToFront((Boolean)value); }
				else { this.closeToFront = (Boolean)value; }
				return true;
			case "movementDestination":
				if( markAsSet ) { set_movementDestination((RackDestination)value); }
				else { this.movementDestination = (RackDestination)value; }
				return true;
			case "useDelay":
				if( markAsSet ) { set_useDelay((Boolean)value); }
				else { this.useDelay = (Boolean)value; }
				return true;
			case "entityLocationQueue":
				// With markAsSet false the field alone changes; the inner seize keeps its previous
				// location because propagateEntityLocationQueue is not called.
				if( markAsSet ) { set_entityLocationQueue((AnimationStaticLocationProvider)value); }
				else { this.entityLocationQueue = (AnimationStaticLocationProvider)value; }
				return true;
			case "useResources":
				if( markAsSet ) { set_useResources((Boolean)value); }
				else { this.useResources = (Boolean)value; }
				return true;
			case "moveWithSpeedOfResourceUnit":
				if( markAsSet ) { set_moveWithSpeedOfResourceUnit((Boolean)value); }
				else { this.moveWithSpeedOfResourceUnit = (Boolean)value; }
				return true;
			case "suspendResumeEntities":
				if( markAsSet ) { set_suspendResumeEntities((Boolean)value); }
				else { this.suspendResumeEntities = (Boolean)value; }
				return true;
			case "resourcesGoHome":
				if( markAsSet ) { set_resourcesGoHome((Boolean)value); }
				else { this.resourcesGoHome = (Boolean)value; }
				return true;
			case "customizeResourceChoice":
				if( markAsSet ) { set_customizeResourceChoice((Boolean)value); }
				else { this.customizeResourceChoice = (Boolean)value; }
				return true;
		}
		return super.setParameter(name, value, markAsSet);
	}
	
	/**
	 * Returns value of the parameter with the specified name or null if no such parameter exists.
	 *
	 * @param name the name of the parameter.
	 * @param <T> the expected type.
	 * @return value of the parameter with the specified name or null if no such parameter exists.
	 */
	@Override
	public <T> T getParameter(String name){
		// Primitive fields are boxed to Boolean before the unchecked cast to T, so a wrong
		// expected type fails only where the caller uses the result.
		switch(name){
			case "autoChooseCell":
				return (T)(Boolean)autoChooseCell;
			case "closeToFront":
				return (T)(Boolean)closeToFront;
			case "movementDestination":
				return (T)movementDestination;
			case "useDelay":
				return (T)(Boolean)useDelay;
			case "entityLocationQueue":
				return (T)entityLocationQueue;
			case "useResources":
				return (T)(Boolean)useResources;
			case "moveWithSpeedOfResourceUnit":
				return (T)(Boolean)moveWithSpeedOfResourceUnit;
			case "suspendResumeEntities":
				return (T)(Boolean)suspendResumeEntities;
			case "resourcesGoHome":
				return (T)(Boolean)resourcesGoHome;
			case "customizeResourceChoice":
				return (T)(Boolean)customizeResourceChoice;
		}
		return super.getParameter(name);
	}
	
	/** 
	 * Returns a list of names of static parameters.
	 */
	@Override
	public String[] getParameterNames(){
		// The cache is static, so the list is built on the first call and shared by every
		// RackStore; superclass names come first, followed by this block's ten.
		if( parameterNamesCache != null ) return parameterNamesCache;
		ArrayList<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
		parameterNames.add("autoChooseCell");
		parameterNames.add("closeToFront");
		parameterNames.add("movementDestination");
		parameterNames.add("useDelay");
		parameterNames.add("entityLocationQueue");
		parameterNames.add("useResources");
		parameterNames.add("moveWithSpeedOfResourceUnit");
		parameterNames.add("suspendResumeEntities");
		parameterNames.add("resourcesGoHome");
		parameterNames.add("customizeResourceChoice");
		parameterNamesCache = parameterNames.toArray(new String[parameterNames.size()]);
		return parameterNamesCache;
	}
	
	@MireMexInternalCodegenAPI private static String[] parameterNamesCache;
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors(){
		if( elementDescriptorsCache == null ) {
			// Built once per class on first use and then returned to every instance.
			elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(), RackStore.class);
		}
		return elementDescriptorsCache;
	}
	
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptorsCache = null;
	
	/**
	 * Returns name of the embedded element or the result of the superclass if it is not one of them.
	 *
	 * @param element the element to get name of.
	 * @return name of the element.
	 */
	@Override
	public String getNameOf(Agent element){
		// Matches by identity against the inner block fields; any other element is named by the
		// superclass.
		if( element == needSeize ) return "needSeize";
		if( element == moveToCell ) return "moveToCell";
		if( element == seize ) return "seize";
		if( element == needDelay ) return "needDelay";
		if( element == delay ) return "delay";
		if( element == needRelease ) return "needRelease";
		if( element == release ) return "release";
		if( element == exit ) return "exit";
		if( element == approach ) return "approach";
		if( element == lift ) return "lift";
		if( element == needApproach ) return "needApproach";
		if( element == needLift ) return "needLift";
		if( element == detach ) return "detach";
		if( element == returnFromAisle ) return "returnFromAisle";
		if( element == resourceEnd ) return "resourceEnd";
		if( element == moveToAisle ) return "moveToAisle";
		if( element == releaseForCanceledUnits ) return "releaseForCanceledUnits";
		return super.getNameOf(element);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent element){
		return super.getAnimationSettingsOf(element);
	}
	
	@Override
	public String getNameOf(AgentList<?> element){
		return super.getNameOf(element);
	}
	
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> element){
		return super.getAnimationSettingsOf(element);
	}
	
	private SelectOutput<T>  createNeedSeize(){
		SelectOutput<T> root;
		// The condition is true when resources are off, so such entities take outT straight to
		// moveToCell and never reach seize.
		root = new SelectOutput<T> (getEngine(), RackStore.this, null){
			@Override
			public boolean condition(T agent){
				return RackStore.this.hasNoResources();
			}
			@Override
			public void onEnter(T agent){
				// This is where each entity enters the block: onEnter runs before reserveCellFor,
				// so the user callback sees the entity before its CellState exists.
				RackStore.this.enterAgent(agent);
			}
		};
		return root;
	}
	
	private void  configureNeedSeize(SelectOutput<T>  needSeize){
		applyNeedSeizeDefaults(needSeize);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishNeedSeize(SelectOutput<T>  needSeize){
		createNeedSeizeInEngine(needSeize);
	}
	
	private static void  applyNeedSeizeDefaults(SelectOutput<?>  needSeize){
		needSeize.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private static void  createNeedSeizeInEngine(SelectOutput<?>  needSeize){
		needSeize.create();
	}
	
	private MoveTo<T>  createMoveToCell(){
		MoveTo<T> root;
		// Moves the entity to the aisle point in front of its cell, using coordinates computed
		// once at entry.
		root = new MoveTo<T> (getEngine(), RackStore.this, null){
			@Override
			public double destinationX(T agent){
				return RackStore.this.getAisleX(agent);
			}
			@Override
			public double destinationY(T agent){
				return RackStore.this.getAisleY(agent);
			}
			@Override
			public double destinationZ(T agent){
				return RackStore.this.getAisleZ(agent);
			}
			@Override
			public double destinationRotation(T agent){
				return RackStore.this.getAisleRotation(agent);
			}
			@Override
			public double tripTime(T agent){
				return 0.0;
			}
			@Override
			public void onEnter(T agent){
				// Marks the entity's activity as WORK while it moves; otherwise the block reports
				// WAIT through defaultAgentActivityType.
				RackStore.this.setWorkActivity(agent);
			}
		};
		return root;
	}
	
	private void  configureMoveToCell(MoveTo<T>  moveToCell){
		applyMoveToCellDefaults(moveToCell);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishMoveToCell(MoveTo<T>  moveToCell){
		createMoveToCellInEngine(moveToCell);
	}
	
	private static void  applyMoveToCellDefaults(MoveTo<?>  b){
			b.mode = b._mode_DefaultValue_xjal();
			// DEST_XYZ makes the block use the destinationX, destinationY and destinationZ
			// overrides above.
			b.destinationType = MoveTo.DEST_XYZ;
			b.destinationInNetwork = b._destinationInNetwork_DefaultValue_xjal();
			b.useOffsets = b._useOffsets_DefaultValue_xjal();
			b.straightMovement = b._straightMovement_DefaultValue_xjal();
			// With rotation enabled, the entity takes aisleRotation on arrival.
			b.destinationUseRotation = true;
			b.restoreSpeedOnArrival = b._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void  createMoveToCellInEngine(MoveTo<?>  b){
		b.create();
	}
	
	private Seize<T>  createSeize(){
		Seize<T> root;
		root = new Seize<T> (getEngine(), RackStore.this, null){
			@Override
			public ResourcePool[][] resourceSets(T agent){
				// The resource sets come from the CellState, so resourceSets is evaluated once per
				// entity at entry, not on each seize attempt.
				return RackStore.this.getResourceSets(agent);
			}
			@Override
			public boolean sendResources(T agent, Agent unit){
				// Seized units are sent to the entity and attached to it; the detach block later
				// separates them before a lift.
				return true;
			}
			@Override
			public boolean attachResources(T agent, Agent unit){
				return true;
			}
			@Override
			public double priority(T agent){
				return RackStore.this.getPriority(agent);
			}
			@Override
			public boolean taskMayPreemptOtherTasks(T entity){
				return RackStore.this.mayPreemptOtherTasks(entity);
			}
			@Override
			public TaskPreemptionPolicy taskPreemptionPolicy(T agent){
				return RackStore.this.getTaskPreemptionPolicy(agent);
			}
			@Override
			public Enter terminatedTasksEnter(T arg0, Agent arg1){
				return RackStore.this.getTerminatedTasksEnter(arg0, arg1);
			}
			@Override
			public boolean resourceChoiceCondition(T arg0, Agent arg1, ResourcePool arg2){
				return RackStore.this.isResourceChoiceAllowed(arg0, arg1, arg2);
			}
			@Override
			public Release canceledUnitsRelease(T entity, Agent unit){
				// Canceled units are routed to releaseForCanceledUnits, which goes with
				// canceledUnitsBehavior set below.
				return RackStore.this.getReleaseForCanceledUnits();
			}
			@Override
			public void onExit(T agent){
				// The seize's exit marks the moment the resources have arrived, so speed
				// adjustment and the onResourcesArrived callback happen here.
				RackStore.this.handleResourcesArrived(agent);
			}
			@Override
			public void onTaskTerminated(T agent, Agent resource){
				RackStore.this.handleTaskTerminated(agent, resource);
			}
			@Override
			public void onTaskSuspended(T agent, Agent resource){
				RackStore.this.handleTaskSuspended(agent, resource);
			}
			@Override
			public void onTaskResumed(T agent, Agent resource){
				RackStore.this.handleTaskResumed(agent, resource);
			}
		};
		return root;
	}
	
	private void  configureSeize(Seize<T>  seize){
		applySeizeDefaults(seize);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishSeize(Seize<T>  seize){
		createSeizeInEngine(seize);
	}
	
	private void  applySeizeDefaults(Seize<T>  seize){
			seize.seizeFromOnePool = seize._seizeFromOnePool_DefaultValue_xjal();
			seize.seizePolicy = seize._seizePolicy_DefaultValue_xjal();
			seize.capacity = seize._capacity_DefaultValue_xjal();
			// Unlimited capacity, so the inner seize queue never blocks entities coming from
			// needSeize.
			seize.maximumCapacity = true;
			seize.destinationType = Seize.DEST_ENTITY;
			// These three values are copied from this block's fields when doCreate configures the
			// seize; later changes arrive through the matching setters.
			seize.entityLocationQueue = entityLocationQueue;
			seize.terminatedTaskProcessing = seize._terminatedTaskProcessing_DefaultValue_xjal();
			seize.suspendResumeEntities = suspendResumeEntities;
			seize.customizeResourceChoice = customizeResourceChoice;
			seize.taskStartBlocksAreConnected = seize._taskStartBlocksAreConnected_DefaultValue_xjal();
			seize.taskStartBlocks = seize._taskStartBlocks_DefaultValue_xjal();
			seize.enableTimeout = seize._enableTimeout_DefaultValue_xjal();
			seize.enablePreemption = seize._enablePreemption_DefaultValue_xjal();
			// Sends canceled units into the release wrap-up path, which matches
			// canceledUnitsRelease returning releaseForCanceledUnits.
			seize.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
			seize.pushProtocol = seize._pushProtocol_DefaultValue_xjal();
			seize.restoreEntityLocationOnExit = seize._restoreEntityLocationOnExit_DefaultValue_xjal();
			seize.forceStatisticsCollection = seize._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void  createSeizeInEngine(Seize<?>  b){
		b.create();
	}
	
	private SelectOutput<T>  createNeedDelay(){
		SelectOutput<T> root;
		root = new SelectOutput<T> (getEngine(), RackStore.this, null){
			@Override
			public boolean condition(T agent){
				// True when useDelay is off, sending the entity via outT to needRelease and
				// skipping the delay.
				return RackStore.this.hasNoDelay();
			}
		};
		return root;
	}
	
	private void  configureNeedDelay(SelectOutput<T>  needDelay){
		applyNeedDelayDefaults(needDelay);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishNeedDelay(SelectOutput<T>  needDelay){
		createNeedDelayInEngine(needDelay);
	}
	
	private static void  applyNeedDelayDefaults(SelectOutput<?>  needDelay){
		needDelay.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private static void  createNeedDelayInEngine(SelectOutput<?>  needDelay){
		needDelay.create();
	}
	
	private Delay<T>  createDelay(){
		Delay<T> root;
		root = new Delay<T> (getEngine(), RackStore.this, null){
			@Override
			public double delayTime(T agent){
				// Returns the time drawn at entry instead of sampling again, so the value passed
				// to onDelayStarts matches the actual delay.
				return RackStore.this.getDelayTime(agent);
			}
			@Override
			public void onEnter(T agent, double delayTime){
				RackStore.this.startDelay(agent, delayTime);
			}
			@Override
			public void onExit(T entity){
				RackStore.this.endDelay(entity);
			}
		};
		return root;
	}
	
	private void  configureDelay(Delay<T>  delay){
		applyDelayDefaults(delay);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishDelay(Delay<T>  delay){
		createDelayInEngine(delay);
	}
	
	private static void  applyDelayDefaults(Delay<?>  b){
			b.type = b._type_DefaultValue_xjal();
			b.capacity = b._capacity_DefaultValue_xjal();
			b.maximumCapacity = true;
			b.entityLocation = b._entityLocation_DefaultValue_xjal();
			// Push protocol with unlimited capacity lets the delay accept every entity arriving
			// from needDelay.
			b.pushProtocol = true;
			b.restoreEntityLocationOnExit = b._restoreEntityLocationOnExit_DefaultValue_xjal();
			b.forceStatisticsCollection = b._forceStatisticsCollection_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void  createDelayInEngine(Delay<?>  b){
		b.create();
	}
	
	private SelectOutput<T>  createNeedRelease(){
		SelectOutput<T> root;
		root = new SelectOutput<T> (getEngine(), RackStore.this, null){
			@Override
			public boolean condition(T agent){
				// True when resources are off: the entity goes directly to exit because there is
				// nothing to release.
				return RackStore.this.hasNoResourceUse();
			}
		};
		return root;
	}
	
	private void  configureNeedRelease(SelectOutput<T>  needRelease){
		applyNeedReleaseDefaults(needRelease);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishNeedRelease(SelectOutput<T>  needRelease){
		createNeedReleaseInEngine(needRelease);
	}
	
	private static void  applyNeedReleaseDefaults(SelectOutput<?>  needRelease){
		needRelease.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private static void  createNeedReleaseInEngine(SelectOutput<?>  needRelease){
		needRelease.create();
	}
	
	private Release<T>  createRelease(){
		Release<T> root;
		root = new Release<T> (getEngine(), RackStore.this, null){
			@Override
			public boolean movingGoHome(T agent, Agent unit){
				// The release never sends units home itself; the wrap-up path through
				// returnFromAisle and resourceEnd decides where units go.
				return false;
			}
			@Override
			public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent unit){
				return RackStore.this.getWrapUpPolicy(agent, unit);
			}
			@Override
			public double wrapUpTaskPriority(T agent, Agent unit){
				return RackStore.this.getWrapUpPriority(agent, unit);
			}
			@Override
			public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent unit){
				return RackStore.this.getWrapUpPreemptionPolicy(agent, unit);
			}
			@Override
			public void onReleaseUnit(T agent, Agent unit){
				// Each released unit raises the entity's user count, which keeps its CellState
				// alive after the entity exits so units can still read the aisle coordinates.
				RackStore.this.incrementUserCount(agent);
			}
			@Override
			public void onWrapUpTerminated(Agent resource, T agent){
				// A unit whose wrap-up is terminated lowers the user count; the state is dropped
				// when the count reaches zero.
				RackStore.this.handleResourceReleased(resource, agent);
			}
		};
		return root;
	}
	
	private void  configureRelease(Release<T>  release){
		applyReleaseDefaults(release);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishRelease(Release<T>  release){
		createReleaseInEngine(release);
	}
	
	private void  applyReleaseDefaults(Release<T>  release){
		// Releases every unit that the inner seize obtained for the entity.
		release.releaseMode = Release.ALL_FROM_SEIZES;
		release.seizeBlocks = new Seize[] {seize};
	}
	
	@MireMexInternalCodegenAPI
	private static void  createReleaseInEngine(Release<?>  b){
		b.create();
	}
	
	private PlainTransfer<T>  createExit(){
		PlainTransfer<T> root;
		root = new PlainTransfer<T> (getEngine(), RackStore.this, null){
			@Override
			public void onEnter(T agent){
				// The entity is put into its rack cell, and onExit fires as it passes into the
				// exit block, whose out is mapped to this block's out port.
				RackStore.this.exitAgentCell(agent);
			}
		};
		return root;
	}
	
	private void  configureExit(PlainTransfer<T>  exit){
	}
	
	@MireMexInternalCodegenAPI
	private void  finishExit(PlainTransfer<T>  exit){
		createExitInEngine(exit);
	}
	
	private static void  applyExitDefaults(){
	}
	
	@MireMexInternalCodegenAPI
	private static void  createExitInEngine(PlainTransfer<?>  b){
		b.create();
	}
	
	private MoveTo<T>  createApproach(){
		MoveTo<T> root;
		root = new MoveTo<T> (getEngine(), RackStore.this, null){
			@Override
			public double destinationX(T agent){
				// Targets the cell entry at level 0, which computePositions stores in entryX,
				// entryY and entryZ.
				return RackStore.this.getEntryX(agent);
			}
			@Override
			public double destinationY(T agent){
				return RackStore.this.getEntryY(agent);
			}
			@Override
			public double destinationZ(T agent){
				return RackStore.this.getEntryZ(agent);
			}
		};
		return root;
	}
	
	private void  configureApproach(MoveTo<T>  approach){
		applyApproachDefaults(approach);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishApproach(MoveTo<T>  approach){
		createApproachInEngine(approach);
	}
	
	private static void  applyApproachDefaults(MoveTo<?>  b){
			b.mode = b._mode_DefaultValue_xjal();
			b.destinationType = MoveTo.DEST_XYZ;
			b.destinationInNetwork = b._destinationInNetwork_DefaultValue_xjal();
			b.useOffsets = b._useOffsets_DefaultValue_xjal();
			// Straight movement, so the approach does not follow a network path from the aisle
			// point to the cell base.
			b.straightMovement = true;
			b.destinationUseRotation = b._destinationUseRotation_DefaultValue_xjal();
			b.restoreSpeedOnArrival = b._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void  createApproachInEngine(MoveTo<?>  b){
		b.create();
	}
	
	private MoveTo<T>  createLift(){
		MoveTo<T> root;
		root = new MoveTo<T> (getEngine(), RackStore.this, null){
			@Override
			public double destinationX(T agent){
				// The lift keeps the base entry's x and y and changes only z, to the cell level
				// height in destinationZ.
				return RackStore.this.getEntryXForMove(agent);
			}
			@Override
			public double destinationY(T agent){
				return RackStore.this.getEntryYForMove(agent);
			}
			@Override
			public double destinationZ(T agent){
				return RackStore.this.getDestinationZ(agent);
			}
			@Override
			public MoveTo.MovementType movementType(T agent){
				// Trip-time movement goes with tripTime below, so the lift duration is the stored
				// elevationTime.
				return RackStore.getMovementType();
			}
			@Override
			public double tripTime(T agent){
				return RackStore.this.getElevationTime(agent);
			}
		};
		return root;
	}
	
	private void  configureLift(MoveTo<T>  lift){
		applyLiftDefaults(lift);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishLift(MoveTo<T>  lift){
		createLiftInEngine(lift);
	}
	
	private static void  applyLiftDefaults(MoveTo<?>  b){
			b.mode = b._mode_DefaultValue_xjal();
			b.destinationType = MoveTo.DEST_XYZ;
			b.destinationInNetwork = b._destinationInNetwork_DefaultValue_xjal();
			b.useOffsets = b._useOffsets_DefaultValue_xjal();
			b.straightMovement = true;
			b.destinationUseRotation = b._destinationUseRotation_DefaultValue_xjal();
			// Restores the entity's speed after the lift, because the trip-time movement may
			// change it.
			b.restoreSpeedOnArrival = true;
	}
	
	@MireMexInternalCodegenAPI
	private static void  createLiftInEngine(MoveTo<?>  b){
		b.create();
	}
	
	private SelectOutput<T>  createNeedApproach(){
		SelectOutput<T> root;
		root = new SelectOutput<T> (getEngine(), RackStore.this, null){
			@Override
			public boolean condition(T agent){
				// True for DEST_AISLE: the entity takes outT directly to needDelay, skipping both
				// approach and lift.
				return RackStore.this.isDestinationAisle();
			}
		};
		return root;
	}
	
	private void  configureNeedApproach(SelectOutput<T>  needApproach){
		applyNeedApproachDefaults(needApproach);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishNeedApproach(SelectOutput<T>  needApproach){
		createNeedApproachInEngine(needApproach);
	}
	
	private static void  applyNeedApproachDefaults(SelectOutput<?>  needApproach){
		needApproach.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private static void  createNeedApproachInEngine(SelectOutput<?>  needApproach){
		needApproach.create();
	}
	
	private SelectOutput<T>  createNeedLift(){
		SelectOutput<T> root;
		root = new SelectOutput<T> (getEngine(), RackStore.this, null){
			@Override
			public boolean condition(T agent){
				// True for DEST_CELL_BASE, skipping detach and lift; for DEST_CELL_LEVEL the
				// entity goes through detach and then lift.
				return RackStore.this.isDestinationCellBase();
			}
		};
		return root;
	}
	
	private void  configureNeedLift(SelectOutput<T>  needLift){
		applyNeedLiftDefaults(needLift);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishNeedLift(SelectOutput<T>  needLift){
		createNeedLiftInEngine(needLift);
	}
	
	private static void  applyNeedLiftDefaults(SelectOutput<?>  needLift){
		needLift.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private static void  createNeedLiftInEngine(SelectOutput<?>  needLift){
		needLift.create();
	}
	
	private ResourceDetach<Agent >  createDetach(){
		ResourceDetach<Agent > root;
		root = new ResourceDetach<Agent > (getEngine(), RackStore.this, null){
				@MireMexInternalCodegenAPI
				private static final long serialVersionUID = -6158098638888403510L;
				private RackStore owner;
				@Override
				@MireMexInternalCodegenAPI
				public final boolean isLoggingToDB(LoggingType loggingType) {
					// Keeps this inner detach block out of database logging.
					return false;
				}
			};
		return root;
	}
	
	private void  configureDetach(ResourceDetach<Agent >  detach){
		applyDetachDefaults(detach);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishDetach(ResourceDetach<Agent >  detach){
		createDetachInEngine(detach);
	}
	
	private void  applyDetachDefaults(ResourceDetach<Agent >  detach){
		// Detaches every unit the inner seize attached, right before the lift.
		detach.detachMode = ResourceDetach.ALL_FROM_SEIZES;
		detach.seizeBlocks = new Seize[] {seize};
	}
	
	@MireMexInternalCodegenAPI
	private static void  createDetachInEngine(ResourceDetach<Agent >  b){
		b.create();
	}
	
	private SelectOutput<T>  createReturnFromAisle(){
		SelectOutput<T> root;
		root = new SelectOutput<T> (getEngine(), RackStore.this, null){
			@MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
			@Override @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {return this;}
			@Override
			public boolean condition(T agent){
				// True when units should not return to the aisle point: either resourcesGoHome is
				// off, or the destination was the aisle, which the entity never left.
				return RackStore.this.isResourceReturnSkipped();
			}
		};
		return root;
	}
	
	private void  configureReturnFromAisle(SelectOutput<T>  returnFromAisle){
		applyReturnFromAisleDefaults(returnFromAisle);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishReturnFromAisle(SelectOutput<T>  returnFromAisle){
		createReturnFromAisleInEngine(returnFromAisle);
	}
	
	private static void  applyReturnFromAisleDefaults(SelectOutput<?>  returnFromAisle){
		returnFromAisle.conditionIsProbabilistic = false;
	}
	
	@MireMexInternalCodegenAPI
	private static void  createReturnFromAisleInEngine(SelectOutput<?>  returnFromAisle){
		returnFromAisle.create();
	}
	
	private ResourceTaskEnd<Agent >  createResourceEnd(){
		ResourceTaskEnd<Agent > root;
		root = new ResourceTaskEnd<Agent > (getEngine(), RackStore.this, null){
			@MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
			@Override @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {return this;}
			@Override
			public boolean moveToHomeLocation(Agent unit){
				// Units walk home only when resourcesGoHome is set; otherwise they stay where
				// their task ended.
				return RackStore.this.getResourcesGoHome();
			}
			@Override
			public void onExit(Agent unit, Agent agent){
				// Each unit that finishes here lowers the user count of the entity it served; the
				// cast to T is unchecked.
				RackStore.this.handleTaskEnded(unit, agent);
			}
		};
		return root;
	}
	
	private void  configureResourceEnd(ResourceTaskEnd<Agent >  resourceEnd){
	}
	
	@MireMexInternalCodegenAPI
	private void  finishResourceEnd(ResourceTaskEnd<Agent >  resourceEnd){
		createResourceEndInEngine(resourceEnd);
	}
	
	private static void  applyResourceEndDefaults(){
	}
	
	@MireMexInternalCodegenAPI
	private static void  createResourceEndInEngine(ResourceTaskEnd<Agent >  b){
		b.create();
	}
	
	private MoveTo<T>  createMoveToAisle(){
		MoveTo<T> root;
		root = new MoveTo<T> (getEngine(), RackStore.this, null){
			@MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
			@Override @MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {return this;}
			@Override
			public double destinationX(T agent){
				// The unit moves to the aisle point of the entity it served, looked up through
				// entityOf.
				return RackStore.this.getAisleXOf(agent);
			}
			@Override
			public double destinationY(T agent){
				return RackStore.this.getAisleYOf(agent);
			}
			@Override
			public double destinationZ(T agent){
				return RackStore.this.getAisleZOf(agent);
			}
		};
		return root;
	}
	
	private void  configureMoveToAisle(MoveTo<T>  moveToAisle){
		applyMoveToAisleDefaults(moveToAisle);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishMoveToAisle(MoveTo<T>  moveToAisle){
		createMoveToAisleInEngine(moveToAisle);
	}
	
	private static void  applyMoveToAisleDefaults(MoveTo<?>  b){
			b.mode = b._mode_DefaultValue_xjal();
			b.destinationType = MoveTo.DEST_XYZ;
			b.destinationInNetwork = b._destinationInNetwork_DefaultValue_xjal();
			b.useOffsets = b._useOffsets_DefaultValue_xjal();
			b.straightMovement = true;
			b.destinationUseRotation = b._destinationUseRotation_DefaultValue_xjal();
			b.restoreSpeedOnArrival = b._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void  createMoveToAisleInEngine(MoveTo<?>  b){
		b.create();
	}
	
	private Release<T>  createReleaseForCanceledUnits(){
		Release<T> root;
		// Handles units canceled during seizing, with the same wrap-up callbacks as the main
		// release; its wrap-up goes straight to resourceEnd.
		root = new Release<T> (getEngine(), RackStore.this, null){
			@Override
			public boolean movingGoHome(T agent, Agent unit){
				return false;
			}
			@Override
			public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent unit){
				return RackStore.this.getWrapUpPolicyForAgent(agent, unit);
			}
			@Override
			public double wrapUpTaskPriority(T agent, Agent unit){
				return RackStore.this.getWrapUpPriorityForAgent(agent, unit);
			}
			@Override
			public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent unit){
				return RackStore.this.getWrapUpPreemptionForAgent(agent, unit);
			}
			@Override
			public void onReleaseUnit(T agent, Agent unit){
				// Canceled units also count as users, so the entity's CellState lives until each
				// of them has finished.
				RackStore.this.incrementUserCountOf(agent);
			}
			@Override
			public void onWrapUpTerminated(Agent resource, T agent){
				RackStore.this.handleCanceledUnitReleased(resource, agent);
			}
		};
		return root;
	}
	
	private void  configureReleaseForCanceled(Release<T>  releaseForCanceledUnits){
		applyReleaseForCanceledDefaults(releaseForCanceledUnits);
	}
	
	@MireMexInternalCodegenAPI
	private void  finishReleaseForCanceled(Release<T>  releaseForCanceledUnits){
		createReleaseForCanceledInEngine(releaseForCanceledUnits);
	}
	
	private void  applyReleaseForCanceledDefaults(Release<T>  releaseForCanceledUnits){
		releaseForCanceledUnits.releaseMode = Release.ALL_FROM_SEIZES;
		// Like the main release, it works on all units of the inner seize.
		releaseForCanceledUnits.seizeBlocks = new Seize[] {seize};
	}
	
	@MireMexInternalCodegenAPI
	private static void  createReleaseForCanceledInEngine(Release<?>  b){
		b.create();
	}

	final boolean  hasNoResources( )  { 
		// needSeize routes on this; needRelease uses the same expression through hasNoResourceUse.
		return !useResources; 
	}

	final boolean  hasNoDelay( )  { 
		return !useDelay; 
	}

	final boolean  hasNoResourceUse( )  { 
		return !useResources; 
	}

	private static boolean  isWrapUpDisabled( )  { 
		return false; 
	}

	final boolean  isResourceReturnSkipped( )  { 
		// Example: resourcesGoHome true with DEST_CELL_LEVEL gives false, so units go through
		// moveToAisle before resourceEnd; with DEST_AISLE the result is true whatever
		// resourcesGoHome is.
		return !resourcesGoHome || movementDestination == DEST_AISLE; 
	}

	private static boolean  isFallbackDisabled( )  { 
		return false; 
	}

private void enterAgent(T agent) {
	onEnter(agent);
	// The cell is reserved after the user callback and before the entity reaches moveToCell, which
	// is the first block to need the CellState.
	reserveCellFor(agent);
}
private double getAisleX(T agent) {
	// getCellState raises an error if the entity has no entry, for example after a terminated task
	// removed it.
	return getCellState(agent).aisleX;
}
private double getAisleY(T agent) {
	return getCellState(agent).aisleY;
}
private double getAisleZ(T agent) {
	return getCellState(agent).aisleZ;
}
private double getAisleRotation(T agent) {
	return getCellState(agent).aisleRotation;
}
private static double zeroValue() { return 0.0; }
private void setWorkActivity(T agent) {
	// The entity extension is cast to EntityExtension to record the activity type against this
	// block.
	EntityExtension agentExt = (EntityExtension)agent.ext(TransferExt.key);
	agentExt.setFlowchartActivityType(FlowchartActivityType.WORK, this);
}
private ResourcePool[][] getResourceSets(T agent){
	return getCellState(agent).resourceSets;
}
private double getPriority(T agent) {
	return priority(agent);
}
private boolean mayPreemptOtherTasks(T agent) {
	return taskMayPreemptOtherTasks(agent);
}
private TaskPreemptionPolicy getTaskPreemptionPolicy(T agent) {
	return taskPreemptionPolicy(agent);
}
private Enter getTerminatedTasksEnter(T agent, Agent resource) {
	return terminatedTasksEnter(agent, resource);
}
private boolean isResourceChoiceAllowed(T agent, Agent resource, ResourcePool resourcePool) {
	return resourceChoiceCondition(agent, resource, resourcePool);
}
final Release getReleaseForCanceledUnits() {
	return releaseForCanceledUnits;
}
private void handleResourcesArrived(T agent){
	notifyResourcesArrived(agent);
}
final void handleTaskTerminated(T agent, Agent resource) {
	// The entity's state is removed for good before the user callback, and with
	// moveWithSpeedOfResourceUnit its entry speed is restored.
	removeCellState(agent, true);
	onTaskTerminated(agent, resource);
}
final void handleTaskSuspended(T agent, Agent resource) {
	onTaskSuspended(agent, resource);
}
final void handleTaskResumed(T agent, Agent resource) {
	onTaskResumed(agent, resource);
}
private double getDelayTime(T agent) {
	return getCellState(agent).delayTime;
}
private void startDelay(T agent, double delayTime) {
	// Reads the map directly; the entry exists because the delay is reached only after
	// reserveCellFor.
	CellState cell = cellStates.get(agent);
	// The Delay block's time is in seconds and is converted to the unit of
	// getUnitsForCodeOf_delayTime, which is also SECOND, so the callback receives the same number.
	onDelayStarts(agent, SECOND.convertTo(delayTime, getUnitsForCodeOf_delayTime()), cell.asRackSystem(), cell.asPalletRack(), cell.rowIndex, cell.positionIndex, cell.levelIndex);
}
private void endDelay(T agent) {
	onDelayEnds(agent);
}
final WrapUpPolicy getWrapUpPolicy(T agent, Agent resource) {
	return wrapUpTaskPolicyType(agent, resource);
}
final double getWrapUpPriority(T agent, Agent resource) {
	return wrapUpTaskPriority(agent, resource);
}
final ResourcePreemptionPolicy getWrapUpPreemptionPolicy(T agent, Agent resource) {
	return wrapUpTaskPreemptionPolicy(agent, resource);
}
private void incrementUserCount(T agent) {
	// One increment per released unit, matched by one decrement in releaseUser when that unit's
	// wrap-up ends or is terminated.
	getCellState(agent).userCount++;
}
final void handleResourceReleased(Agent resource, T agent) {
	releaseUser(agent);
}
private void exitAgentCell(T agent) {
	// Called as the entity enters exit, after any release, so the user count already reflects the
	// released units.
	releaseCellFor(agent);
}
private double getEntryX(T agent) {
	return getCellState(agent).entryX;
}
private double getEntryY(T agent) {
	return getCellState(agent).entryY;
}
private double getEntryZ(T agent) {
	return getCellState(agent).entryZ;
}
private double getEntryXForMove(T agent) {
	return getCellState(agent).entryX;
}
private double getEntryYForMove(T agent) {
	return getCellState(agent).entryY;
}
private double getDestinationZ(T agent) {
	return getCellState(agent).destinationZ;
}
static MoveTo.MovementType getMovementType() {
	// Static because the movement type does not depend on the entity.
	return MoveTo.MOVE_TRIP_TIME;
}
private double getElevationTime(T agent) {
	return getCellState(agent).elevationTime;
}
final boolean isDestinationAisle() {
	return movementDestination == DEST_AISLE;
}
final boolean isDestinationCellBase() {
	return movementDestination == DEST_CELL_BASE;
}
final boolean getResourcesGoHome() {
	return resourcesGoHome;
}
final void handleTaskEnded(Agent resource, Agent agent) {
	// Called with the entity the unit served; the unchecked cast assumes it is of the block's
	// entity type.
	releaseUser((T)agent);
}
// The agent here is a resource unit; the cell state belongs to the entity it serves
final double getAisleXOf(T agent) {
	return getCellState(TransferExt.entityOf(agent)).aisleX;
}
final double getAisleYOf(T agent) {
	return getCellState(TransferExt.entityOf(agent)).aisleY;
}
final double getAisleZOf(T agent) {
	return getCellState(TransferExt.entityOf(agent)).aisleZ;
}
final WrapUpPolicy getWrapUpPolicyForAgent(T agent, Agent task) {
	return wrapUpTaskPolicyType(agent, task);
}
final double getWrapUpPriorityForAgent(T agent, Agent task) {
	return wrapUpTaskPriority(agent, task);
}
final ResourcePreemptionPolicy getWrapUpPreemptionForAgent(T agent, Agent task) {
	return wrapUpTaskPreemptionPolicy(agent, task);
}
final void incrementUserCountOf(T agent) {
	// Same count as incrementUserCount, used by releaseForCanceledUnits.
	getCellState(agent).userCount++;
}
final void handleCanceledUnitReleased(Agent resource, T agent) {
	releaseUser(agent);
}

	/**
	 * The numeric ids below are repeated as literals in the group content arrays, so changing an
	 * id also requires changing those arrays.
	 */
	private static final int shapeIdClickSensor = 1;

	private static final int shapeIdInfoSize = 2;

	private static final int shapeIdInfoOut = 3;

	private static final int shapeIdInfoIn = 4;

	/** Group of the info texts, visible only while counters are visible. */
	private static final int shapeIdInfo = 5;

	private static final int shapeIdBackground = 6;

	private static final int shapeIdBarActive = 7;

	private static final int shapeIdInfoButton = 8;

	private static final int shapeIdInfoButtonLine = 9;

	private static final int shapeIdLine = 10;

	private static final int shapeIdLine1 = 11;

	private static final int shapeIdLine2 = 12;

	private static final int shapeIdRectangle1 = 13;

	private static final int shapeIdRectangle2 = 14;

	private static final int shapeIdPolyline3 = 15;

	private static final int shapeIdPolyline4 = 16;

	private static final int shapeIdMnemonic = 17;

	/** Indicates that an entity could not exit the block. */
	private static final int shapeIdIndicatorCouldNotExit = 18;

	/** Contains all indicators of the block. */
	private static final int shapeIdIndicators = 19;

	@MireMexInternalCodegenAPI private static int shapeIdExtra = 20;

	/**
	 * Returned for noShape, so the empty group has no members.
	 */
	@MireMexInternalCodegenAPI private static int[] emptyGroupContent = new int[]{};

	/**
	 * Id 0 stands for the empty group in getShapeGroupContent and getShapeType.
	 */
	private static final int noShape = 0;

	/** Content of the root group, which holds all shapes of the block icon. */
	@MireMexInternalCodegenAPI private static int[] rootGroupContent = new int[]{1, 5, 6, 7, 8, 9, 17, 19, };

	/**
	 * getShapeGroupContent answers this id with the root group content.
	 */
	private static final int anyGroup = -1;

	/**
	 * Ids 2, 3 and 4 are the size, out and in texts, which become visible together with the info
	 * group.
	 */
	@MireMexInternalCodegenAPI private static int[] infoGroupContent = new int[]{2, 3, 4, };

	/**
	 * Ids 10 to 16 are the lines, rectangles and polylines that draw the mnemonic picture.
	 */
	@MireMexInternalCodegenAPI private static int[] mnemonicGroupContent = new int[]{10, 11, 12, 13, 14, 15, 16, };

	/**
	 * Id 18 is the could-not-exit indicator, the only member of the indicators group.
	 */
	@MireMexInternalCodegenAPI private static int[] indicatorGroupContent = new int[]{18, };

	private static Color shapeColorA = new Color(0xff7aa1d9, true);

	private static Color shapeColorB = new Color(0xff7aa1d9, true);

	/**
	 * Point offsets are built once at class load and shared by every instance; getShapePointsDx
	 * and getShapePointsDy return these arrays.
	 */
	@MireMexInternalCodegenAPI private static double[] clickSensorDx = createClickSensorDx();

	@MireMexInternalCodegenAPI private static double[] clickSensorDy = createClickSensorDy();

	@MireMexInternalCodegenAPI private static double[] infoButtonDx = createInfoButtonDx();

	@MireMexInternalCodegenAPI private static double[] infoButtonDy = createInfoButtonDy();

	@MireMexInternalCodegenAPI private static double[] polyline3Dx = createPolyline3Dx();

	@MireMexInternalCodegenAPI private static double[] polyline3Dy = createPolyline3Dy();

	@MireMexInternalCodegenAPI private static double[] polyline4Dx = createPolyline4Dx();

	@MireMexInternalCodegenAPI private static double[] polyline4Dy = createPolyline4Dy();

	@MireMexInternalCodegenAPI 
	private static Font infoSizeFont;

	/**
	 * The chained assignment also initializes infoSizeFont, and infoInFont below reads it, so that
	 * field must stay declared after this one.
	 */
	@MireMexInternalCodegenAPI 
	private static Font infoOutFont = infoSizeFont = new Font("SansSerif", Font.PLAIN, 10);

	@MireMexInternalCodegenAPI 
	private static Font infoInFont = infoSizeFont;

	@MireMexInternalCodegenAPI private static double[] createClickSensorDx() {
		// Five points, matching getShapeNPoints for the click sensor, which isShapeClosed treats
		// as a closed polygon.
		return new double[]{0,0,38,38,30};
	}

	@MireMexInternalCodegenAPI private static double[] createClickSensorDy() {
		return new double[]{0,28,28,8,0};
	}

	@MireMexInternalCodegenAPI private static double[] createInfoButtonDx() {
		// Three points forming the closed triangle of the info button.
		return new double[]{0,10,10};
	}

	@MireMexInternalCodegenAPI private static double[] createInfoButtonDy() {
		return new double[]{0,10,0};
	}

	@MireMexInternalCodegenAPI private static double[] createPolyline3Dx() {
		return new double[]{0,4,0};
	}

	@MireMexInternalCodegenAPI private static double[] createPolyline3Dy() {
		return new double[]{0,4,8};
	}

	@MireMexInternalCodegenAPI private static double[] createPolyline4Dx() {
		// Four points of an open polyline; its y offsets go from 0 to -7, so the shape rises as x
		// grows.
		return new double[]{0,4,4,8};
	}

	@MireMexInternalCodegenAPI private static double[] createPolyline4Dy() {
		return new double[]{0,0,-7,-7};
	}

	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent){
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int pointIndex, double x, double y){
		// A click on the sensor returns true at once; clicks on the info group hide the counters
		// and on the info button toggle them, both returning false afterwards.
		switch(shapeId){
			case shapeIdClickSensor:
				return true;
			case shapeIdInfo:
				setCountersVisible(false);
				break;
			case shapeIdInfoButton:
				if( !isCountersVisible() ) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				break;
			default:
				return super.onShapeClick(shapeId, pointIndex, x, y);
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId){
		// The root, empty, info, mnemonic and indicator groups are answered here; other ids go to
		// the superclass.
		switch(shapeId){
			case anyGroup:
				return rootGroupContent;
			case noShape:
				return emptyGroupContent;
			case shapeIdInfo:
				return infoGroupContent;
			case shapeIdMnemonic:
				return mnemonicGroupContent;
			case shapeIdIndicators:
				return indicatorGroupContent;
			default:
				return super.getShapeGroupContent(shapeId);
		}
	}
	
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId){
		switch(shapeId){
			
			case shapeIdClickSensor:
				return "iconClickSensor";
			case shapeIdInfoSize:
				return "iconInfoSize";
			case shapeIdInfoOut:
				return "iconInfoOut";
			case shapeIdInfoIn:
				return "iconInfoIn";
			case shapeIdInfo:
				return "iconInfo";
			case shapeIdBackground:
				return "iconBackground";
			case shapeIdBarActive:
				return "iconBarActive";
			case shapeIdInfoButton:
				return "iconInfoButton";
			case shapeIdInfoButtonLine:
				return "iconInfoButtonLine";
			case shapeIdLine:
				return "line";
			case shapeIdLine1:
				return "line1";
			case shapeIdLine2:
				return "line2";
			case shapeIdRectangle1:
				return "rectangle1";
			case shapeIdRectangle2:
				return "rectangle2";
			case shapeIdPolyline3:
				return "polyline3";
			case shapeIdPolyline4:
				return "polyline4";
			case shapeIdMnemonic:
				return "iconMnemonic";
			case shapeIdIndicatorCouldNotExit:
				return "indicatorCouldNotExit";
			case shapeIdIndicators:
				return "iconIndicators";
			default:
				return super.getNameOfShape(shapeId);
		}
	}
	
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId){
		switch(shapeId){
			case anyGroup:
				return ShapeType.SHAPE_GROUP;
			case noShape:
				return ShapeType.SHAPE_GROUP;
			case shapeIdClickSensor:
				return ShapeType.SHAPE_POLYLINE;
			case shapeIdInfoSize:
				return ShapeType.SHAPE_TEXT;
			case shapeIdInfoOut:
				return ShapeType.SHAPE_TEXT;
			case shapeIdInfoIn:
				return ShapeType.SHAPE_TEXT;
			case shapeIdInfo:
				return ShapeType.SHAPE_GROUP;
			case shapeIdBackground:
				return ShapeType.SHAPE_RECTANGLE;
			case shapeIdBarActive:
				return ShapeType.SHAPE_RECTANGLE;
			case shapeIdInfoButton:
				return ShapeType.SHAPE_POLYLINE;
			case shapeIdInfoButtonLine:
				return ShapeType.SHAPE_LINE;
			case shapeIdLine:
				return ShapeType.SHAPE_LINE;
			case shapeIdLine1:
				return ShapeType.SHAPE_LINE;
			case shapeIdLine2:
				return ShapeType.SHAPE_LINE;
			case shapeIdRectangle1:
				return ShapeType.SHAPE_RECTANGLE;
			case shapeIdRectangle2:
				return ShapeType.SHAPE_RECTANGLE;
			case shapeIdPolyline3:
				return ShapeType.SHAPE_POLYLINE;
			case shapeIdPolyline4:
				return ShapeType.SHAPE_POLYLINE;
			case shapeIdMnemonic:
				return ShapeType.SHAPE_GROUP;
			case shapeIdIndicatorCouldNotExit:
				return ShapeType.SHAPE_OVAL;
			case shapeIdIndicators:
				return ShapeType.SHAPE_GROUP;
			default:
				return super.getShapeType(shapeId);
		}
	}
	
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId){
		switch(shapeId){
			case shapeIdInfo:
				// The info texts follow the counters flag, which onShapeClick switches.
				return isCountersVisible();
			case shapeIdIndicatorCouldNotExit:
				// 21 and 16 are the could-not-proceed indicators of the inner moveToCell and delay blocks
				return moveToCell.isShapeVisible(21) || delay.isShapeVisible(16);
			default:
				return super.isShapeVisible(shapeId);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return 51;
			case shapeIdInfoSize:
				return 20;
			case shapeIdInfoOut:
				return 41;
			case shapeIdInfoIn:
				return -1;
			case shapeIdInfo:
				return 50;
			case shapeIdBackground:
				return 50;
			case shapeIdBarActive:
				return 50;
			case shapeIdInfoButton:
				return 80;
			case shapeIdInfoButtonLine:
				return 80;
			case shapeIdLine:
				return 2;
			case shapeIdLine1:
				return 2;
			case shapeIdLine2:
				return 13;
			case shapeIdRectangle1:
				return 2;
			case shapeIdRectangle2:
				return 2;
			case shapeIdPolyline3:
				return -5;
			case shapeIdPolyline4:
				return -13;
			case shapeIdMnemonic:
				return 69;
			case shapeIdIndicatorCouldNotExit:
				return 40;
			case shapeIdIndicators:
				return 50;
		}
		return super.getShapeX(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return 36;
			case shapeIdInfoSize:
				return -27;
			case shapeIdInfoOut:
				return 0;
			case shapeIdInfoIn:
				return 0;
			case shapeIdInfo:
				return 50;
			case shapeIdBackground:
				return 35;
			case shapeIdBarActive:
				return 35;
			case shapeIdInfoButton:
				return 35;
			case shapeIdInfoButtonLine:
				return 35;
			case shapeIdLine:
				return -3;
			case shapeIdLine1:
				return 8;
			case shapeIdLine2:
				return -11;
			case shapeIdRectangle1:
				return 1;
			case shapeIdRectangle2:
				return -10;
			case shapeIdPolyline3:
				return -11;
			case shapeIdPolyline4:
				return 0;
			case shapeIdMnemonic:
				return 50;
			case shapeIdIndicatorCouldNotExit:
				return 0;
			case shapeIdIndicators:
				return 50;
		}
		return super.getShapeY(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return null;
			case shapeIdBackground:
				return null;
			case shapeIdBarActive:
				return null;
			case shapeIdInfoButton:
				return null;
			case shapeIdInfoButtonLine:
				return UtilitiesColor.white;
			case shapeIdLine:
				return UtilitiesColor.white;
			case shapeIdLine1:
				return UtilitiesColor.white;
			case shapeIdLine2:
				return UtilitiesColor.white;
			case shapeIdRectangle1:
				return null;
			case shapeIdRectangle2:
				return null;
			case shapeIdPolyline3:
				return UtilitiesColor.white;
			case shapeIdPolyline4:
				return UtilitiesColor.white;
			case shapeIdIndicatorCouldNotExit:
				return null;
		}
		return super.getShapeLineColor(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdInfoSize:
				return UtilitiesColor.blue;
			case shapeIdInfoOut:
				return UtilitiesColor.blue;
			case shapeIdInfoIn:
				return UtilitiesColor.blue;
			case shapeIdBackground:
				// The background color depends on whether the in port has counted any entity.
				return IndicatorColors.backgroundColor(in.count() > 0);
			case shapeIdBarActive:
				return IndicatorColors.activeBarColor;
			case shapeIdInfoButton:
				return IndicatorColors.infoButtonColor;
			case shapeIdRectangle1:
				return UtilitiesColor.white;
			case shapeIdRectangle2:
				return UtilitiesColor.white;
			case shapeIdIndicatorCouldNotExit:
				return IndicatorColors.couldNotExitColor;
		}
		return super.getShapeFillColor(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return LINE_STYLE_SOLID;
			case shapeIdBackground:
				return LINE_STYLE_SOLID;
			case shapeIdBarActive:
				return LINE_STYLE_SOLID;
			case shapeIdInfoButton:
				return LINE_STYLE_SOLID;
			case shapeIdInfoButtonLine:
				return LINE_STYLE_SOLID;
			case shapeIdLine:
				return LINE_STYLE_SOLID;
			case shapeIdLine1:
				return LINE_STYLE_SOLID;
			case shapeIdLine2:
				return LINE_STYLE_SOLID;
			case shapeIdRectangle1:
				return LINE_STYLE_SOLID;
			case shapeIdRectangle2:
				return LINE_STYLE_SOLID;
			case shapeIdPolyline3:
				return LINE_STYLE_SOLID;
			case shapeIdPolyline4:
				return LINE_STYLE_SOLID;
			case shapeIdIndicatorCouldNotExit:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdLine:
				return 2;
			case shapeIdLine1:
				return 2;
			case shapeIdLine2:
				return 2;
			case shapeIdPolyline3:
				return 2;
			case shapeIdPolyline4:
				return 2;
			case shapeIdIndicatorCouldNotExit:
				return 0;
		}
		return super.getShapeLineWidth(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdInfoButtonLine:
				return 10;
			case shapeIdLine:
				return 10;
			case shapeIdLine1:
				return 10;
			case shapeIdLine2:
				return 0;
		}
		return super.getShapeLineDx(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdInfoButtonLine:
				return 10;
			case shapeIdLine:
				return 0;
			case shapeIdLine1:
				return 0;
			case shapeIdLine2:
				return 22;
		}
		return super.getShapeLineDy(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdBackground:
				return 40;
			case shapeIdBarActive:
				// The active bar width comes from IndicatorColors, given whether the block holds
				// entities and the full width 40, which is also the background width.
				return IndicatorColors.activeBarWidth(this, size() > 0, 40);
			case shapeIdRectangle1:
				return 7;
			case shapeIdRectangle2:
				return 7;
			case shapeIdIndicatorCouldNotExit:
				return 12;
		}
		return super.getShapeWidth(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdBackground:
				return 30;
			case shapeIdBarActive:
				return 30;
			case shapeIdRectangle1:
				return 4;
			case shapeIdRectangle2:
				return 4;
			case shapeIdIndicatorCouldNotExit:
				return 20;
		}
		return super.getShapeHeight(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdIndicatorCouldNotExit:
				return 6;
		}
		return super.getShapeRadiusX(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdIndicatorCouldNotExit:
				// The radius in y equals the radius in x, so the indicator uses radius 6 on both
				// axes.
				return getShapeRadiusX(shapeId, pointIndex);
		}
		return super.getShapeRadiusY(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return 5;
			case shapeIdInfoButton:
				return 3;
			case shapeIdPolyline3:
				return 3;
			case shapeIdPolyline4:
				return 4;
		}
		return super.getShapeNPoints(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return true;
			case shapeIdInfoButton:
				return true;
		}
		return super.isShapeClosed(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return clickSensorDx ;
			case shapeIdInfoButton:
				return infoButtonDx ;
			case shapeIdPolyline3:
				return polyline3Dx ;
			case shapeIdPolyline4:
				return polyline4Dx ;
		}
		return super.getShapePointsDx(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdClickSensor:
				return clickSensorDy ;
			case shapeIdInfoButton:
				return infoButtonDy ;
			case shapeIdPolyline3:
				return polyline3Dy ;
			case shapeIdPolyline4:
				return polyline4Dy ;
		}
		return super.getShapePointsDy(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdInfoSize:
				// Shows size(), the total over seize, moveToCell, approach, lift and delay.
				return size();
			case shapeIdInfoOut:
				return out.count();
			case shapeIdInfoIn:
				// The in text is taken from the inner needSeize block's shape 1, since every
				// entity enters through needSeize.
				return needSeize.getShapeText( 1);
		}
		return super.getShapeText(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdInfoSize:
				return infoSizeFont;
			case shapeIdInfoOut:
				return infoOutFont;
			case shapeIdInfoIn:
				return infoInFont;
		}
		return super.getShapeFont(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int pointIndex){
		switch(shapeId){
			case shapeIdInfoSize:
				return ALIGNMENT_CENTER;
			case shapeIdInfoOut:
				return ALIGNMENT_LEFT;
			case shapeIdInfoIn:
				return ALIGNMENT_RIGHT;
		}
		return super.getShapeTextAlignment(shapeId, pointIndex);
	}
	
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId){
		switch(shapeId){
			case noShape:
				return null;
		}
		return super.getPersistentShape(shapeId);
	}
	
	@MireMexInternalCodegenAPI
	private void drawPorts(final Panel panel, final Graphics2D p, boolean skipDraw, boolean showLabel){
		// When a label is to be shown but drawing is skipped, no ports are drawn.
		if(showLabel && skipDraw) return;
		drawPort(panel, p, 50, 50, -20, 10, null, in);
		drawPort(panel, p, 90, 50, 10, 10, null, out);
	}
	
	@MireMexInternalCodegenAPI
	private void drawParameters(final Panel panel, final Graphics2D p, boolean skipDraw){
		// Function-valued parameters are drawn with a null value, while field-backed ones pass
		// their current value.
		if (!skipDraw) drawParameter(panel, p, 600, 50, 10, 0, "rackSystem", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 100, 10, 0, "autoChooseCell", autoChooseCell, 0);
		if (!skipDraw) drawParameter(panel, p, 600, 150, 10, 0, "row", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 200, 10, 0, "position", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 250, 10, 0, "level", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 300, 10, 0, "leftAisle", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 350, 10, 0, "closeToFront", closeToFront, 0);
		if (!skipDraw) drawParameter(panel, p, 600, 1350, 10, 0, "movementDestination", movementDestination, 0);
		if (!skipDraw) drawParameter(panel, p, 640, 1390, 10, 0, "elevationTimePerLevel", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1450, 10, 0, "useDelay", useDelay, 0);
		if (!skipDraw) drawParameter(panel, p, 600, 1500, 10, 0, "delayTime", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1800, 10, 0, "entityLocationQueue", entityLocationQueue, 0);
		if (!skipDraw) drawParameter(panel, p, 600, 400, 10, 0, "useResources", useResources, 0);
		if (!skipDraw) drawParameter(panel, p, 600, 430, 10, 0, "resourceSets", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 550, 10, 0, "moveWithSpeedOfResourceUnit", moveWithSpeedOfResourceUnit, 0);
		if (!skipDraw) drawParameter(panel, p, 620, 570, 10, 0, "movingResource", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 650, 10, 0, "priority", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 700, 10, 0, "taskMayPreemptOtherTasks", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 750, 10, 0, "taskPreemptionPolicy", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 640, 830, 10, 0, "terminatedTasksEnter", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1150, 10, 0, "suspendResumeEntities", suspendResumeEntities, 0);
		if (!skipDraw) drawParameter(panel, p, 600, 1300, 10, 0, "resourcesGoHome", resourcesGoHome, 0);
		if (!skipDraw) drawParameter(panel, p, 600, 900, 10, 0, "wrapUpTaskPolicyType", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 650, 980, 10, 0, "wrapUpTaskPriority", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 650, 1000, 10, 0, "wrapUpTaskPreemptionPolicy", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 590, 10, 0, "customizeResourceChoice", customizeResourceChoice, 0);
		if (!skipDraw) drawParameter(panel, p, 620, 610, 10, 0, "resourceChoiceCondition", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1550, 10, 0, "onEnter", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1600, 10, 0, "onResourcesArrived", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1650, 10, 0, "onDelayStarts", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1700, 10, 0, "onDelayEnds", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1750, 10, 0, "onExit", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1100, 10, 0, "onTaskTerminated", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1200, 10, 0, "onTaskSuspended", null, 4096);
		if (!skipDraw) drawParameter(panel, p, 600, 1250, 10, 0, "onTaskResumed", null, 4096);
	}	
	
	@MireMexInternalCodegenAPI
	private void drawPlainVariables(final Panel panel, final Graphics2D p, boolean skipDraw){
		if(!skipDraw) drawPlainVariable(panel, p, 620, 770, 10, 0, "PP_NO_PREEMPTION", PP_NO_PREEMPTION, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 810, 10, 0, "PP_TERMINATE_SERVING", PP_TERMINATE_SERVING, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 850, 10, 0, "PP_SEIZE_ANY_RESOURCE", PP_SEIZE_ANY_RESOURCE, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 870, 10, 0, "PP_WAIT_FOR_ORIGINAL_RESOURCE", PP_WAIT_FOR_ORIGINAL_RESOURCE, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 790, 10, 0, "PP_CONTINUE_WITHOUT_RESOURCE", PP_CONTINUE_WITHOUT_RESOURCE, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 1410, 10, 0, "DEST_CELL_BASE", DEST_CELL_BASE, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 1430, 10, 0, "DEST_AISLE", DEST_AISLE, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 1370, 10, 0, "DEST_CELL_LEVEL", DEST_CELL_LEVEL, true);
		if(!skipDraw) drawPlainVariable(panel, p, 670, 1020, 10, 0, "WPP_NO_PREEMPTION", WPP_NO_PREEMPTION, true);
		if(!skipDraw) drawPlainVariable(panel, p, 670, 1040, 10, 0, "WPP_TERMINATE", WPP_TERMINATE, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 920, 10, 0, "WRAP_UP_ALWAYS", WRAP_UP_ALWAYS, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 940, 10, 0, "WRAP_UP_IF_NO_TASKS", WRAP_UP_IF_NO_TASKS, true);
		if(!skipDraw) drawPlainVariable(panel, p, 620, 960, 10, 0, "WRAP_UP_PRIORITY_BASED", WRAP_UP_PRIORITY_BASED, true);
	}
	
	@MireMexInternalCodegenAPI
	private void drawFunctions(final Panel panel, final Graphics2D p, boolean skipDraw){
		if (!skipDraw) drawFunction(panel, p, 750, 50, 10, 0, "queueSize");
		if (!skipDraw) drawFunction(panel, p, 750, 70, 10, 0, "size");
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(final Panel panel, 
						final Graphics2D p,
						boolean skipDraw,
						boolean showLabel){
		// The superclass always receives true for showLabel; the caller's flag is used only for
		// this block's ports.
		super.drawModelElements(panel, p, skipDraw, true);
		drawPorts(panel, p, skipDraw, showLabel);
		drawParameters(panel, p, skipDraw);
		drawPlainVariables(panel, p, skipDraw);
		drawFunctions(panel, p, skipDraw);
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectParameters(final Panel panel, double x, double y, boolean skipDraw){
		// Only the field-backed parameters are inspectable, and the checks run in order, so the
		// first element under the point wins.
		if (!skipDraw && modelElementContains(x, y, 600, 100)) {
			panel.addInspect(600, 100, this, "autoChooseCell");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 350)) {
			panel.addInspect(600, 350, this,"closeToFront");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 1350)) {
			panel.addInspect(600, 1350, this,"movementDestination");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 1450)) {
			panel.addInspect(600, 1450, this, "useDelay");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 1800)) {
			panel.addInspect(600, 1800, this, "entityLocationQueue");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 400)) {
			panel.addInspect(600, 400, this, "useResources");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 550)) {
			panel.addInspect(600, 550, this, "moveWithSpeedOfResourceUnit");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 1150)) {
			panel.addInspect(600, 1150, this, "suspendResumeEntities");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 1300)) {
			panel.addInspect(600, 1300, this,"resourcesGoHome");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 600, 590)) {
			panel.addInspect(600, 590, this,"customizeResourceChoice");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariables(final Panel panel, double x, double y, boolean skipDraw){
		if (!skipDraw && modelElementContains(x, y, 620, 770)) {
			panel.addInspect(620, 770, this, "PP_NO_PREEMPTION");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 810)) {
			panel.addInspect(620, 810, this, "PP_TERMINATE_SERVING");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 850)) {
			panel.addInspect(620, 850, this, "PP_SEIZE_ANY_RESOURCE");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 870)) {
			panel.addInspect(620, 870, this, "PP_WAIT_FOR_ORIGINAL_RESOURCE");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 790)) {
			panel.addInspect(620, 790, this, "PP_CONTINUE_WITHOUT_RESOURCE");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 1410)) {
			panel.addInspect(620, 1410, this, "DEST_CELL_BASE");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 1430)) {
			panel.addInspect(620, 1430, this, "DEST_AISLE");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 1370)) {
			panel.addInspect(620, 1370, this, "DEST_CELL_LEVEL");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 670, 1020)) {
			panel.addInspect(670, 1020, this, "WPP_NO_PREEMPTION");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 670, 1040)) {
			panel.addInspect(670, 1040, this, "WPP_TERMINATE");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 920)) {
			panel.addInspect(620, 920, this, "WRAP_UP_ALWAYS");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 940)) {
			panel.addInspect(620, 940, this, "WRAP_UP_IF_NO_TASKS");
			return true;
		}
		if (!skipDraw && modelElementContains(x, y, 620, 960)) {
			panel.addInspect(620, 960, this, "WRAP_UP_PRIORITY_BASED");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean inspectPorts(final Panel panel, double x, double y, boolean skipDraw, boolean showLabel){
		if(showLabel && skipDraw ) return false;
		if( modelElementContains(x, y, 50, 50) ){
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if( modelElementContains(x, y, 90, 50) ){
			panel.addInspect(90, 50, this, "out");
			return true;
		}
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(final Panel panel, double x, double y, int modifiers, boolean skipDraw, boolean present){
		// Parameters are tried first, then constants, then ports, and the superclass handles the
		// click only when none of them matched.
		if (inspectParameters(panel, x, y, skipDraw)) return true;
		if (inspectPlainVariables(panel, x, y, skipDraw)) return true;
		if (inspectPorts(panel, x, y, skipDraw, present))return true;
		return super.onClickModelAt(panel, x, y, modifiers, skipDraw, true);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(final Port<?,?> port){
		if (port == in) return "in";
		if (port == out) return "out";
		return super.getNameOf(port);
	}
	
	/**
	 * In doCreate this port is mapped onto needSeize.in and out onto exit.out, so entities pass
	 * straight into and out of the inner flowchart.
	 */
	public FlowchartMappedPort  in = new FlowchartMappedPort(this);
	
	public FlowchartMappedPort  out = new FlowchartMappedPort(this);

	@MireMexInternalCodegenAPI
	@Override
	public void  onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal(); 
	}

	@MireMexInternalCodegenAPI
	@Override
	public void  instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal(); 
		 // The inner blocks are built here after the base structure; the engine constructor also
		 // calls createChildBlocks.
		 createChildBlocks(); 
	}

	@MireMexInternalCodegenAPI
	public void  setupExt_xjal(AgentExtension arg0){
		// The speed is set only on extensions that are both spatial-metric and space-typed.
		if(arg0 instanceof ExtAgentWithSpatialMetrics && arg0 instanceof ExtWithSpaceType){
			((ExtAgentWithSpatialMetrics)arg0).setSpeed(0.016666666666666666, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	private void  createChildBlocks(){
		// Every inner block exists before doCreate configures any of them, which matters because
		// the release, detach and canceled-unit release defaults reference seize.
		needSeize = createNeedSeize();
		moveToCell = createMoveToCell();
		seize = createSeize();
		needDelay = createNeedDelay();
		delay = createDelay();
		needRelease = createNeedRelease();
		release = createRelease();
		exit = createExit();
		approach = createApproach();
		lift = createLift();
		needApproach = createNeedApproach();
		needLift = createNeedLift();
		detach = createDetach();
		returnFromAisle = createReturnFromAisle();
		resourceEnd = createResourceEnd();
		moveToAisle = createMoveToAisle();
		releaseForCanceledUnits = createReleaseForCanceledUnits();
	}

	@MireMexInternalCodegenAPI
	private static void  afterChildBlocks(){}

	/** 
	 * Creates a new block with specified parameters.
	 *
	 * @param owner the engine.
	 * @param parent the owner agent.
	 * @param parentList the population that the newly created block belongs to.
	 */
	public RackStore(Engine owner, Agent parent, AgentList<? extends RackStore > parentList){
		super(owner, parent, parentList);
		// Inner blocks are created immediately, so the propagating setters can reach seize from
		// then on.
		createChildBlocks();
	}
	
	/** 
	 * Creates a new block.
	 */ 
	public RackStore(){}

	/** 
	 * Creates a new block with specified parameters.
	 */ 
	public RackStore(
		boolean autoChooseCell,
		boolean closeToFront,
		RackDestination movementDestination,
		boolean useDelay,
		AnimationStaticLocationProvider entityLocationQueue,
		boolean useResources,
		boolean moveWithSpeedOfResourceUnit,
		boolean suspendResumeEntities,
		boolean resourcesGoHome,
		boolean customizeResourceChoice){
		// The values are marked as set and assigned directly, without onChange and without
		// propagation to inner blocks, which do not exist yet.
		markParametersAreSet();
		this.autoChooseCell = autoChooseCell;
		this.closeToFront = closeToFront;
		this.movementDestination = movementDestination;
		this.useDelay = useDelay;
		this.entityLocationQueue = entityLocationQueue;
		this.useResources = useResources;
		this.moveWithSpeedOfResourceUnit = moveWithSpeedOfResourceUnit;
		this.suspendResumeEntities = suspendResumeEntities;
		this.resourcesGoHome = resourcesGoHome;
		this.customizeResourceChoice = customizeResourceChoice;
	}

	@MireMexInternalCodegenAPI
	private static void  afterConstructors(){}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate(){
		super.doCreate();
		// tempPosition is created before any inner block can take an entity, since
		// computePositions passes it to the rack.
		initPlainVariables();
		// Each inner block gets its defaults before it is created in the engine.
		configureNeedSeize(needSeize);
		finishNeedSeize(needSeize);
		configureMoveToCell(moveToCell);
		finishMoveToCell(moveToCell);
		configureSeize(seize);
		finishSeize(seize);
		configureNeedDelay(needDelay);
		finishNeedDelay(needDelay);
		configureDelay(delay);
		finishDelay(delay);
		configureNeedRelease(needRelease);
		finishNeedRelease(needRelease);
		configureRelease(release);
		finishRelease(release);
		// exit and resourceEnd are created without a configure step because they have no defaults
		// to apply.
		finishExit(exit);
		configureApproach(approach);
		finishApproach(approach);
		configureLift(lift);
		finishLift(lift);
		configureNeedApproach(needApproach);
		finishNeedApproach(needApproach);
		configureNeedLift(needLift);
		finishNeedLift(needLift);
		configureDetach(detach);
		finishDetach(detach);
		configureReturnFromAisle(returnFromAisle);
		finishReturnFromAisle(returnFromAisle);
		finishResourceEnd(resourceEnd);
		configureMoveToAisle(moveToAisle);
		finishMoveToAisle(moveToAisle);
		configureReleaseForCanceled(releaseForCanceledUnits);
		finishReleaseForCanceled(releaseForCanceledUnits);
		
		// The wiring follows the flow: needSeize to seize or moveToCell, then needApproach,
		// approach, needLift, detach and lift, then needDelay, delay, needRelease, release and
		// exit.
		moveToCell.out.connect(needApproach.in);
		in.map(needSeize.in);
		out.map(exit.out);
		needRelease.outF.connect(release.in);
		needRelease.outT.connect(exit.in);
		needSeize.outF.connect(seize.in);
		seize.out.connect(moveToCell.in);
		needSeize.outT.connect(moveToCell.in);
		needDelay.outT.connect(needRelease.in);
		needDelay.outF.connect(delay.in);
		delay.out.connect(needRelease.in);
		exit.in.connect(release.out);
		needApproach.outF.connect(approach.in);
		detach.in.connect(needLift.outF);
		approach.out.connect(needLift.in);
		needLift.outT.connect(needDelay.in);
		lift.out.connect(needDelay.in);
		needApproach.outT.connect(needDelay.in);
		detach.out.connect(lift.in);
		// Units leave release through wrapUp into returnFromAisle, then either go directly to
		// resourceEnd or pass through moveToAisle first; canceled units skip to resourceEnd.
		release.wrapUp.connect(returnFromAisle.in);
		resourceEnd.in.connect(returnFromAisle.outT);
		returnFromAisle.outF.connect(moveToAisle.in);
		moveToAisle.out.connect(resourceEnd.in);
		releaseForCanceledUnits.wrapUp.connect(resourceEnd.in);
		// Initial conditions are set up only after every block exists and every connection is
		// made.
		setupInitialConditions_xjal(RackStore.class);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy(){
		// The ports and inner blocks are destroyed before the superclass, so inner blocks are torn
		// down while the block is still intact.
		in.onDestroy();
		out.onDestroy();
		needSeize.onDestroy();
		moveToCell.onDestroy();
		seize.onDestroy();
		needDelay.onDestroy();
		delay.onDestroy();
		needRelease.onDestroy();
		release.onDestroy();
		exit.onDestroy();
		approach.onDestroy();
		lift.onDestroy();
		needApproach.onDestroy();
		needLift.onDestroy();
		detach.onDestroy();
		returnFromAisle.onDestroy();
		resourceEnd.onDestroy();
		moveToAisle.onDestroy();
		releaseForCanceledUnits.onDestroy();
		super.onDestroy();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart()
	{
		super.doStart();
		
		// The inner blocks start in creation order after the superclass start.
		needSeize.start();
		moveToCell.start();
		seize.start();
		needDelay.start();
		delay.start();
		needRelease.start();
		release.start();
		exit.start();
		approach.start();
		lift.start();
		needApproach.start();
		needLift.start();
		detach.start();
		returnFromAisle.start();
		resourceEnd.start();
		moveToAisle.start();
		releaseForCanceledUnits.start();
	}		
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables(){
		// A fresh Position per instance, reused for every position query of this block.
		tempPosition = new Position();
	}	
	
	@Override
	public List<Object> getEmbeddedObjects()
	{
		List<Object> _superList = super.getEmbeddedObjects();
		// Appends the inner blocks to the superclass list when there is one, otherwise to a new
		// list.
		List<Object> _elementList = _superList != null ? _superList: new LinkedList<Object>();
		_elementList.add(needSeize);
		_elementList.add(moveToCell);
		_elementList.add(seize);
		_elementList.add(needDelay);
		_elementList.add(delay);
		_elementList.add(needRelease);
		_elementList.add(release);
		_elementList.add(exit);
		_elementList.add(approach);
		_elementList.add(lift);
		_elementList.add(needApproach);
		_elementList.add(needLift);
		_elementList.add(detach);
		_elementList.add(returnFromAisle);
		_elementList.add(resourceEnd);
		_elementList.add(moveToAisle);
		_elementList.add(releaseForCanceledUnits);
		return _elementList;
	}
	
	/** Position object reused when cell and aisle positions are computed. */
	private Position tempPosition;
	
	@Override
	public AgentList<? extends RackStore> getPopulation() {
		return super.getPopulation();
	}
	
	@Override
	public List<? extends RackStore> agentsInRange(final double cur) {
		return super.agentsInRange(cur);
	}
	
	@MireMexInternalAPI
	public SelectOutput<T>  needSeize;
	
	@MireMexInternalAPI
	public MoveTo<T>  moveToCell;
	
	@MireMexInternalAPI
	public Seize<T>  seize;
	
	@MireMexInternalAPI
	public SelectOutput<T>  needDelay;
	
	@MireMexInternalAPI
	public Delay<T>  delay;
	
	@MireMexInternalAPI
	public SelectOutput<T>  needRelease;
	
	@MireMexInternalAPI
	public Release<T>  release;
	
	@MireMexInternalAPI
	public PlainTransfer<T>  exit;
	
	@MireMexInternalAPI
	public MoveTo<T>  approach;
	
	@MireMexInternalAPI
	public MoveTo<T>  lift;
	
	@MireMexInternalAPI
	public SelectOutput<T>  needApproach;
	
	@MireMexInternalAPI
	public SelectOutput<T>  needLift;
	
	@MireMexInternalAPI
	public ResourceDetach<Agent >  detach;
	
	@MireMexInternalAPI
	public SelectOutput<T>  returnFromAisle;
	
	@MireMexInternalAPI
	public ResourceTaskEnd<Agent >  resourceEnd;
	
	@MireMexInternalAPI
	public MoveTo<T>  moveToAisle;
	
	@MireMexInternalAPI
	public Release<T>  releaseForCanceledUnits;

	@MireMexInternalCodegenAPI private static final long serialVersionUID = -6158098638818153313L;

	@MireMexInternalCodegenAPI private static short flags = 0;

	/** Cell reserved for an entity and the positions derived from it. */
	private final class CellState implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Held so computePositions can read the outer block's movementDestination and
		 * tempPosition.
		 */
		private RackStore owner = RackStore.this ;
		
		/**
		 * Number of released units still working for the entity; while above zero the entry
		 * outlives the entity's exit.
		 */
		int userCount = 0;
		/**
		 * Entity speed captured at entry, written back by removeCellState when
		 * moveWithSpeedOfResourceUnit is on.
		 */
		double speed;
		ResourcePool[][] resourceSets ;
		PalletRackAccess<?>  rackAccess ;
		int rowIndex ;
		int positionIndex ;
		int levelIndex ;
		/**
		 * Stays true in automatic cell choice; only the manual path asks leftAisle.
		 */
		boolean leftAisle = true ;
		double delayTime ;
		double aisleX , aisleY , aisleZ ;
		double aisleRotation ;
		double entryX ;
		double entryY ;
		double entryZ ;
		/**
		 * Height of the cell level entry, used as the lift target; set only for DEST_CELL_LEVEL.
		 */
		double destinationZ ;
		double elevationTime ;
		
		final RackSystem asRackSystem() {
			// Yields null when the rack access is not a RackSystem, which is what the callbacks
			// receive in that case.
			if(rackAccess instanceof RackSystem) { return (RackSystem)rackAccess; }
			return null;
		}
		
		final PalletRack asPalletRack() {
			if(rackAccess instanceof PalletRack) { return (PalletRack)rackAccess; }
			// A RackSystem resolves the pallet rack from rowIndex, so rowIndex has to be set
			// before this is called.
			if(rackAccess instanceof RackSystem) { return ((RackSystem)rackAccess).getPalletRack(rowIndex); }
			if(rackAccess instanceof RackDescriptor_xjal) { return ((RackDescriptor_xjal)rackAccess).palletRack; }
			return null;
		}
		
		final void computePositions() {
			Position position = null;
			// DEST_CELL_LEVEL falls through into DEST_CELL_BASE on purpose: it stores the level
			// entry z in destinationZ, then entry x, y and z come from level 0. Example: level 3
			// gives destinationZ from level 3 and the entry from level 0, while level 0 reuses the
			// first position.
			switch(owner.movementDestination) {
			case DEST_CELL_LEVEL:
				position = rackAccess.getPositionAtCellEntry(rowIndex, positionIndex, levelIndex, leftAisle, owner.tempPosition);
				destinationZ = position.z;
			case DEST_CELL_BASE:
				// The position is null when the case was entered directly for DEST_CELL_BASE, so
				// the base entry is always fetched then.
				if(levelIndex > 0 || position == null) {
					position = rackAccess.getPositionAtCellEntry(rowIndex, positionIndex, 0, leftAisle, owner.tempPosition);
				}
				entryX = position.x;
				entryY = position.y;
				entryZ = position.z;
				break;
			default:
				break;
			}
			// The aisle point is computed for every destination; each field is read right after
			// its call, before tempPosition is passed again.
			position = rackAccess.getPositionInAisle(rowIndex, positionIndex, leftAisle, owner.tempPosition);
			aisleX = position.x;
			aisleY = position.y;
			aisleZ = position.z;
			aisleRotation = position.rotation;
		}
		
		final boolean isUnused() {
			// Zero means no released unit still depends on this entry.
			return this.userCount == 0;
		}
	}
	
	/**
	 * Keyed by entity in insertion order; an entry is added in reserveCellFor and removed on exit,
	 * when the user count reaches zero, or when a task is terminated.
	 */
	private LinkedHashMap<T, CellState> cellStates = new LinkedHashMap<>();
	
	private CellState removeCellState(T agent, boolean permanent) {
		// A permanent removal takes the entry out at once; otherwise the entry stays while units
		// still count as users.
		CellState cellState = (permanent ? cellStates.remove(agent) : cellStates.get(agent));
		if(!permanent && cellState.isUnused()) cellStates.remove(agent);
		// The speed is restored on every removal path, whether or not the entry stays in the map.
		if(moveWithSpeedOfResourceUnit) { 
			agent.setSpeed(cellState.speed);
		}
		return cellState;
	}
	
	private CellState getCellState(T agent) {
		CellState cellState = cellStates.get(agent);
		// A missing entry becomes an error naming the entity instead of a null dereference in the
		// callers.
		if(cellState == null) throw error(Messages.get(Messages.agentNotInBlock, agent));
		return cellState;
	}
	
	private void reserveCellFor(T agent) {
		CellState cellState = new CellState();
		// The speed is saved before any resource speed is applied, so removeCellState can put it
		// back.
		cellState.speed = agent.getSpeed();
		if(useResources) { 
			cellState.resourceSets = resourceSets(agent);
			// With useResources, the sets are read once here and kept for the inner seize.
			if(TransferExt.isEmpty(cellState.resourceSets)) { error(Messages.get(Messages.emptyResourceSets, "resourceSets")); }
		}
		
		cellState.rackAccess = rackSystem(agent);
		if(cellState.rackAccess == null) { error(Messages.get(Messages.rackSystemNotSpecified)); }
		// Automatic choice asks the rack for a free cell and reserves it, passing the default
		// leftAisle of true; manual choice takes the indices from the callbacks and reserves
		// nothing here.
		if(autoChooseCell) {
			PalletRackLocation cell = cellState.rackAccess.getFreeCell(closeToFront);
			// A null free cell is reported as noFreeCell with the rack name.
			if(cell == null) { error(Messages.get(Messages.noFreeCell, TransferExt.nameOf(cellState.rackAccess))); }
			cellState.rowIndex = cell.row;
			cellState.positionIndex = cell.position;
			cellState.levelIndex = cell.level;
			cellState.rackAccess.reserve(cellState.rowIndex, cellState.positionIndex, cellState.levelIndex, cellState.leftAisle);
		} else {
			// Indices are stored before leftAisle is called, because asPalletRack needs rowIndex.
			cellState.rowIndex = row(agent);
			cellState.positionIndex = position(agent);
			cellState.levelIndex = level(agent);
			cellState.leftAisle = leftAisle(agent, cellState.asRackSystem(), cellState.asPalletRack());
		}
		if(useDelay) {
			// Computed only after the cell is fixed, because delayTime receives the row, position
			// and level.
			cellState.delayTime = delayTime(agent, cellState.asRackSystem(), cellState.asPalletRack(), cellState.rowIndex, cellState.positionIndex, cellState.levelIndex, SECOND); 
		}
		if(movementDestination == RackDestination.DEST_CELL_LEVEL) {
			// elevationTime from level
			cellState.elevationTime = cellState.levelIndex * elevationTimePerLevel(agent, SECOND);
		}
		// computePositions needs every index and leftAisle, so it runs last, and the entry is
		// published only after it finishes.
		cellState.computePositions();
		cellStates.put(agent, cellState);
	}
	
	private void releaseCellFor(T agent) {
		// Without resources the entry is removed for good; with resources it stays while released
		// units still count as users.
		CellState cellState = removeCellState(agent, !useResources);
		// The entity is put into the rack cell chosen at entry, with the same leftAisle used for
		// the reservation.
		cellState.rackAccess.put(cellState.rowIndex, cellState.positionIndex, cellState.levelIndex, cellState.leftAisle, agent);
		onExit(agent, cellState.asRackSystem(), cellState.asPalletRack(), cellState.rowIndex, cellState.positionIndex, cellState.levelIndex);
	}
	
	private void releaseUser(T agent) {
		CellState cellState = getCellState(agent);
		// Example: two released units give a count of 2; the first unit to finish leaves 1, the
		// second leaves 0 and removes the entry.
		if(--cellState.userCount == 0) { cellStates.remove(agent); }
	}
	
	private void notifyResourcesArrived(T agent) {
		// The speed changes only if the flag is on and movingResource names a pool; the unit is
		// looked up among those the entity holds from that pool.
		if(moveWithSpeedOfResourceUnit) {
			ResourcePool pool = movingResource(agent);
			if(pool != null) {
				if(pool.type != ResourceType.RESOURCE_MOVING) {
					error("Moving resource is required: %s", pool.getFullName());
				}
				
				EntityExtension agentExt = (EntityExtension)agent.ext(TransferExt.key);
				Agent resource = agentExt.findUnitInPool(pool, null);
				if(resource == null) {
					errorInModel(Messages.get(Messages.movingUnitNotFound, agent, pool.getFullName()));
				}
				// The entity takes the speed of the found unit, and removeCellState later restores
				// the speed saved at entry.
				agentExt.setSpeed(resource.getSpeed());
			}
		}
		onResourcesArrived(agent);
	}
/** Number of entities waiting in the inner seize block. */ 
public int queueSize(){
	// Counts only the entities currently inside the inner seize.
	return seize.size();
}

/** Total number of entities in the block. */ 
public int size(){
	// Sums the inner blocks where entities can stay; entities just passing through a select or
	// transfer block are not counted.
	return seize.size() + moveToCell.size() + approach.size() + lift.size() + delay.size();
}

@Override
@MireMexInternalAPI 
public FlowchartActivityType defaultAgentActivityType(){
		// Entities count as waiting by default; moveToCell switches them to WORK when they start
		// moving.
		return FlowchartActivityType.WAIT;
}

   @Override
   public String toString() {
      // The seize queue line appears only with useResources and the delay line only with useDelay,
      // while the moving count is always shown.
      String to_string = getFullName() + ": RackStore\n";
      to_string += Messages.get(Messages.cellChoiceLabel) + (autoChooseCell ? (Messages.get(Messages.cellChoiceAuto) + (closeToFront ? Messages.get(Messages.biasToFront) : Messages.get(Messages.biasToBase))) : Messages.get(Messages.cellChoiceManual)) + "\n";
      to_string += Messages.get(Messages.useResourcesLabel) + (useResources ? Messages.get(Messages.resourcesUsed) : Messages.get(Messages.resourcesNotUsed)) + "\n";
      to_string += Messages.get(Messages.useDelayLabel) + (useDelay ? Messages.get(Messages.delayUsed) : Messages.get(Messages.delayNotUsed)) + "\n";
		to_string += Messages.get(Messages.inPortLabel) + this.in + "\n";
		to_string += Messages.get(Messages.outPortLabel) + this.out + "\n";
  	   if (useResources) to_string += Messages.get(Messages.seizeQueueSizeLabel) + format(seize.queue.size()) + "\n";
      to_string += Messages.get(Messages.movingSizeLabel) + format(moveToCell.size()) + "\n";
      if (useDelay) to_string += Messages.get(Messages.delaySizeLabel) + format(delay.size()) + "\n";
		return to_string;
	}
}
