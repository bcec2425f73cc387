/*
 * Composite pedestrian flowchart block that walks each entering pedestrian either to a point, a
 * line or an area, or first to the start of a pathway and then along it to its end. Agents
 * arriving at the outer in port pass through enterBlock, which builds a per-agent AgentState in
 * agentStates from the current mode and location settings. pedGoToTarget then walks each agent to
 * state.target, and selectOutput sends those with no route end (state.path null) straight to
 * exitBlock, while the rest continue in pedGoToPath along state.channel. exitBlock and cancelBlock
 * drop the agent's state, fire onExit or onCancel, and are mapped to the outer out and ccl ports.
 * The peds set is a read-only live view of agentStates' keys, so size, contains and iteration
 * follow exactly the pedestrians currently registered; the remaining code handles parameter access
 * by name, the editor icon, and drawing and click inspection.
 */
package com.miremex.libraries.pedestrian;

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
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.Pathway;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Block that moves pedestrians from their current location to a target location.
 * <br>
 * <br>
 * PedGoTo can move pedestrians in two ways:
 * <br>
 * - Reach target: the pedestrian walks to a point, a target line or an area.
 * <br>
 * - Follow route: the pedestrian walks along a given pathway, optionally in reverse direction.
 * The pathway must be located on the same ground as the pedestrian.
 * <br>
 * <br>
 * Pedestrians that finished moving leave PedGoTo through port "out",
 * cancelled pedestrians leave it through port "ccl".
 * <br>
 * <br>
 * Peds in PedGoTo block can be accessed through set/list-like API:
 * <br>
 * - {@link #iterator()} – returns an iterator over the pedestrians in this block.
 * <br>
 * - {@link #contains(Agent)} – returns {@code true} if this block contains the specified pedestrian.
 * <br>
 * - {@link #countPeds()} – returns the number of peds that left PedGoTo.
 * <br>
 * <br>
 * Peds can be also removed from PedGoTo by methods:
 * <br>
 * - {@link #cancel} – cancels the movement of the given pedestrian.
 * <br>
 * - {@link #cancelAll()} – cancels the movement of all pedestrians in PedGoTo.
 * <br>
 * - {@link #remove(Agent)} – removes given pedestrian from PedGoTo.
 * <br>
 * - {@link #remove(Agent, FlowchartBlock)} – removes given pedestrian from PedGoTo on behalf of the given flowchart block.
 */
public  class PedGoTo<T extends Agent> extends PedBlock_xjal implements
		ResourceCompatibleBlock, Iterable<T>{
	
	//==>Parameters==<//
	/**
	 * Mode in which PedGoTo moves pedestrians
	 * */
	public PedConstants.GoToMode mode;
	/**
	 * Location type defines a target location for pedestrian.
	 * */
	public PedConstants.LocationType locationType;

	/**
	 * Shorthand aliases for the three location types; createLocation switches on locationType to
	 * pick the matching target builder, and drawVariables shows these constants as plain
	 * variables.
	 */
	public static final PedConstants.LocationType LOCATION_POINT = PedConstants.LocationType.POINT;
	public static final PedConstants.LocationType LOCATION_LINE = PedConstants.LocationType.LINE;
	public static final PedConstants.LocationType LOCATION_AREA = PedConstants.LocationType.AREA;

	/**
	 * Aliases for the two movement modes; registerAgent switches on mode when a pedestrian enters,
	 * and clearSettings compares the current mode against MODE_FOLLOW_ROUTE.
	 */
	public static final PedConstants.GoToMode MODE_REACH_TARGET = PedConstants.GoToMode.ReachTarget;
	public static final PedConstants.GoToMode MODE_FOLLOW_ROUTE = PedConstants.GoToMode.FollowRoute;

	/**
	 * Default used by setParametersToDefaultValues: pedestrians walk to a target location rather
	 * than along a route.
	 */
	@MireMexInternalCodegenAPI
	public PedConstants.GoToMode _mode_DefaultValue_xjal() {
		return MODE_REACH_TARGET;
	}

	public void set_mode(PedConstants.GoToMode mode) {
		// Assigning the value the field already holds returns early, so neither the change hook
		// nor onChange runs for a no-op set.
		if (mode == this.mode) {
			return;
		}

		// The old value is kept for the hook, while the field is written first, so inside the hook
		// this.mode already holds the new mode and the argument holds the old one.
		PedConstants.GoToMode previousMode = this.mode;
		this.mode = mode;
		onChange_mode_xjal(previousMode);
		onChange();
	}

	protected void onChange_mode() {
		// Passes the current mode as the previous argument, so the hook runs with old and new
		// values equal; this re-runs the hook for the present value without an actual change.
		onChange_mode_xjal(mode);
	}

	/**
	 * Empty hook: changing mode has no immediate effect on pedestrians already inside, because
	 * registerAgent reads mode only once, at entry, and stores the resulting plan in agentStates.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_mode_xjal(PedConstants.GoToMode previous) {}

	@MireMexInternalCodegenAPI
	public PedConstants.LocationType _locationType_DefaultValue_xjal() {
		// Default location type is a target line, so with default settings lineLocation runs on
		// entry and the locationLine callback must return a non-null line.
		return LOCATION_LINE;
	}

	public void set_locationType(PedConstants.LocationType locationType) {
		// Same no-op check and hook order as set_mode; a new locationType only affects pedestrians
		// that enter afterwards, since createLocation reads it once per entry.
		if (locationType == this.locationType) {
			return;
		}

		PedConstants.LocationType previousLocationType = this.locationType;
		this.locationType = locationType;
		onChange_locationType_xjal(previousLocationType);
		onChange();
	}

	protected void onChange_locationType() {
		// Re-runs the location type hook with the current value as both old and new.
		onChange_locationType_xjal(locationType);
	}

	/**
	 * Empty hook; pedestrians already inside keep the target built when they entered.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_locationType_xjal(PedConstants.LocationType previous) {}

	/**
	 * target line for the entering pedestrian
	 * */
	public TargetLine locationLine(T thisagent){return null;}
	/**
	 * coordinate x for the point target
	 * <p>
	 * thisagent - {@link Agent} instance
	 * <br>returnValue - return the x coordinate for target
	 * */
	public double locationX(T agent) { return 0; }
	/**
	 * coordinate y for the point target
	 * <p>
	 * thisagent - {@link Agent} instance
	 * <br>returnValue - return the y coordinate for target
	 * */
	public double locationY(T agent) { return 0; }
	/**
	 * AreaNode for selected shape
	 * <p>
	 * thisagent - {@link Agent} instance
	 * <br>returnValue - return AreaNode for target
	 * */
	public AreaNode locationArea(T thisagent){return null;}
	/**
	 * Pathway for selected shape
	 * <p>
	 * thisagent - {@link Agent} instance
	 * <br>returnValue - return Pathway for target
	 * */
	public Pathway route(T agent){return null;}
	/**
	 * use reverse direction walking through pathways
	 * <p>
	 * thisagent - {@link Agent} instance
	 * <br>returnValue - return {@code true} if agent walks in reverse direction through pathways,
	 * otherwise return {@code false}, default: {@code false }
	 * */
	public boolean walkInReverseDirection(T agent){return false;}
	/**
	 * Stored in meters, as the two unit getters below report. Each PedTarget built in
	 * createTargetState or createLocationState receives this value when the pedestrian enters, so
	 * later changes do not alter targets of pedestrians already walking.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double reachTolerance;

	@MireMexInternalCodegenAPI
	public double _reachTolerance_DefaultValue_xjal() {
		// Default tolerance of 0.25 meters, assigned by setParametersToDefaultValues.
		return 0.25;
	}

	/**
	 * Distance from the destination at which the pedestrian is considered to have reached it.
	 * <p>
	 * units - length units
	 * <br>returnValue - return parameter in length units
	 * */
	public double reachTolerance(LengthUnits units) { return METER.convertTo(reachTolerance, units); }
	/**
	 * set the parameter reachTolerance
	 * <p>
	 * value - the value of the parameter in units
	 * <br>units - the unit of length
	 * */
	public void set_reachTolerance(double value, LengthUnits units) { set_reachTolerance(units.convertTo(value, METER)); }
	/**
	 * set the parameter reachTolerance
	 * <p>
	 * reachTolerance - the value of the parameter in meters
	 * */
	public void set_reachTolerance(double reachTolerance) {
		// Exact double comparison: only an identical value is treated as unchanged; for example
		// setting 0.25 while the field holds 0.25 returns without running validation or onChange.
		if (reachTolerance == this.reachTolerance) {
			return;
		}

		// The field is updated before the hook, so onChange_reachTolerance_xjal validates the new
		// value held in this.reachTolerance and receives the old one as its argument.
		double previousReachTolerance = this.reachTolerance;
		this.reachTolerance = reachTolerance;
		onChange_reachTolerance_xjal(previousReachTolerance);
		onChange();
	}

	protected void onChange_reachTolerance() {
		// Re-validates the current tolerance by running the hook with the present value.
		onChange_reachTolerance_xjal(reachTolerance);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_reachTolerance_xjal(double previous) {
		// Only strictly negative tolerances are rejected; zero passes this check, and so does any
		// positive value.
		if(reachTolerance < 0)
			error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("reachTolerance", "0"));
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_reachTolerance() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_reachTolerance() {
		return METER;
	}

	//==>Callbacks==<//
	/**
	 * Callback that is called for each pedestrian when it is entering this element
	 * <p>
	 * agent - pedestrian that just entered
	 * */
	public void onEnter(T agent){}
	/**
	 * Callback that is called for each pedestrian when it is exiting this element
	 * <p>
	 * agent - pedestrian that just exited
	 * */
	public void onExit(T agent){}
	/**
	 * Callback that is called for each pedestrian when it leaves this element cancelled
	 * */
	public void onCancel(T agent){}
	/**
	 * Callback that is called for each pedestrian when it is manually removed from this element using API
	 * <p>
	 * agent - pedestrian that just removed
	 * */
	public void onRemove(T agent){}
	
	//==>Sub-blocks==<//
	/**
	 * Block moves a pedestrian to a target location
	 * 
	 * */
	public PedGoTo_xjal<T> pedGoToTarget;
	/**
	 * Block moves a pedestrian on a custom path
	 * */
	public PedGoTo_xjal<T> pedGoToPath;
	/**
	 * SelectOutput determines a path, which a pedestrian goes through
	 * */
	public SelectOutput<Agent> selectOutput;
	/**
	 * Block receives agents
	 * */
	public PlainTransfer<T> enterBlock;
	/**
	 * Block sends agents
	 * */
	public PlainTransfer<T> exitBlock;
	/**
	 * Block gets cancelled agents
	 * */
	public PlainTransfer<T> cancelBlock;

	@Override
	public void setParametersToDefaultValues(){
		// Inherited parameters are reset first, then this block's three fields are assigned
		// directly, so no change hooks, validation or onChange run during the reset.
		super.setParametersToDefaultValues();
		this.mode = _mode_DefaultValue_xjal();
		this.locationType = _locationType_DefaultValue_xjal();
		this.reachTolerance = _reachTolerance_DefaultValue_xjal();
	}
	@Override
	public boolean setParameter(String parameterName, Object value, boolean set) {
		// With set true the value goes through the matching setter (no-op check, validation hook,
		// onChange); with set false the field is written raw. Returns true when the name is one of
		// this block's parameters, otherwise the superclass decides.
		switch(parameterName){
		case "mode":{
			if(set)
				set_mode((PedConstants.GoToMode)value);
			else
				this.mode = (PedConstants.GoToMode)value;
			return true;
		}
		case "locationType":{
			if(set)
				set_locationType((PedConstants.LocationType)value);
			else
				this.locationType = (PedConstants.LocationType)value;
			return true;
		}
		case "reachTolerance":{
			// Casting to Number accepts any boxed numeric type, e.g. an Integer 1 becomes a
			// tolerance of 1.0 meters.
			if(set)
				set_reachTolerance(((Number)value).doubleValue());
			else
				this.reachTolerance = ((Number)value).doubleValue();
			return true;
		}
		}
		return super.setParameter(parameterName, value, set);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameterName) {
		// The method's own type variable T hides the class's T; the caller's expected type drives
		// the unchecked cast, and the tolerance is boxed as a Double.
		switch(parameterName){
		case "mode":
			return (T) this.mode;
		case "locationType":
			return (T) this.locationType;
		case "reachTolerance":
			return (T) Double.valueOf(this.reachTolerance);
		}
		return super.getParameter(parameterName);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	@Override
	public String[] getParameterNames() {
		// Built lazily once and cached in a static field, so every PedGoTo instance shares one
		// array: the superclass names followed by mode, locationType and reachTolerance.
		if(parameterNames == null){
			List<String> lst = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			lst.add("mode");
			lst.add("locationType");
			lst.add("reachTolerance");
			parameterNames = lst.toArray(new String[lst.size()]);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors10;
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Descriptors are computed once from the superclass map plus this class and cached
		// statically for all instances.
		if(elementDescriptors10 == null){
			elementDescriptors10 = createElementDescriptors(super.getElementDesciptors(), PedGoTo.class);
		}
		return elementDescriptors10;
	}

	@SuppressWarnings ("hiding")
	@MireMexInternalCodegenAPI
	static final protected short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;	
	@Override
	public String getNameOf(Agent agent){
		// Resolves each sub-block back to its field name by reference identity; any other agent is
		// passed to the superclass.
		if(agent == pedGoToTarget) return "pedGoToTarget";
		if(agent == pedGoToPath) return "pedGoToPath";
		if(agent == selectOutput) return "selectOutput";
		if(agent == enterBlock) return "enterBlock";
		if(agent == exitBlock) return "exitBlock";
		if(agent == cancelBlock) return "cancelBlock";
		return super.getNameOf(agent);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent){
		return super.getAnimationSettingsOf(agent);
	}
	@Override
	public String getNameOf(AgentList<?> list){
		return super.getNameOf(list);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list){
		return super.getAnimationSettingsOf(list);
	}
	protected PedGoTo_xjal<T> instantiate_pedGoToTarget_xjal(){
		// Raw anonymous subclass owned by this block. Its callbacks cast the agent to T and read
		// this block's per-agent state, which exists only after enterAgent registered the
		// pedestrian.
		return new PedGoTo_xjal(getEngine(), this, null){			
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType statisticsType){
				// Returns false for every statistics type, so this internal sub-block records
				// nothing to the database.
				return false;
			}
		
			/**
			 * target of the pedestrian in this block
			 *<p>
			 * agent - ped agent for getting its target
			 **/
			@Override
			public final PedTarget target(Agent agent){
				// The walk target is state.target: the configured location in ReachTarget mode, or
				// the first location of the route in FollowRoute mode.
				return PedGoTo.this.targetOf((T)agent);
			}
		
			/**
			 * marks the entering pedestrian as moving
			 *<p>
			 * agent - ped agent that entered
			 **/
			@Override
			public final void onEnter(Agent agent){ PedGoTo.this.setMovingActivity((T)agent); }
		};
	}
	private void configureTarget(PedGoTo_xjal<T> target) {
		// Configuration has to run before initializeTarget calls create on the sub-block; doCreate
		// keeps that order.
		applyTargetDefaults(target);
	}
	@MireMexInternalCodegenAPI 
	private void initializeTarget(PedGoTo_xjal<T> target) {
		// Creates the configured target walker; called only after configureTarget.
		createTarget(target);
	}
	private static void applyTargetDefaults(PedGoTo_xjal target)
	{
		// The target walker keeps its own default path choice, unlike applyPathDefaults, which
		// forces a custom path; obstacle and group-path flags take their defaults in both.
		target.pathChoice = target._pathChoice_DefaultValue_xjal();
		target.ignoreObstacles = target._ignoreObstacles_DefaultValue_xjal();
		target.disableGroupPaths = target._disableGroupPaths_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private static void createTarget(PedGoTo_xjal target) 
	{
		target.create();
	}
	protected PedGoTo_xjal<T> instantiate_pedGoToPath_xjal(){
		// Second anonymous walker, used only for pedestrians with a route; it reads both the route
		// end and the channel from the stored state.
		return new PedGoTo_xjal(getEngine(), this, null){			
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType statisticsType){
				return false;
			}
		
			/**
			 * get target of the pedestrian at the end of its route
			 *<p>
			 * agent - ped agent for getting its target
			 **/
			@Override
			public final PedTarget target(Agent agent){
				// The walk target is state.path, the last route location; selectOutput sends an
				// agent here only when that value is non-null.
				return PedGoTo.this.pathTargetOf((T)agent);
			}
		
			/**
			 * get channel by ped agent
			 *<p>
			 * agent - ped agent for getting its channel
			 **/
			@Override
			public final PedPath channel(Agent agent){
				// Supplies the channel built by createChannel in registerAgent, which pairs with
				// the custom path choice set in applyPathDefaults.
				return PedGoTo.this.channelOf((T)agent);
			}
		};
	}
	private void configurePath(PedGoTo_xjal<T> path) {
		this.applyPathDefaults(path);
	}
	@MireMexInternalCodegenAPI 
	private void initializePath(PedGoTo_xjal<T> path) {
		this.createPath(path);
	}
	private static void applyPathDefaults(PedGoTo_xjal path)
	{
		// Forces the custom path choice so the walker uses the channel from channelOf instead of
		// its default choice; obstacle and group-path flags keep their defaults.
		path.pathChoice = PedGoTo_xjal.PATH_CHOICE_CUSTOM;
		path.ignoreObstacles = path._ignoreObstacles_DefaultValue_xjal();
		path.disableGroupPaths = path._disableGroupPaths_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private static void createPath(PedGoTo_xjal path) 
	{
		path.create();
	}
	protected SelectOutput<Agent> instantiate_selectOutput_xjal(){
		// Branching block between the two walkers; it receives every agent that leaves
		// pedGoToTarget.out.
		return new SelectOutput<Agent>(getEngine(), this, null){		
			/**
			 * Pedestrians in reach target mode exit after the target, others continue along the route.
			 *<p>
			 * agent - an agent is tested on this condition.
			 **/
			@Override
			public final boolean condition(Agent agent){
				// True, via outT to exitBlock, when state.path is null, which is the case for
				// ReachTarget entries; false, via outF to pedGoToPath, for FollowRoute entries.
				// Deciding from stored state keeps the branch fixed at entry even if mode changes
				// later.
				return PedGoTo.this.pathTargetOf((T)agent) == null;
			}
		
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType statisticsType){
				return false;
			}
		
		};
	}
	private void configureSelectOutput(SelectOutput<Agent> selectOutput) {
		applySelectOutputDefaults(selectOutput);
	}
	@MireMexInternalCodegenAPI 
	private void initializeSelectOutput(SelectOutput<Agent> selectOutput) {
		this.createSelectOutput(selectOutput);
	}
	private static void applySelectOutputDefaults(SelectOutput<Agent> selectOutput) {
		// Makes condition a plain true or false test rather than a probability.
		selectOutput.conditionIsProbabilistic = false;
	}
	@MireMexInternalCodegenAPI 
	private static void createSelectOutput(SelectOutput<Agent> selectOutput) 
	 {
	    // Creates the branching block after its defaults are applied.
	    selectOutput.create();
	}
	protected PlainTransfer<T> instantiate_enterBlock_xjal(){
		// Entry point of the inner flowchart: doCreate maps its in port to the outer in port, and
		// its onEnter registers the pedestrian before the agent reaches pedGoToTarget, which reads
		// that state.
		return new PlainTransfer(getEngine(), this, null){		
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType statisticsType){
				return false;
			}
		
			/**
			 * Method called for each object when it enters the block.
			 *<p>
			 * agent - object entering the block
			 **/
			@Override
			public final void onEnter(Agent agent){ PedGoTo.this.enterAgent((T)agent); }
		};
	}
	/**
	 * The transfer blocks have no settings to apply; only creation is required, done in the
	 * initialize methods.
	 */
	private void configureEnterBlock(PlainTransfer<T> enterBlock) {
	}
	@MireMexInternalCodegenAPI 
	private void initializeEnterBlock(PlainTransfer<T> enterBlock) {
		this.createEnterBlock(enterBlock);
	}
	private static void applyEnterBlockDefaults()
	{
	}
	@MireMexInternalCodegenAPI 
	private static void createEnterBlock(PlainTransfer<?> enterBlock) 
	 {
	    // Creates the entry transfer block.
	    enterBlock.create();
	}
	protected PlainTransfer<T> instantiate_exitBlock_xjal(){
		// Collects both finished branches, selectOutput.outT and pedGoToPath.out; onEnter drops
		// the agent's state and runs onExit, and its out port is mapped to the outer out.
		return new PlainTransfer(getEngine(), this, null){		
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType statisticsType){
				return false;
			}
		
			/**
			 * Method called for each object when it enters the block.
			 *<p>
			 * agent - object entering the block
			 **/
			@Override
			public final void onEnter(Agent agent){ PedGoTo.this.exitAgent((T)agent); }
		};
	}
	private void configureExitBlock(PlainTransfer<T> exitBlock) {
	}
	@MireMexInternalCodegenAPI 
	private void initializeExitBlock(PlainTransfer<T> exitBlock) {
		this.createExitBlock(exitBlock);
	}
	private static void applyExitBlockDefaults()
	{
	}
	@MireMexInternalCodegenAPI 
	private static void createExitBlock(PlainTransfer<?> exitBlock) 
	 {
	    // Creates the exit transfer block.
	    exitBlock.create();
	}
	protected PlainTransfer<T> instantiate_cancelBlock_xjal(){
		// Collects ccl of both walkers; onEnter drops the agent's state and runs onCancel, and its
		// out port is mapped to the outer ccl.
		return new PlainTransfer(getEngine(), this, null){		
			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType statisticsType){
				return false;
			}
		
			/**
			 * Method called for each object when it enters the block.
			 *<p>
			 * agent - object entering the block
			 **/
			@Override
			public final void onEnter(Agent agent){ PedGoTo.this.cancelAgent((T)agent); }
		};
	}
	private void configureCancelBlock(PlainTransfer<T> cancelBlock) {
	}
	@MireMexInternalCodegenAPI 
	private void initializeCancelBlock(PlainTransfer<T> cancelBlock) {
		this.createCancelBlock(cancelBlock);
	}
	private static void applyCancelBlockDefaults()
	{
	}
	@MireMexInternalCodegenAPI 
	private static void createCancelBlock(PlainTransfer<?> cancelBlock) 
	 {
	    // Creates the cancel transfer block.
	    cancelBlock.create();
	}
	private PedTarget targetOf(T agent){
		// Looks the agent up in agentStates; the entry exists from enterAgent until exitAgent,
		// cancelAgent or one of the remove methods unregisters it.
		return agentStates.get(agent).target;
	}
	private void setMovingActivity(final T agent){
		// Called from pedGoToTarget's onEnter: marks the pedestrian's extension as doing a MOVE
		// activity with this block as the owner of that activity.
		PedExtensionUtils.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
	}
	private PedTarget pathTargetOf(T agent){
		// Route end for FollowRoute entries; null for ReachTarget entries, which is what
		// selectOutput tests.
		return agentStates.get(agent).path;
	}
	private PedPath channelOf(T agent){
		// Channel built from the route locations; null for ReachTarget entries.
		return agentStates.get(agent).channel;
	}
	/**
	 * True when the current mode is not FollowRoute. The selectOutput branch is decided from each
	 * pedestrian's state built by registerAgent instead, so a later mode change does not affect it.
	 */
	final  boolean clearSettings() {
		return mode != MODE_FOLLOW_ROUTE;
	}
	private void enterAgent(final T agent){
		// Registration comes before the user callback, so inside onEnter the pedestrian is already
		// counted by size, found by contains and visible to the iterator.
		registerAgent(agent);
		onEnter(agent);
	}
	private void exitAgent(final T agent) {
		// The state is removed before onExit, so inside onExit the pedestrian no longer counts in
		// size or contains.
		unregisterAgent(agent);
		onExit(agent);
	}
	private void cancelAgent(final T agent) {
		// Same order as exitAgent: unregistered first, then the user's onCancel runs.
		unregisterAgent(agent);
		onCancel(agent);
	}
	private PedTarget createTargetState(final T agent){
		// Resolves the target shape for the current locationType, asks it for its point under the
		// current settings, and bundles both with the tolerance converted to meters.
		final PathFeature location = createLocation(agent);
		final PedPoint2D point = location.getPoint(getSettings());
		return new PedTarget<>(location, point, reachTolerance(LengthUnits.METER));
	}
	private PathFeature createLocation(final T agent) {
		// Reads locationType at entry time; a value matching none of the three cases yields null.
		switch (locationType){
			case POINT:
				return pointLocation(agent);
			case LINE:
				return lineLocation(agent);
			case AREA:
				return areaLocation(agent);
			default:
				return null;
		}
	}
	private PathFeature lineLocation(final T agent) {
		// An error is reported when the callback returns no line; otherwise the line is resolved
		// to a path feature through the settings' shape manager.
		TargetLine line = locationLine(agent);
		if(line == null)
			error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("locationLine"));
		return getSettings().getShapeManager().getLocation(line);
	}
	private PathFeature pointLocation(final T agent) {
		// Uses the pedestrian's own ground; locationX and locationY are scaled with
		// ground.toModelLength, so with the default callbacks the target is the point (0, 0) on
		// that ground.
		PedGround_xjal ground = PedExtensionUtils.getPedGround(agent);
		double x = ground.toModelLength(locationX(agent));
		double y = ground.toModelLength(locationY(agent));
		PedPoint2D point = new PedPoint2D(x, y);
		return new GroundPointLocation(ground, point);
	}
	private PathFeature areaLocation(final T agent){
		// An error is reported when the callback returns no area; otherwise the area descriptor
		// from the settings supplies the area location.
		AreaNode area = locationArea(agent);
		if(area == null)
			error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("locationArea"));
		PedAreaDescriptor descriptor = getSettings().getAreaDescriptor(area);
		return descriptor.getAreaLocation();
	}
	/**
	 * Per-pedestrian movement plan built once in registerAgent: target is where pedGoToTarget
	 * walks, path is the route end for pedGoToPath, and channel is the route corridor. As a
	 * non-static inner class each instance also references its enclosing PedGoTo.
	 */
	final class AgentState implements Serializable {
		private static final long serialVersionUID = 1L;
		private PedTarget target;
		private PedTarget path;
		private PedPath channel;
		private PedGoTo owner;

		/**
		 * Private constructor: states are created only inside this block's registerAgent.
		 */
		private AgentState() {}
	}

	/**
	 * cancels moving ped and remove it from a block
	 * @param ped
	 */
	public void cancel(final T ped){
		// Asks both walkers to cancel the pedestrian; a cancelled pedestrian travels through ccl
		// to cancelBlock, which unregisters it and calls onCancel.
		pedGoToTarget.cancel(ped);
		pedGoToPath.cancel(ped);
	}
	/**
	 * cancels all moving peds and remove them from a block
	 */

	public void cancelAll(){
		// Cancels every pedestrian in both walkers; each one then passes through cancelBlock and
		// is unregistered there.
		pedGoToTarget.cancelAll();
		pedGoToPath.cancelAll();
	}

	/**
	* Checks reachTolerance and passes the call on to the sub-blocks.
	 */
	@Override
	final  void loadSettings()
	{
		// Inherited settings load first. The tolerance check also covers values assigned directly
		// by the parameter constructor or setParameter with set false, which skip the setter's
		// hook; then each walker loads its own settings.
		super.loadSettings();
		if (reachTolerance < 0 ) error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("reachTolerance", 0));
		pedGoToTarget.loadSettings();
		pedGoToPath.loadSettings();
	}
	/**
	 * Read-only view of agentStates' keys. Being transient it is not serialized, so readCustomData
	 * and setupPlainVariables_xjal recreate it, and doCreate sets it before any pedestrian can
	 * enter.
	 */
	private transient Set<T> peds;
	/**
	 * return true, if in PedGoTo exists entity of agent parameter
	 *<p>
	 * agent - an agent is tested on containment this function. 
	 **/
	public boolean contains(Agent agent){
		// Answers from the live key view, so it is true exactly while the agent has an entry in
		// agentStates.
		return peds.contains(agent);
	}

	public Set<T> getPeds(){
		// Returns the shared unmodifiable view; callers cannot change it, and it reflects later
		// entries and exits without being fetched again.
		return peds;
	}
	/**
	 * Insertion order of the LinkedHashMap makes the iterator return pedestrians in order of
	 * entry. A pedestrian registered again while still present gets its state replaced without
	 * changing its position in that order.
	 */
	private LinkedHashMap<T, AgentState> agentStates = new LinkedHashMap<>();
	private void registerAgent(final T agent){
		AgentState state = null;
		// The plan depends on the mode at the moment of entry; a later mode change does not touch
		// states already stored here.
		switch (mode){
			case ReachTarget:
				// ReachTarget: only the walk target is set; path and channel stay null, which
				// later sends the agent straight to exitBlock once pedGoToTarget releases it.
				state = new AgentState();
				state.target = createTargetState(agent);
				break;
			case FollowRoute:
				// FollowRoute: the route callback must return a pathway, otherwise an error is
				// reported.
				final Pathway route = route(agent);
				if(route == null)
					error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("route"));
				final PedExtension extension = PedExtensionUtils.getExtension(agent);
				final Ground ground = extension.getGround();
				// Reference comparison: the pedestrian's ground must be the same object as the
				// pathway's ground.
				if(ground != route.getGround())
					error(Messages.ParameterError.PATHWAY_LOCATED_DIFFERENT_GROUND.getMessage());
				boolean reverse = walkInReverseDirection(agent);
				// The shape manager turns the pathway into an ordered list of locations, reversed
				// when walkInReverseDirection returns true; both ends are read by index, so the
				// list must hold at least one location.
				List<PedPathwayLocation> solution = getSettings().getShapeManager().getLocations(route, reverse);
				// Example: a list of four locations gives startTarget from index 0 and endTarget
				// from index 3; with a single location both targets come from index 0.
				PedTarget startTarget = createLocationState(solution.get(0));
				PedTarget endTarget = createLocationState(solution.get(solution.size() - 1));
				// The channel spans every route location and is anchored at the start and end
				// points computed just above.
				PedPath channel = createChannel(solution, startTarget.getPoint(), endTarget.getPoint());
				state = new AgentState();
				// The agent first walks to the route start in pedGoToTarget; since path is
				// non-null, selectOutput then sends it into pedGoToPath toward endTarget along the
				// channel.
				state.target = startTarget;
				state.path = endTarget;
				state.channel = channel;
				break;
			default:
				// Any other mode leaves state null, which is then stored for the agent.
				break;
		}
		agentStates.put(agent, state);
	}
	private void unregisterAgent(final T agent) {
		// Removing an agent that has no entry leaves the map unchanged.
		agentStates.remove(agent);
	}
	private PedTarget createLocationState(final PedPathwayLocation location) {
		// Same construction as createTargetState, but the location comes from the pathway list
		// instead of the location type.
		final PedPoint2D point = location.getPoint(getSettings());
		return new PedTarget<>(location, point, reachTolerance(LengthUnits.METER));
	}
	public int size() {
		// Counts the registered pedestrians through the peds view.
		return getPeds().size();
	}
	/**
	 * return the count of agents that left the block through out or ccl
	 **/
	public long countPeds() {
		// Sum of the counters of exitBlock.out and cancelBlock.out; e.g. 7 finished and 2
		// cancelled pedestrians give 9.
		return exitBlock.out.count() + cancelBlock.out.count();
	}
	@MireMexInternalAPI
	/**
	 * to initialize private variables after restoring the object from a stream
	 * <p>
	 * stream - the stream to read data from in order to restore the object
	 **/
	public void readCustomData(ObjectInputStream in){
		// After deserialization the transient peds field is null; rebuilding the view over the
		// restored agentStates brings back size, contains and iteration.
		peds = Collections.unmodifiableSet(agentStates.keySet());
	}

	@Override
	/**
	 * return description of the object
	 **/
	public String toString(){
		// Formats the full name with the enter, exit and cancel counts, the current size and the
		// tolerance in meters.
		return Messages.BlockType.GO_TO.format(getFullName(),
			enterBlock.in.count(), exitBlock.out.count(), cancelBlock.out.count(),
			size(), reachTolerance(LengthUnits.METER));
	}
	@MireMexInternalAPI
	/**
	 * return the InPort of this block for the given port, or null if it does not belong to this block
	 *<p>
	 * outPortName - port
	 **/
	public InPort getInPort(Port<?, ?> outPortName) {
		// When the given port is out or ccl, or belongs to exitBlock or cancelBlock, the answer is
		// whatever enterBlock reports for its own out port; any other port gives null.
		if (outPortName == out || outPortName == ccl || exitBlock.getInPort(outPortName) != null || cancelBlock.getInPort(outPortName) != null)
			return enterBlock.getInPort((Port) enterBlock.out);
		return null;
	}
	private static PedPath createChannel(final List<PedPathwayLocation> solution, final PedPoint2D start, final PedPoint2D end) {
		// One ChannelPortal per route location, kept in route order, each built with a null second
		// argument and the fixed value 0.25; the start and end points come from the route's first
		// and last targets.
		List<ChannelPortal> states = new ArrayList<>(solution.size());
		for (PedPathwayLocation location : solution) {
			states.add(new ChannelPortal(location, null, 0.25));
		}
		return new PedPath(states, start, end);
	}

	@Override
	/**
	 * return the iterator over all pedestrians
	 **/
	public Iterator<T> iterator() {
		// Iterates the unmodifiable key view, so removing through the iterator throws
		// UnsupportedOperationException, and entries or exits during iteration can make it fail
		// with ConcurrentModificationException.
		return peds.iterator();
	}

	/**
	 * remove agent, extract him from any block and return him
	 **/
	public Agent remove(final Agent ped) {
		// Tries pedGoToTarget first with this block as initiator; the first walker that returns
		// the agent wins, then its state is dropped and onRemove runs. Returns null when neither
		// walker held it.
		Agent agent = pedGoToTarget.remove(ped, this);
		if(agent != null){
			unregisterAgent((T)agent);
			onRemove((T)agent);
			return agent;
		}
		// Second attempt in the route walker, with the same clean-up on success.
		agent = pedGoToPath.remove(ped, this);
		if(agent != null){
			unregisterAgent((T)agent);
			onRemove((T)agent);
			return agent;
		}
		return null;
	}
	/**
	 * removes the pedestrian from this PedGoTo on behalf of the given flowchart block
	 * @param ped pedestrian that needs to be removed
	 * @param initiator flowchart block
	 * @return pedestrian that has been removed, or null
	 */
	public Agent remove(Agent ped, FlowchartBlock initiator){
		// Same search order and clean-up as remove(Agent), but the removal is attributed to the
		// given initiator instead of this block.
		Agent agent = pedGoToTarget.remove(ped, initiator);
		if(agent != null){
			unregisterAgent((T)agent);
			onRemove((T)agent);
			return agent;
		}
		agent = pedGoToPath.remove(ped, initiator);
		if(agent != null){
			unregisterAgent((T)agent);
			onRemove((T)agent);
			return agent;
		}
		return null;
	}
	@Override
	/**
	* @return true if block has public presentation
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}
	@Override
	/**
	* @param popShape embedded agent
	* @return true if its presentation is visible
	 */
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent popShape)
	{
		return super.isEmbeddedAgentPresentationVisible(popShape);
	}
	/**
	 * Point offsets of the click-sensor outline relative to its origin; getTopBlock builds
	 * iconClickSensor from these five points, all with depth offset zero.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal()
	{return new double[]{0,0,38,38,30};}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal()
	{return new double[]{0,28,28,8,0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal()
	{return new double[]{0,0,0,0,0};}
	/**
	 * Point offset tables for icon polylines, cached in the static fields below and returned by
	 * getShapePointsDx and getShapePointsDy; each table's length matches getShapeNPoints for that
	 * shape, e.g. polyline has six.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal()
	{return new double[]{0,10,10};}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal()
	{return new double[]{0,10,0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDX_xjal()
	{return new double[]{0,4,0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDY_xjal()
	{return new double[]{0,4,8};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal()
	{return new double[]{0,0.75,4.25,3.25,6.375,8};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal()
	{return new double[]{0,-3.25,-5.875,0,2.625,7};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX_xjal()
	{return new double[]{0,-0.5,-2.875};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY_xjal()
	{return new double[]{0,3.5,6.5};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal()
	{return new double[]{0,0.875,3.125};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal()
	{return new double[]{0,3.125,4.375};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDX_xjal()
	{return new double[]{0,5,0};}
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDY_xjal()
	{return new double[]{0,3,6};}
	/**
	 * Colors are given as ARGB integers with the alpha flag set, so the top byte is used as
	 * transparency.
	 */
	protected static final Color _roundRectangle_Fill_Color = new Color(0x6D9ACD32,true);
	protected static final Color _iconBackground_Fill_Color = new Color(0xFF2EBB2E,true);
	protected static final Color _iconBarActive_Fill_Color = new Color(0xFF2EBB2E,true);
	/**
	 * Shape ids: 2 to 9 are persistent shapes returned by getPersistentShape, 10 to 30 are icon
	 * shapes described only through the getShape switches, and _SHAPE_NEXT_ID_xjal is the first id
	 * left free.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 3;
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 4;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 5;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 6;
	@MireMexInternalCodegenAPI
	protected static final int _text = 7;
	@MireMexInternalCodegenAPI
	protected static final int _group2 = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 9;
	protected static final int iconInfoOut = 10;
	protected static final int iconInfoIn = 11;
	protected static final int iconInfoOutCancel = 12;
	protected static final int iconInfoSize = 13;
	protected static final int iconInfo = 14;
	protected static final int iconBackground = 15;
	protected static final int iconBarActive = 16;
	protected static final int iconInfoButton = 17;
	protected static final int iconInfoButtonLine = 18;
	protected static final int iconLine1 = 19;
	protected static final int iconLine2 = 20;
	protected static final int oval = 21;
	protected static final int polyline = 22;
	protected static final int polyline1 = 23;
	protected static final int polyline2 = 24;
	protected static final int polyline3 = 25;
	protected static final int iconLine3 = 26;
	protected static final int iconMnemonic = 27;
	protected static final int indicatorCouldNotExit = 28;
	protected static final int indicatorCouldNotExitCancel = 29;
	protected static final int iconIndicators = 30;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 31;
	/**
	 * Top-level presentation: the superclass content plus the three labels and group2;
	 * getShapeGroupContent returns it for id 0.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{
		_ParametersLabel,
		_FunctionsLabel,
		_VariablesLabel,
		_group2
	});	
	/**
	 * Counter texts shown together when the counters are visible.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconInfo_content = new int[]{
		iconInfoOut,
		iconInfoIn,
		iconInfoOutCancel,
		iconInfoSize
	};
	/**
	 * Parts of the icon's drawn symbol, positioned relative to iconMnemonic.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconMnemonic_content = new int[]{
		iconLine1,
		iconLine2,
		oval,
		polyline,
		polyline1,
		polyline2,
		polyline3,
		iconLine3
	};
	/**
	 * Error dots for the out and ccl sides of the icon.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconIndicators_content = new int[]{
		indicatorCouldNotExit,
		indicatorCouldNotExitCancel
	};
	/**
	 * Static copies of the point tables, so each draw returns the same arrays instead of building
	 * new ones.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDX = _iconLine2_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDY = _iconLine2_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();
	/**
	 * Persistent shapes, created in getTopBlock and, for group2, in initGroup.
	 */
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapeRoundedRectangle roundRectangle1;
	protected ShapeRoundedRectangle roundRectangle;
	protected ShapeText text;
	protected ShapeGroup group2;
	protected ShapePolyLine iconClickSensor;
	@Override
	@MireMexInternalCodegenAPI
	/**
	 * Code executed when user clicks on a shape of the block icon.
	 * @param shape shape id
	 * @param elementIndex index of the clicked element, not used now
	 * @param x x-coordinate of the click
	 * @param y y-coordinate of the click
	 * @return if {@code true} block will be selected, otherwise block will not be selected.
	 */
	public boolean onShapeClick(int shape, int elementIndex, double x, double y)
	{
		// Returning true selects the block, false leaves the selection unchanged.
		switch(shape)
		{
			case iconInfo:
			{
				// Clicking the counters themselves hides them and turns the sensor red, without
				// selecting the block.
				setCountersVisible(false);
				iconClickSensor.setFillColor(UtilitiesColor.red);
				return false;
			}
			case iconInfoButton:
			{
				// Toggles the counters; the sensor turns gold while they are visible and red while
				// hidden.
				setCountersVisible(!isCountersVisible());
				iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
				return false;
			}
			case _iconClickSensor:
				// A click on the sensor outside the counters and button selects the block.
				return true;
			default:
				return super.onShapeClick(shape, elementIndex, x, y);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shape){
		// Group ids map to their member tables; other ids go to the superclass.
		switch(shape){
			case 0: return _presentation_content;
			case iconMnemonic: return _iconMnemonic_content;
			case iconInfo: return _iconInfo_content;
			case iconIndicators: return _iconIndicators_content;
			default: return super.getShapeGroupContent(shape);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shape){ 
		// Names for the icon shapes; unknown ids are resolved by the superclass.
		switch(shape){
			case iconInfoOut: return "iconInfoOut";
			case iconInfoIn: return "iconInfoIn";
			case iconInfoOutCancel: return "iconInfoOutCancel";
			case iconInfoSize: return "iconInfoSize";
			case iconInfo: return "iconInfo";
			case iconBackground: return "iconBackground";
			case iconBarActive: return "iconBarActive";
			case iconInfoButton: return "iconInfoButton";
			case iconInfoButtonLine: return "iconInfoButtonLine";
			case iconLine1: return "iconLine1";
			case iconLine2: return "iconLine2";
			case oval: return "oval";
			case polyline: return "polyline";
			case polyline1: return "polyline1";
			case polyline2: return "polyline2";
			case polyline3: return "polyline3";
			case iconLine3: return "iconLine3";
			case iconMnemonic: return "iconMnemonic";
			case indicatorCouldNotExit: return "indicatorCouldNotExit";
			case indicatorCouldNotExitCancel: return "indicatorCouldNotExitCancel";
			case iconIndicators: return "iconIndicators";
			default: return super.getNameOfShape(shape);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shape){ 
		// Shape kinds for the icon ids: four texts, three groups, rectangles, lines, ovals and
		// polylines.
		switch(shape){
			case iconInfoOut: return SHAPE_TEXT;
			case iconInfoIn: return SHAPE_TEXT;
			case iconInfoOutCancel: return SHAPE_TEXT;
			case iconInfoSize: return SHAPE_TEXT;
			case iconInfo: return SHAPE_GROUP;
			case iconBackground: return SHAPE_RECTANGLE;
			case iconBarActive: return SHAPE_RECTANGLE;
			case iconInfoButton: return SHAPE_POLYLINE;
			case iconInfoButtonLine: return SHAPE_LINE;
			case iconLine1: return SHAPE_LINE;
			case iconLine2: return SHAPE_POLYLINE;
			case oval: return SHAPE_OVAL;
			case polyline: return SHAPE_POLYLINE;
			case polyline1: return SHAPE_POLYLINE;
			case polyline2: return SHAPE_POLYLINE;
			case polyline3: return SHAPE_POLYLINE;
			case iconLine3: return SHAPE_LINE;
			case iconMnemonic: return SHAPE_GROUP;
			case indicatorCouldNotExit: return SHAPE_OVAL;
			case indicatorCouldNotExitCancel: return SHAPE_OVAL;
			case iconIndicators: return SHAPE_GROUP;
			default: return super.getShapeType(shape);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shape){
		switch(shape){
			// Counters show only when toggled on; each error dot shows while the matching inner
			// port is in error, exitBlock.out for the out side and cancelBlock.out for the ccl
			// side.
			case iconInfo:return isCountersVisible();
			case indicatorCouldNotExit:return exitBlock.out.isError();
			case indicatorCouldNotExitCancel:return cancelBlock.out.isError();
			default: return super.isShapeVisible(shape);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shape, int elementIndex){
		// Icon shapes sit around (300, -300), the same area where drawPorts places the in, out and
		// ccl ports; mnemonic parts are offsets inside iconMnemonic at (321, -297).
		switch(shape){
			case iconInfoOut: return 41.0;
			case iconInfoIn: return -1.0;
			case iconInfoOutCancel: return 29.0;
			case iconInfoSize: return 20.0;
			case iconInfo: return 300.0;
			case iconBackground: return 300.0;
			case iconBarActive: return 300.0;
			case iconInfoButton: return 330.0;
			case iconInfoButtonLine: return 330.0;
			case iconLine1: return -4.0;
			case iconLine2: return 7.0;
			case oval: return -9.0;
			case polyline: return -14.0;
			case polyline1: return -10.5;
			case polyline2: return -9.5;
			case polyline3: return 1.0;
			case iconLine3: return -3.0;
			case iconMnemonic: return 321.0;
			case indicatorCouldNotExit: return 40.0;
			case indicatorCouldNotExitCancel: return 30.0;
			case iconIndicators: return 300.0;
			default: return super.getShapeX(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shape, int elementIndex){
		// Vertical positions matching the horizontal ones above; counter texts are offsets within
		// iconInfo.
		switch(shape){
			case iconInfoOut: return 0.0;
			case iconInfoIn: return 0.0;
			case iconInfoOutCancel: return 14.0;
			case iconInfoSize: return -27.0;
			case iconInfo: return -300.0;
			case iconBackground: return -315.0;
			case iconBarActive: return -315.0;
			case iconInfoButton: return -315.0;
			case iconInfoButtonLine: return -315.0;
			case iconLine1: return -3.0;
			case iconLine2: return -7.0;
			case oval: return -11.0;
			case polyline: return -2.0;
			case polyline1: return -1.625;
			case polyline2: return -7.5;
			case polyline3: return 4.0;
			case iconLine3: return 7.0;
			case iconMnemonic: return -297.0;
			case indicatorCouldNotExit: return 0.0;
			case indicatorCouldNotExitCancel: return 10.0;
			case iconIndicators: return -300.0;
			default: return super.getShapeY(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shape, int elementIndex){
		// A null line color means the shape is drawn without an outline.
		switch(shape){
			case iconBackground: return null;
			case iconBarActive: return null;
			case iconInfoButton: return null;
			case iconInfoButtonLine: return UtilitiesColor.white;
			case iconLine1: return UtilitiesColor.white;
			case iconLine2: return UtilitiesColor.white;
			case oval: return null;
			case polyline: return UtilitiesColor.white;
			case polyline1: return UtilitiesColor.white;
			case polyline2: return UtilitiesColor.white;
			case polyline3: return null;
			case iconLine3: return UtilitiesColor.gold;
			case indicatorCouldNotExit: return null;
			case indicatorCouldNotExitCancel: return null;
			default: return super.getShapeLineColor(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shape, int elementIndex){
		switch(shape){
			case iconInfoOut: return UtilitiesColor.blue;
			case iconInfoIn: return UtilitiesColor.blue;
			case iconInfoOutCancel: return UtilitiesColor.blue;
			case iconInfoSize: return UtilitiesColor.blue;
			// The background color depends on whether enterBlock.in has a count above zero.
			case iconBackground: return PedColors.backgroundColor(enterBlock.in.count() > 0);
			case iconBarActive: return PedColors.barActiveColor;
			case iconInfoButton: return PedColors.infoButtonColor;
			case oval: return UtilitiesColor.white;
			case polyline3: return UtilitiesColor.gold;
			case indicatorCouldNotExit: return PedColors.errorColor;
			case indicatorCouldNotExitCancel: return PedColors.errorColor;
			default: return super.getShapeFillColor(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shape, int elementIndex){
		switch(shape){
			// Every outlined icon shape uses a solid line.
			case iconBackground: return LINE_STYLE_SOLID ;
			case iconBarActive: return LINE_STYLE_SOLID ;
			case iconInfoButton: return LINE_STYLE_SOLID ;
			case iconInfoButtonLine: return LINE_STYLE_SOLID ;
			case iconLine1: return LINE_STYLE_SOLID ;
			case iconLine2: return LINE_STYLE_SOLID ;
			case oval: return LINE_STYLE_SOLID ;
			case polyline: return LINE_STYLE_SOLID ;
			case polyline1: return LINE_STYLE_SOLID ;
			case polyline2: return LINE_STYLE_SOLID ;
			case polyline3: return LINE_STYLE_SOLID ;
			case iconLine3: return LINE_STYLE_SOLID ;
			case indicatorCouldNotExit: return LINE_STYLE_SOLID ;
			case indicatorCouldNotExitCancel: return LINE_STYLE_SOLID ;
			default: return super.getShapeLineStyle(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shape, int elementIndex){
		switch(shape){
			// Icon lines are 2 wide, iconLine3 1.5, and the error dots have zero width, so they
			// show no outline.
			case iconLine1: return 2.000000;
			case iconLine2: return 2.000000;
			case polyline: return 2.000000;
			case polyline1: return 2.000000;
			case polyline2: return 2.000000;
			case iconLine3: return 1.500000;
			case indicatorCouldNotExit: return 0.000000;
			case indicatorCouldNotExitCancel: return 0.000000;
			default: return super.getShapeLineWidth(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shape, int elementIndex){
		// Straight lines are given as a start point plus (dx, dy); e.g. iconLine1 runs 11 units
		// horizontally.
		switch(shape){
			case iconInfoButtonLine: return 10.000000;
			case iconLine1: return 11.000000;
			case iconLine3: return 7.000000;
			default: return super.getShapeLineDx(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shape, int elementIndex){
		switch(shape){
			case iconInfoButtonLine: return 10.000000;
			case iconLine1: return 0.000000;
			case iconLine3: return 0.000000;
			default: return super.getShapeLineDy(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shape, int elementIndex){
		switch(shape){
			case iconBackground: return 40.000000;
			// Bar width comes from PedColors.barWidth, given whether any pedestrian is registered
			// and the 40-unit background width.
			case iconBarActive: return PedColors.barWidth(this, size() > 0, 40.000000);
			case oval: return 5.000000;
			case indicatorCouldNotExit: return 12.000000;
			case indicatorCouldNotExitCancel: return 12.000000;
			default: return super.getShapeWidth(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shape, int elementIndex){
		switch(shape){
			// Sizes of the rectangles and ovals; the error dots measure 12 by 20.
			case iconBackground: return 30.000000;
			case iconBarActive: return 30.000000;
			case oval: return 80.000000;
			case indicatorCouldNotExit: return 20.000000;
			case indicatorCouldNotExitCancel: return 20.000000;
			default: return super.getShapeHeight(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shape, int elementIndex){
		switch(shape){
			case oval: return 2.500000;
			case indicatorCouldNotExit: return 6.000000;
			case indicatorCouldNotExitCancel: return 6.000000;
			default: return super.getShapeRadiusX(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shape, int elementIndex){
		switch(shape){
			// Y radius equals X radius, so oval (2.5) and both error dots (6) get equal radii on
			// both axes.
			case oval: return getShapeRadiusX(shape, elementIndex);
			case indicatorCouldNotExit: return getShapeRadiusX(shape, elementIndex);
			case indicatorCouldNotExitCancel: return getShapeRadiusX(shape, elementIndex);
			default: return super.getShapeRadiusY(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shape, int elementIndex){
		switch(shape){
			// Point counts match the lengths of the offset tables returned below.
			case iconInfoButton: return 3;
			case iconLine2: return 3;
			case polyline: return 6;
			case polyline1: return 3;
			case polyline2: return 3;
			case polyline3: return 3;
			default: return super.getShapeNPoints(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shape, int elementIndex){
		switch(shape){
			// Only the info button polyline is closed, forming a triangle from its three points.
			case iconInfoButton: return true;
			default: return super.isShapeClosed(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shape, int elementIndex) {
		switch(shape){
			case iconInfoButton: return _iconInfoButton_pointsDX;
			case iconLine2: return _iconLine2_pointsDX;
			case polyline: return _polyline_pointsDX;
			case polyline1: return _polyline1_pointsDX;
			case polyline2: return _polyline2_pointsDX;
			case polyline3: return _polyline3_pointsDX;
			default: return super.getShapePointsDx(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shape, int elementIndex) {
		switch(shape){
			case iconInfoButton: return _iconInfoButton_pointsDY;
			case iconLine2: return _iconLine2_pointsDY;
			case polyline: return _polyline_pointsDY;
			case polyline1: return _polyline1_pointsDY;
			case polyline2: return _polyline2_pointsDY;
			case polyline3: return _polyline3_pointsDY;
			default: return super.getShapePointsDy(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shape, int elementIndex){
		switch(shape){
			// Counters show the outer ports' counts and the number of currently registered
			// pedestrians.
			case iconInfoOut: return out.count();
			case iconInfoIn: return in.count();
			case iconInfoOutCancel: return ccl.count();
			case iconInfoSize: return size();
			default: return super.getShapeText(shape, elementIndex);
		}
	}
	/**
	 * All four counter texts share one plain 10-point font.
	 */
	@MireMexInternalCodegenAPI
	static protected final Font _iconInfoOut_Font = new Font("SansSerif" , Font.PLAIN , 10);
	@MireMexInternalCodegenAPI
	static protected final Font _iconInfoIn_Font = _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	static protected final Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	static protected final Font _iconInfoSize_Font = _iconInfoOut_Font;
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shape, int elementIndex){
		switch(shape){
			case iconInfoOut: return _iconInfoOut_Font;
			case iconInfoIn: return _iconInfoIn_Font;
			case iconInfoOutCancel: return _iconInfoOutCancel_Font;
			case iconInfoSize: return _iconInfoSize_Font;
			default: return super.getShapeFont(shape, elementIndex);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shape, int elementIndex){
		switch(shape){
			case iconInfoOut: return ALIGNMENT_LEFT;
			case iconInfoIn: return ALIGNMENT_RIGHT;
			case iconInfoOutCancel: return ALIGNMENT_RIGHT;
			case iconInfoSize: return ALIGNMENT_CENTER;
			default: return super.getShapeTextAlignment(shape, elementIndex);
		}
	}
	/**
	 * Section labels share one bold 16-point font; the flowchart title uses bold 14.
	 */
	@MireMexInternalCodegenAPI
	static protected final Font _ParametersLabel_Font = new Font("SansSerif" , Font.BOLD , 16);
	@MireMexInternalCodegenAPI
	static protected final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	static protected final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	static protected final Font _text_Font = new Font("SansSerif" , Font.BOLD , 14);
	@MireMexInternalCodegenAPI
	private void getTopBlock() {
		// Creates the persistent shapes; every constructor calls this before creating ports. The
		// flowchart background rectangles and title start hidden.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70.000000,60.000000,0,0. ,UtilitiesColor.gray,"Parameters",_ParametersLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,false,670.000000,60.000000,0,0. ,UtilitiesColor.gray,"Functions",_FunctionsLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D,false,370.000000,60.000000,0,0. ,UtilitiesColor.gray,"Variables",_VariablesLabel_Font, ALIGNMENT_LEFT);
		roundRectangle1 = new ShapeRoundedRectangle(true, -350.000000,-190.000000,0,null,UtilitiesColor.oliveDrab,550.000000,30.000000,10,1.000000,LINE_STYLE_SOLID);
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(true, -350.000000,-190.000000,0,UtilitiesColor.black,_roundRectangle_Fill_Color,550.000000,330.000000,10,1.000000,LINE_STYLE_SOLID);
		roundRectangle.setVisible(false);
		text = new ShapeText(SHAPE_DRAW_2D,true,-340.000000,-184.000000,0,0. ,UtilitiesColor.white,"Flowchart",_text_Font, ALIGNMENT_LEFT);
		text.setVisible(false);
		// The click sensor forwards clicks to onShapeClick with its own id, which selects the
		// block.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 301.000000,-314.000000,0,null, UtilitiesColor.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.000000, 1.000000,LINE_STYLE_SOLID)
		{
			@Override
			@MireMexInternalCodegenAPI
			public final boolean onClick(double x, double y)
			{
				return PedGoTo.this.onShapeClick(_iconClickSensor, 0, x, y);
			}
		};
	}
	@MireMexInternalCodegenAPI
	private void initGroup() {
		// Groups the two rectangles and the title, so it must run after getTopBlock created them;
		// doCreate calls it after construction.
		group2 = new ShapeGroup(this, SHAPE_DRAW_2D,false, 400.000000,-190.000000,0,0. ,new Object[] {roundRectangle1,roundRectangle,text});
		group2.setVisible(false);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shape)
	{
		switch(shape)
		{
			// Literal ids match the constants _ParametersLabel through _iconClickSensor.
			case 2: return ParametersLabel;
			case 3: return FunctionsLabel;
			case 4: return VariablesLabel;
			case 5: return roundRectangle1;
			case 6: return roundRectangle;
			case 7: return text;
			case 8: return group2;
			case 9: return iconClickSensor;
			default: return super.getPersistentShape(shape);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape)
	{
		// A null shape has no name; any exception while matching yields null instead of falling
		// back to the superclass.
		if(shape == null) return null;
		try
		{
			String res;
			if((res=checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null)
				return res;
			if((res=checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null)
				return res;
			if((res=checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null)
				return res;
			if((res=checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1")) != null)
				return res;
			if((res=checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle")) != null)
				return res;
			if((res=checkNameOfShape_xjal(shape, text, "text")) != null)
				return res;
			if((res=checkNameOfShape_xjal(shape, group2, "group2")) != null)
				return res;
			if((res=checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor")) != null)
				return res;
		}catch(Exception e) {return null;}
		return super.getNameOfShape_xjal(shape);
	}
	@MireMexInternalCodegenAPI
	private void drawPorts(Panel _panel, Graphics2D _gr, boolean forInspection, boolean lastExisting) 
	{
		// Ports are skipped when drawing for inspection of the last existing element; otherwise
		// out, ccl and in are drawn at the points inspectPorts hit-tests.
		if (lastExisting && forInspection) return;
			drawPort(_panel, _gr, 340, -300, -10, -20, null, (Port) out);		
			drawPort(_panel, _gr, 330, -290, -10, 15, null, (Port) ccl);		
			drawPort(_panel, _gr, 300, -300, -10, -20, null, (Port) in);		
	}
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel _panel, Graphics2D _gr, boolean forInspection) 
	{
			// Drawn only outside inspection; callback parameters such as locationLine or onEnter
			// are drawn with a null value and a fixed flag, while mode, locationType and
			// reachTolerance show their current values.
			if (! forInspection) drawParameter(_panel, _gr, 100, 100, 10, 0, "mode", mode, 0);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 120, 10, 0, "locationType", locationType, 0);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 180, 10, 0, "locationLine", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 140, 10, 0, "locationX", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 160, 10, 0, "locationY", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 200, 10, 0, "locationArea", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 220, 10, 0, "route", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 240, 10, 0, "walkInReverseDirection", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 270, 10, 0, "reachTolerance", reachTolerance, 0);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 300, 10, 0, "onEnter", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 320, 10, 0, "onExit", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 340, 10, 0, "onCancel", null, 4096);		
			if (! forInspection) drawParameter(_panel, _gr, 100, 360, 10, 0, "onRemove", null, 4096);		
	}
	@MireMexInternalCodegenAPI
	private void drawVariables(Panel _panel, Graphics2D _gr, boolean forInspection) 
	{
			// Constant aliases are listed at fixed positions below the Variables label.
			if (! forInspection) drawPlainVariable(_panel, _gr, 400, 100, 10, 0, "LOCATION_POINT", LOCATION_POINT, true);		
			if (! forInspection) drawPlainVariable(_panel, _gr, 400, 120, 10, 0, "LOCATION_LINE", LOCATION_LINE, true);		
			if (! forInspection) drawPlainVariable(_panel, _gr, 400, 140, 10, 0, "LOCATION_AREA", LOCATION_AREA, true);		
			if (! forInspection) drawPlainVariable(_panel, _gr, 400, 170, 10, 0, "MODE_REACH_TARGET", MODE_REACH_TARGET, true);		
			if (! forInspection) drawPlainVariable(_panel, _gr, 400, 190, 10, 0, "MODE_FOLLOW_ROUTE", MODE_FOLLOW_ROUTE, true);		
	}
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel _panel, Graphics2D _gr, boolean forInspection) 
	{
			// Public API names listed under the Functions label; remove appears twice, once per
			// overload.
			if (! forInspection) drawFunction(_panel, _gr, 700, 150, 10, 0, "cancel");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 170, 10, 0, "cancelAll");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 200, 10, 0, "getPeds");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 220, 10, 0, "contains");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 100, 10, 0, "size");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 120, 10, 0, "countPeds");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 250, 10, 0, "iterator");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 280, 10, 0, "remove");		
			if (! forInspection) drawFunction(_panel, _gr, 700, 300, 10, 0, "remove");		
	}
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel, Graphics2D _gr, boolean forInspection, boolean lastExisting)
	{
		// The superclass is always drawn with lastExisting true, while this block's own ports
		// follow the caller's flag.
		super.drawModelElements(_panel, _gr, forInspection,true);
		drawPorts(_panel,_gr,forInspection,lastExisting);
		drawParameters(_panel, _gr, forInspection);
		drawVariables(_panel, _gr, forInspection);
		drawFunctions(_panel, _gr, forInspection);
	}
	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel _panel, double _x, double _y, boolean forInspection) {
		// Hit-tests at the coordinates used in drawParameters; only mode, locationType and
		// reachTolerance are inspectable, since callbacks have no stored value.
		if (!forInspection && modelElementContains(_x, _y, 100.000000, 100.000000))
		{
			_panel.addInspect(100.000000, 100.000000, this, "mode");
			return true;
		}
		if (!forInspection && modelElementContains(_x, _y, 100.000000, 120.000000))
		{
			_panel.addInspect(100.000000, 120.000000, this, "locationType");
			return true;
		}
		if (!forInspection && modelElementContains(_x, _y, 100.000000, 270.000000))
		{
			_panel.addInspect(100.000000, 270.000000, this, "reachTolerance");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean inspectVariables(Panel _panel, double _x, double _y, boolean forInspection) {
		// Hit-tests each constant alias at its drawn position and opens an inspect window on the
		// first match.
		if (!forInspection && modelElementContains(_x, _y, 400.000000, 100.000000))
		{
			_panel.addInspect(400.000000, 100.000000, this, "LOCATION_POINT");
			return true;
		}
		if (!forInspection && modelElementContains(_x, _y, 400.000000, 120.000000))
		{
			_panel.addInspect(400.000000, 120.000000, this, "LOCATION_LINE");
			return true;
		}
		if (!forInspection && modelElementContains(_x, _y, 400.000000, 140.000000))
		{
			_panel.addInspect(400.000000, 140.000000, this, "LOCATION_AREA");
			return true;
		}
		if (!forInspection && modelElementContains(_x, _y, 400.000000, 170.000000))
		{
			_panel.addInspect(400.000000, 170.000000, this, "MODE_REACH_TARGET");
			return true;
		}
		if (!forInspection && modelElementContains(_x, _y, 400.000000, 190.000000))
		{
			_panel.addInspect(400.000000, 190.000000, this, "MODE_FOLLOW_ROUTE");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel _panel, double _x, double _y, boolean forInspection, boolean lastExisting) {
		// Unlike parameters, ports are hit-tested even when forInspection is true, unless
		// lastExisting is also true.
		if (lastExisting && forInspection) return false;
		if (modelElementContains(_x, _y, 340.000000, -300.000000))
		{
			_panel.addInspect(340.000000, -300.000000, this, "out");
			return true;
		}
		if (modelElementContains(_x, _y, 330.000000, -290.000000))
		{
			_panel.addInspect(330.000000, -290.000000, this, "ccl");
			return true;
		}
		if (modelElementContains(_x, _y, 300.000000, -300.000000))
		{
			_panel.addInspect(300.000000, -300.000000, this, "in");
			return true;
		}
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int button, boolean forInspection, boolean lastExisting)
	{
		// First match wins in the order parameters, variables, ports; otherwise the superclass
		// handles the click with lastExisting true.
		if (inspectParameters(_panel, _x, _y, forInspection)) return true;
		if (inspectVariables(_panel, _x, _y, forInspection)) return true;
		if (inspectPorts(_panel, _x, _y, forInspection, lastExisting)) return true;
		return super.onClickModelAt(_panel,_x,_y,button, forInspection, true);
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port)
	{
		// Port names by reference identity, matching the names used in inspectPorts.
		if (port == out) return "out";
		if (port == ccl) return "ccl";
		if (port == in) return "in";
		return super.getNameOf(port);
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
		// Creates the six sub-blocks after the superclass's base structure; needed for instances
		// built by the constructors that do not call instantiateChildren themselves.
		super.instantiateBaseStructure_xjal();
		instantiateChildren();
	}
	@MireMexInternalCodegenAPI
	private void instantiateChildren()
	{
		// Only instantiates; configuration, creation and wiring happen later in doCreate.
		pedGoToTarget = instantiate_pedGoToTarget_xjal();
		pedGoToPath = instantiate_pedGoToPath_xjal();
		selectOutput = instantiate_selectOutput_xjal();
		enterBlock = instantiate_enterBlock_xjal();
		exitBlock = instantiate_exitBlock_xjal();
		cancelBlock = instantiate_cancelBlock_xjal();
	}
	@MireMexInternalCodegenAPI
	private static void initStaticState(){
	}
	public PedGoTo(Engine __engine, com.miremex.engine.Agent _owner, com.miremex.engine.AgentList<? extends com.miremex.libraries.pedestrian.PedGoTo> _popOfOwner)
	{
		// Engine constructor: builds the icon shapes and ports, then instantiates the sub-blocks
		// immediately.
		super(__engine, _owner, _popOfOwner);
		getTopBlock();
		out = new FlowchartMappedPort(this);
		ccl = new FlowchartMappedPort(this);
		in = new FlowchartMappedPort(this);
		instantiateChildren();
	}
	public PedGoTo()
	{
		// Builds shapes and ports only; sub-blocks stay unset here and are created by
		// instantiateBaseStructure_xjal.
		getTopBlock();
		out = new FlowchartMappedPort(this);
		ccl = new FlowchartMappedPort(this);
		in = new FlowchartMappedPort(this);
	}
	public PedGoTo(PedConstants.GoToMode mode, PedConstants.LocationType locationType, double reachTolerance)
	{
		getTopBlock();
		out = new FlowchartMappedPort(this);
		ccl = new FlowchartMappedPort(this);
		in = new FlowchartMappedPort(this);
		// Marks the parameters as set, then assigns the fields directly, so no change hooks run; a
		// negative tolerance is next checked in loadSettings.
		markParametersAreSet();
		this.mode = mode;
		this.locationType = locationType;
		this.reachTolerance = reachTolerance;
	}
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8637304044116104034L;
	@MireMexInternalCodegenAPI
	static private void resetStatics()
	{
	}
	/**
	 * Outer ports; each is a mapping onto an inner port, set up in doCreate.
	 */
	public FlowchartMappedPort out;
	public FlowchartMappedPort ccl;
	public FlowchartMappedPort in;
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		// The peds view must exist before the inner blocks can receive pedestrians, since
		// enterAgent's callback may query it.
		initPeds();
		initGroup();
		icon.initialize_xjal(true,true,new Object[]{iconClickSensor,iconInfo,iconBackground,iconBarActive,iconInfoButton,iconInfoButtonLine,iconMnemonic,iconIndicators});		 
		// Each sub-block is configured before it is created, then all are wired together below.
		this.configureTarget(pedGoToTarget);
		initializeTarget(pedGoToTarget);
		this.configurePath(pedGoToPath);
		initializePath(pedGoToPath);
		this.configureSelectOutput(selectOutput);
		initializeSelectOutput(selectOutput);
		initializeEnterBlock(enterBlock);
		initializeExitBlock(exitBlock);
		initializeCancelBlock(cancelBlock);
		// Wiring: enterBlock feeds pedGoToTarget, whose output goes to selectOutput; outT leads to
		// exitBlock, outF to pedGoToPath, and both walkers send finished agents to exitBlock and
		// cancelled ones to cancelBlock.
		selectOutput.in.connect(pedGoToTarget.out);
		selectOutput.outT.connect((Port)exitBlock.in);
		enterBlock.out.connect(pedGoToTarget.in);
		pedGoToPath.out.connect((Port)exitBlock.in);
		pedGoToPath.ccl.connect((Port)cancelBlock.in);
		selectOutput.outF.connect(pedGoToPath.in);
		// Outer ports are mappings onto inner ports: ccl shows cancelBlock.out, out shows
		// exitBlock.out, and in forwards into enterBlock.in.
		ccl.map((Port)cancelBlock.out);
		out.map((Port)exitBlock.out);
		in.map((Port)enterBlock.in);
		pedGoToTarget.ccl.connect((Port)cancelBlock.in);
		setupInitialConditions_xjal(PedGoTo.class);
	}
	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext)
	{
		// Only an extension supporting both spatial metrics and a space type receives the fixed
		// speed, given in meters per second.
		if(_ext instanceof ExtAgentWithSpatialMetrics && (Object) _ext instanceof ExtWithSpaceType){
			double _speed = 0.016666666666666666;
			((ExtAgentWithSpatialMetrics) _ext).setSpeed(_speed, MPS);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{ 
		// Each sub-block is started after the superclass, in the order they were instantiated.
		super.doStart();
		pedGoToTarget.start();
		pedGoToPath.start();
		selectOutput.start();
		enterBlock.start();
		exitBlock.start();
		cancelBlock.start();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{ 
		super.setupPlainVariables_xjal();
		// Rebuilds the peds view after plain variables are set up, so it points at the current
		// agentStates map.
		initPeds();
	}
	@MireMexInternalCodegenAPI
	private void initPeds() {		
		// Wraps the live key set; the view follows every put and remove on agentStates.
		peds = Collections.unmodifiableSet(agentStates.keySet());
	}
	@Override
	public List<Object> getEmbeddedObjects(){
		// Appends the six sub-blocks to the superclass list, or to a new list when the superclass
		// returns null.
		List<Object> acc = super.getEmbeddedObjects();
		if(acc == null){
			acc = new LinkedList<Object>();
		}
		acc.add(pedGoToTarget);
		acc.add(pedGoToPath);
		acc.add(selectOutput);
		acc.add(enterBlock);
		acc.add(exitBlock);
		acc.add(cancelBlock);
		return acc;
	}
	@Override
	public com.miremex.engine.AgentList<? extends com.miremex.libraries.pedestrian.PedGoTo> getPopulation(){
		// Narrows the inherited population type to PedGoTo lists.
		return (com.miremex.engine.AgentList<? extends com.miremex.libraries.pedestrian.PedGoTo>)super.getPopulation();
	}
	@Override
	public List<? extends PedGoTo> agentsInRange(double _range) {
		return (List<? extends PedGoTo>)super.agentsInRange(_range);
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{ 
		// Outer ports are released first, then the six sub-blocks, and the superclass last.
		out.onDestroy();
		ccl.onDestroy();
		in.onDestroy();
		pedGoToTarget.onDestroy();
		pedGoToPath.onDestroy();
		selectOutput.onDestroy();
		enterBlock.onDestroy();
		exitBlock.onDestroy();
		cancelBlock.onDestroy();
		super.onDestroy();
	}
}
