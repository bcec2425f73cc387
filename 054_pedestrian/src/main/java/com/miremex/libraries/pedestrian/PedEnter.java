/*
 * Entry block that places agents into a pedestrian space. Agents arriving at the in port are
 * passed by a port mapping into an internal zero-time Delay, whose enter callback runs process;
 * they leave through the out port, which is mapped to the Delay's out. process reads the
 * overridable diameter, speed and location functions, checks their values, fills the agent's
 * pedestrian extension, registers the agent on its ground and, when createGroups is set, hands it
 * to an internal group assembly block. Sub-blocks are configured and created in doCreate and
 * started in doStart. The remaining members describe the icon and editor shapes by integer shape
 * id.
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
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Ground;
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
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Pedestrian block that represents the entry point. Inserts pedestrians one by one into the model.
 * If configured, aggregates pedestrians into logical groups.
 */
public class PedEnter<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock {
    
	/**
	 * Location where agents are inserted in the model
	 *
	 * @see PedConstants.LocationType
	 */
	public PedConstants.LocationType locationType;

	/**
	 * If true, entering pedestrians are passed to the internal group assembly block
	 */
	public boolean createGroups;

	/**
	 * Grouping mode. Passed to the internal group assembly block
	 *
	 * @see PedConstants.GroupingMode
	 */
	public PedConstants.GroupingMode groupingMode;

	/**
	 * Defines how members of the agent group are arranged.
	 *
	 * @see PedConstants.GroupFormation
	 */
	public PedConstants.GroupFormation groupFormation;

	/**
	 * Behavior of service blocks towards group members.
	 *
	 * @see PedConstants.ServiceGroupBehaviorType
	 */
	public PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;

	/**
	 * Solid cancelling flag passed to the internal group assembly block
	 */
	public boolean solidCancelling;


    /**
	 * Agents are inserted at a point
	 */
    public static final PedConstants.LocationType LOCATION_POINT = PedConstants.LocationType.POINT;

	/**
	 * Agents are inserted on a line
	 */
    public static final PedConstants.LocationType LOCATION_LINE = PedConstants.LocationType.LINE;

	/**
	 * Swarm group formation
	 */
    public static final PedConstants.GroupFormation GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;

	/**
	 * Chain group formation
	 */
    public static final PedConstants.GroupFormation GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;

	/**
	 * Front group formation
	 */
    public static final PedConstants.GroupFormation GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;

	/**
	 * Group is completed once the group size is reached
	 */
    public static final PedConstants.GroupingMode GROUPING_MODE_SIZE_REACHED = PedConstants.GroupingMode.SIZE_REACHED;

	/**
	 * Group is completed once the grouping timeout expires
	 */
    public static final PedConstants.GroupingMode GROUPING_MODE_TIMEOUT = PedConstants.GroupingMode.TIMEOUT;

	/**
	 * Group is completed once the time gap between pedestrians is exceeded
	 */
    public static final PedConstants.GroupingMode GROUPING_MODE_TIME_GAP = PedConstants.GroupingMode.TIME_GAP;

	/**
	 * Each member is considered by a service block as a single agent
	 */
    public static final PedConstants.ServiceGroupBehaviorType SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;

	/**
	 * Only one member of the group is served, the others wait in the queue
	 */
    public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;

	/**
	 * Only one member of the group is served, the others wait in the area
	 */
    public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;

	/**
	 * Agents are inserted in an area
	 */
    public static final PedConstants.LocationType LOCATION_AREA = PedConstants.LocationType.AREA;

    /**
     * Static, so one array serves every PedEnter instance. It is filled on the first
     * getParameterNames call and returned unchanged by every later call.
     */
    @MireMexInternalCodegenAPI
	private static String[] parameterNamesCache = null;
	
    /**
     * Static per-class cache, filled on the first getElementDesciptors call and then reused by all
     * instances.
     */
    @MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptorsCache = null;


    @MireMexInternalCodegenAPI
	protected final static short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	/**
	 * Internal block that assembles pedestrians into groups
	 */
	public PedGroupAssemble_xjal<T> groupAssemble_xjal;

	/**
	 * Internal zero-time delay block through which pedestrians pass
	 */
	public Delay<T> processBlock;

    /**
     * Font for the Parameters label. The Functions and Variables labels reuse this same instance
     * instead of building their own.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font =
			new Font("SansSerif", Font.BOLD, 16);
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font =
			_ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _VariablesLabel_Font =
			_ParametersLabel_Font;
    /**
     * Larger bold font used only by the hidden "Flowchart" text created in createShapes.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _text_Font =
			new Font("SansSerif", Font.BOLD, 14);
    /**
     * Small plain font shared by the two counter texts, iconInfoOut and iconInfoIn. The iconInfoIn
     * font is the same object.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font =
			new Font("SansSerif", Font.PLAIN, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font =
			_iconInfoOut_Font;

    
    /**
     * Both colors are built with hasAlpha set to true, so the top byte of each int is read as the
     * alpha channel rather than being ignored.
     */
    protected static final Color _roundRectangle_Fill_Color = new Color(0x6D9ACD32, true);
    protected static final Color _iconBackground_Fill_Color = new Color(0xFF2EBB2E, true);

    
    /**
     * Integer ids by which the presentation callbacks identify each shape. Ids 2 to 9 name shapes
     * that are held as fields, and getPersistentShape returns the field for each of those ids.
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
    /**
     * Ids 10 to 26 name icon shapes that exist only as numbers. Their geometry, colors and text
     * come from the getShape... switch methods below, keyed by these ids.
     */
    protected static final int iconInfoOut = 10;
    protected static final int iconInfoIn = 11;
    protected static final int iconInfo = 12;
    protected static final int iconBackground = 13;
    protected static final int iconInfoButton = 14;
    protected static final int iconInfoButtonLine = 15;
    protected static final int iconLine3 = 16;
    protected static final int iconLine2 = 17;
    protected static final int iconLine4 = 18;
    protected static final int iconLine1 = 19;
    protected static final int oval = 20;
    protected static final int polyline = 21;
    protected static final int polyline2 = 22;
    protected static final int polyline3 = 23;
    protected static final int iconMnemonic = 24;
    protected static final int indicatorCouldNotExit = 25;
    protected static final int iconIndicators = 26;
    /**
     * One past the highest id used here (26), so a new shape id in this class would take 27 and
     * this value would have to move up with it.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 27;

    /**
     * Content of the top-level presentation, returned for shape id 0: the superclass content
     * followed by the three section labels and group2.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = joinArrays_xjal(false, false, com.miremex.libraries.pedestrian.PedBlock_xjal._presentation_content, new int[]{
			_ParametersLabel,
			_FunctionsLabel,
			_VariablesLabel,
			_group2,
	});
    /**
     * Members of the iconInfo group: the two counter texts that show the out and in port counts.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _iconInfo_content = new int[]{
			iconInfoOut,
			iconInfoIn,
	};
    /**
     * The eight drawn parts of the iconMnemonic group: four lines, one oval and three polylines.
     * Their offsets are small because they are positioned around the group's own point.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _iconMnemonic_content = new int[]{
			iconLine3,
			iconLine2,
			iconLine4,
			iconLine1,
			oval,
			polyline,
			polyline2,
			polyline3,
	};
    /**
     * The indicator group holds a single member, the could-not-exit oval, whose visibility follows
     * the Delay's out port error state.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _iconIndicators_content = new int[]{
			indicatorCouldNotExit,
	};

    /**
     * Point offset arrays are computed once at class load and handed out by getShapePointsDx and
     * getShapePointsDy. The length of each array must match the count that getShapeNPoints gives
     * for the same shape; for example, polyline has six X and six Y offsets and reports 6.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDX = _iconLine3_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDY = _iconLine3_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDX = _iconLine2_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDY = _iconLine2_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDX = _iconLine4_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDY = _iconLine4_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();

    
    /**
     * Shape objects built in createShapes, except group2, which createGroupShape builds.
     * getPersistentShape returns them by id and getNameOfShape_xjal names them by identity.
     */
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeText VariablesLabel;
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text;
    protected ShapeGroup group2;
    protected ShapePolyLine iconClickSensor;

	
	// Out & In ports

	public FlowchartMappedPort out;

	
	/**
	 * Both ports are plain mapped ports. doCreate maps in to processBlock.in and out to
	 * processBlock.out, so agents actually pass through the internal Delay and only appear to flow
	 * through this block.
	 */
	public FlowchartMappedPort in;
    

	/** Default constructor */
	public PedEnter() {
		// This constructor builds shapes and ports but does not itself call instantiateSubBlocks.
		// groupAssemble_xjal and processBlock are set only when the engine constructor or
		// instantiateBaseStructure_xjal runs that method.
		super();
		createShapes();
		out = new FlowchartMappedPort(this);
		in = new FlowchartMappedPort(this);
	}

	/**
	 * All parameters constructor.
	 *
	 * @param locationType  Location where agents are inserted in the model
	 * @param createGroups  If true, entering pedestrians are grouped
	 * @param groupingMode  Grouping mode
	 * @param groupFormation  Formation of the created groups
	 * @param serviceGroupBehavior  Behavior of service blocks towards group members
	 * @param solidCancelling  Solid cancelling flag of the created groups
	 */
	public PedEnter(
		PedConstants.LocationType locationType,
		boolean createGroups,
		PedConstants.GroupingMode groupingMode,
		PedConstants.GroupFormation groupFormation,
		PedConstants.ServiceGroupBehaviorType serviceGroupBehavior,
		boolean solidCancelling
		)
	{
		super();

		createShapes();

		this.out = new FlowchartMappedPort(this);
		this.in = new FlowchartMappedPort(this);

        // Flags the parameters as set, then writes the fields directly instead of calling the set_
        // methods. As a result, no onChange hook fires during construction and the sub-block
        // fields are not touched here.
        markParametersAreSet();
		this.locationType = locationType;
		this.createGroups = createGroups;
		this.groupingMode = groupingMode;
		this.groupFormation = groupFormation;
		this.serviceGroupBehavior = serviceGroupBehavior;
		this.solidCancelling = solidCancelling;
	}


    @MireMexInternalCodegenAPI
	public PedConstants.LocationType _locationType_DefaultValue_xjal() {
        // Defaults to LINE, so an unconfigured block sends each agent to locateOnLine. There, the
        // default locationLine returns null, which reports a not-specified error. A model must
        // therefore override locationLine or pick another location type.
        return LOCATION_LINE;
	}

	/**
	 * Setter pattern shared by all six parameters. A value equal by == returns at once; otherwise
	 * the field is replaced, the parameter's _xjal hook receives the previous value, and then
	 * onChange runs.
	 */
	public void set_locationType(PedConstants.LocationType locationType) {
		if (locationType == this.locationType) {
			return;
		}
		PedConstants.LocationType oldValue = this.locationType;
		this.locationType = locationType;
		// For locationType the hook reports an error, so changing this parameter through its
		// setter while the model runs is rejected.
		onChange_locationType_xjal(oldValue);
		onChange();
	}

	/**
	 * Passes the current value as the "old" value to the hook. For locationType this leads to the
	 * same cannot-be-changed error.
	 */
	protected void onChange_locationType() {
		onChange_locationType_xjal(locationType);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_locationType_xjal(@SuppressWarnings("unused") PedConstants.LocationType oldValue) {
        error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("locationType"));
	}


	/**
	 * Returns line location of the agent (if {@link #locationType} is set to {@link #LOCATION_LINE}).
	 * By default returns null.
	 * 
	 * Override this function in order to return your own {@link TargetLine} object for every agent.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its location.
	 * @return a line for that agent
	 *
	 * @see com.miremex.libraries.pedestrian.PedConstants.LocationType
	 */
	public TargetLine locationLine(
	          T agent
	    ) {
		// Read only by locateOnLine, once per entering agent. A null result there reports that the
		// target line is not specified.
		return null;
	}

	/**
	 * Returns ground location of the agent (if {@link #locationType} is set to {@link #LOCATION_POINT}).
	 * By default returns null.
	 * 
	 * Override this function in order to return your own {@link Ground} object for every agent.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its location.
	 * @return a ground for that agent
	 *
	 * @see com.miremex.libraries.pedestrian.PedConstants.LocationType
	 */
	public Ground ground(
	          T agent
	    ) {
		// Read only by locateOnGround. A null result reports an error there; otherwise the
		// ground's runtime object is fetched or created and used to convert locationX and
		// locationY.
		return null;
	}

	/**
	 * Returns X coordinate of the agent (if {@link #locationType} is set to {@link #LOCATION_POINT}).
	 * By default returns 0.
	 * 
	 * The coordinate is relative to the ground the agent is located on. See {@link #ground(Agent)}.
	 * 
	 * Override this function to specify how X coordinate is calculated for individual pedestrians.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its location.
	 * @return X coordinate of the agent
	 *
	 * @see com.miremex.libraries.pedestrian.PedConstants.LocationType
	 */
	public double locationX(
	          T agent
	    ) {
		// The value is in ground units. locateOnGround converts it with toModelLength and checks
		// it against the ground bounds, so the default point 0, 0 must lie inside the ground or
		// entry reports an out-of-bounds error.
		return 0;
	}

	/**
	 * Returns Y coordinate of the agent (if {@link #locationType} is set to {@link #LOCATION_POINT}).
	 * By default returns 0.
	 * 
	 * The coordinate is relative to the ground the agent is located on. See {@link #ground(Agent)}.
	 * 
	 * Override this function to specify how Y coordinate is calculated for individual pedestrians.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its location.
	 * @return Y coordinate of the agent
	 *
	 * @see com.miremex.libraries.pedestrian.PedConstants.LocationType
	 */
	public double locationY(
	          T agent
	    ) {
		// Paired with locationX. The same conversion and bounds check in locateOnGround apply to
		// the Y value.
		return 0;
	}

	/**
	 * Returns area where this agent must be located (if {@link #locationType} is set to {@link #LOCATION_AREA}).
	 * By default returns null.
	 * 
	 * Override this function in order to return your own {@link AreaNode} object for every agent.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its location.
	 * @return AreaNode location of the agent
	 *
	 * @see com.miremex.libraries.pedestrian.PedConstants.LocationType
	 */
	public AreaNode locationArea(
	          T agent
	    ) {
		// Read only by locateInArea. A null result reports an error; otherwise the settings' area
		// descriptor supplies the location.
		return null;
	}

	/**
	 * Returns a desired speed of the agent when he is moving along the path without obstacles.
	 * By default returns uniformly distributed value [0.5 ... 1] meters per second.
	 * 
	 * Override this function to specify default comfortable speed for each agent individually.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its comfortable speed.
	 * @return comfortable speed of the agent represented by the agent
	 *
	 * @see SpeedUnits
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double comfortableSpeed(
	          T agent
	    ) {
		// Each call draws a new random value, so process calls the unit overload exactly once per
		// agent and stores the result in the extension. process reports NaN or any value outside 0
		// to 10 m/s, both ends inclusive.
		return uniform(0.5, 1);
	}
	
	/**
	 * Returns a desired speed of the agent when he is moving along the path without obstacles,
	 * converted to given {@link SpeedUnits}.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its comfortable speed.
	 * @param units expected units of measure of the return value
	 * @return comfortable speed of the agent represented by the agent
	 *
	 * @see SpeedUnits
	 */
	public final double comfortableSpeed(T agent, SpeedUnits units) {
	    // Reads the overridable value as meters per second and converts it. process asks for MPS,
	    // so inside process the conversion leaves the number unchanged.
	    return MPS.convertTo(comfortableSpeed(agent), units);
	}
	
	/**
	 * Both unit getters report MPS, the unit in which the no-unit overload of comfortableSpeed is
	 * interpreted.
	 */
	@MireMexInternalCodegenAPI 
	public SpeedUnits getUnitsForCodeOf_comfortableSpeed() {
		return MPS;
	}
	
	@MireMexInternalCodegenAPI 
	public SpeedUnits getUnitsOf_comfortableSpeed() {
		return MPS;
	}


	/**
	 * Returns a speed of the agent at the moment of insertion into the model.
	 * By default returns uniformly distributed value [0.3 ... 0. 7] meters per second.
	 * <p>
	 * Override this function to specify initial speed for each agent individually.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its initial speed.
	 * @return initial speed of the agent represented by the agent
	 *
	 * @see SpeedUnits
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double initialSpeed(
	          T agent
	    ) {
		// Sampled once per agent by process, which reports NaN and negative values. Unlike
		// comfortableSpeed, no upper limit is checked; for example, 15 m/s is accepted.
		return uniform(0.3, 0.7);
	}

	
	/**
	 * Returns a speed of the agent at the moment of insertion into the model,
	 * converted to given {@link SpeedUnits}.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its initial speed.
	 * @param units expected units of measure of the return value
	 *
	 * @return initial speed of the agent represented by the agent
	 *
	 * @see SpeedUnits
	 */
	public final double initialSpeed(T agent, SpeedUnits units) {
		// Converts from meters per second, the unit the overridable initialSpeed is read in.
		return MPS.convertTo(initialSpeed(agent), units);
	}

	@MireMexInternalCodegenAPI 
	public SpeedUnits getUnitsForCodeOf_initialSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI 
	public SpeedUnits getUnitsOf_initialSpeed() {
		return MPS;
	}


	/**
	 * Returns diameter of the agent.
	 * By default returns uniformly distributed value from 0.4 to 0.5 meters.
	 * 
	 * Override this function to set a custom diameter for the agent.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its diameter.
	 * @return diameter of the agent represented by the argument
	 *
	 * @see LengthUnits
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double diameter(
	          T agent
	    ) {
		// Sampled once per agent by process. Only NaN and negative values are reported, so a
		// diameter of exactly 0 passes the check.
		return uniform(0.4, 0.5);
	}

	/**
	 * Returns diameter of the agent, converted to given {@link LengthUnits}.
	 *
	 * @param agent  The agent that may use the returned value in order to obtain its diameter.
	 * @param units expected units of measure of the return value
	 * @return diameter of the agent represented by the argument
	 *
	 * @see LengthUnits
	 */
	public final double diameter(T agent, LengthUnits units) {
		// Converts from meters, the unit the overridable diameter is read in. process requests
		// METER, so no scaling happens there.
		return METER.convertTo(diameter(agent), units);
	}

	@MireMexInternalCodegenAPI 
	public LengthUnits getUnitsForCodeOf_diameter() {
		return METER;
	}

	@MireMexInternalCodegenAPI 
	public LengthUnits getUnitsOf_diameter() {
		return METER;
	}


    @MireMexInternalCodegenAPI
	public boolean _createGroups_DefaultValue_xjal() {
        // Grouping is off by default. In that case process never calls groupAssemble_xjal.addPed,
        // and countEntries reports pedestrians rather than groups.
        return false;
	}

	/**
	 * The createGroups hook below is empty, but process reads the field for every agent, so a
	 * change applies from the next agent that enters.
	 */
	public void set_createGroups(boolean createGroups) {
		if (createGroups == this.createGroups) {
			return;
		}
		boolean oldValue = this.createGroups;
		this.createGroups = createGroups;
		onChange_createGroups_xjal(oldValue);
		onChange();
	}

	protected void onChange_createGroups() {
		onChange_createGroups_xjal(createGroups);
	}

    @MireMexInternalCodegenAPI
	protected void onChange_createGroups_xjal(@SuppressWarnings("unused") boolean oldValue) {
	}


    @MireMexInternalCodegenAPI
	public PedConstants.GroupingMode _groupingMode_DefaultValue_xjal() {
        // Defaults to completing a group when its size is reached.
        return GROUPING_MODE_SIZE_REACHED;
	}

	public void set_groupingMode(PedConstants.GroupingMode groupingMode) {
		if (groupingMode == this.groupingMode) {
			return;
		}
		PedConstants.GroupingMode oldValue = this.groupingMode;
		this.groupingMode = groupingMode;
		onChange_groupingMode_xjal(oldValue);
		onChange();
	}

	protected void onChange_groupingMode() {
		onChange_groupingMode_xjal(groupingMode);
	}

    @MireMexInternalCodegenAPI
	protected void onChange_groupingMode_xjal(@SuppressWarnings("unused") PedConstants.GroupingMode oldValue) {
	    // Forwards the new mode to the assembly block, which keeps its own copy after doCreate;
	    // without this call it would go on using the old value.
	    groupAssemble_xjal.set_groupingMode(groupingMode);
	    groupAssemble_xjal.set_groupingMode(groupingMode);
	}



	/**
	 * Returns group timeout - the time after which the group is considered formed.
	 * 
	 * By default it is Exponentially distributed with the mean 12 seconds.
	 * 
	 * Override this function to control the groups timeout.
	 * 
	 * @return Group timeout
	 * 
	 * @see TimeUnits
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double groupingTimeout(
	    
	    ) {
		// A fresh exponential sample is drawn on every call. The assembly block reads it through
		// groupingTimeoutSeconds, so each read there can see a different timeout.
		return exponential(12);
	}

	/**
	 * Returns group timeout, converted into the given {@link TimeUnits}.
	 * 
	 * @return Group timeout
	 * 
	 * @see TimeUnits
	 */
	public final double groupingTimeout(TimeUnits units) {
	    // Interprets the overridable value as seconds and converts it. groupingTimeoutSeconds
	    // calls this with SECOND, which leaves the number as it is.
	    return SECOND.convertTo(groupingTimeout(), units);
	}

	@MireMexInternalCodegenAPI 
    public TimeUnits getUnitsForCodeOf_groupingTimeout() {
	    return SECOND;
	}

	@MireMexInternalCodegenAPI 
    public TimeUnits getUnitsOf_groupingTimeout() {
        return SECOND;
    }



	/**
	 * Returns maximum time gap between pedestrians of a group. 
	 * By default returns 2 seconds.
	 * 
	 * Override this function to control the groups time gap.
	 * 
	 * @see TimeUnits
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double groupingTimeGap(
	    
	    ) {
		// Interpreted as seconds. The assembly block reads it through groupingTimeGapSeconds,
		// which converts to seconds and therefore returns it unchanged.
		return 2;
	}

	/**
	 * Returns maximum time gap between pedestrians of a group, converted into the given {@link TimeUnits}.
	 * 
	 * @see TimeUnits
	 */
	public final double groupingTimeGap(TimeUnits units) {
	    return SECOND.convertTo(groupingTimeGap(), units);
	}
	
	@MireMexInternalCodegenAPI 
    public TimeUnits getUnitsForCodeOf_groupingTimeGap() {
	    return SECOND;
	}

	@MireMexInternalCodegenAPI 
    public TimeUnits getUnitsOf_groupingTimeGap() {
	    return SECOND;
	}




	/**
	 * Returns the size of the group an agent is to belong to. 
	 * 
	 * By default, a uniformly distributed value in the range [2 ... 3] is returned
	 * 
	 * Override this function to control the size of the groups.
	 * @return the group size
	 * 
	 * @see #groupingMode
	 */
	public int groupSize(
	          T agent
	    ) {
		// Called by the assembly block through computeGroupSize with the agent being grouped, so
		// an override can size groups per agent.
		return uniform_discr(2, 3);
	}


    @MireMexInternalCodegenAPI
	public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal() {
        // Defaults to the swarm formation.
        return GROUP_FORMATION_SWARM;
	}

	public void set_groupFormation(PedConstants.GroupFormation groupFormation) {
		if (groupFormation == this.groupFormation) {
			return;
		}
		PedConstants.GroupFormation oldValue = this.groupFormation;
		this.groupFormation = groupFormation;
		onChange_groupFormation_xjal(oldValue);
		onChange();
	}

	protected void onChange_groupFormation() {
		onChange_groupFormation_xjal(groupFormation);
	}

    @MireMexInternalCodegenAPI
	protected void onChange_groupFormation_xjal(@SuppressWarnings("unused") PedConstants.GroupFormation oldValue) {
	    // Pushes the new formation into the assembly block, which holds its own copy after
	    // doCreate copied it there.
	    groupAssemble_xjal.set_groupFormation(groupFormation);
	    groupAssemble_xjal.set_groupFormation(groupFormation);
	}


    @MireMexInternalCodegenAPI
	public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal() {
        return SGB_INDIVIDUAL_SERVING;
	}

	public void set_serviceGroupBehavior(PedConstants.ServiceGroupBehaviorType serviceGroupBehavior) {
		if (serviceGroupBehavior == this.serviceGroupBehavior) {
			return;
		}
		PedConstants.ServiceGroupBehaviorType oldValue = this.serviceGroupBehavior;
		this.serviceGroupBehavior = serviceGroupBehavior;
		onChange_serviceGroupBehavior_xjal(oldValue);
		onChange();
	}

	protected void onChange_serviceGroupBehavior() {
		onChange_serviceGroupBehavior_xjal(serviceGroupBehavior);
	}

    @MireMexInternalCodegenAPI
	protected void onChange_serviceGroupBehavior_xjal(@SuppressWarnings("unused") PedConstants.ServiceGroupBehaviorType oldValue) {
	    // Pushes the new service behavior into the assembly block's copy, in the same way as the
	    // other forwarded group parameters.
	    groupAssemble_xjal.set_serviceGroupBehavior(serviceGroupBehavior);
	    groupAssemble_xjal.set_serviceGroupBehavior(serviceGroupBehavior);
	}


    @MireMexInternalCodegenAPI
	public boolean _solidCancelling_DefaultValue_xjal() {
        // Unlike createGroups, which defaults to false, solidCancelling defaults to true.
        return true;
	}

	public void set_solidCancelling(boolean solidCancelling) {
		if (solidCancelling == this.solidCancelling) {
			return;
		}
		boolean oldValue = this.solidCancelling;
		this.solidCancelling = solidCancelling;
		onChange_solidCancelling_xjal(oldValue);
		onChange();
	}

	protected void onChange_solidCancelling() {
		onChange_solidCancelling_xjal(solidCancelling);
	}

    @MireMexInternalCodegenAPI
	protected void onChange_solidCancelling_xjal(@SuppressWarnings("unused") boolean oldValue) {
	    // Pushes the new flag into the assembly block's copy.
	    groupAssemble_xjal.set_solidCancelling(solidCancelling);
	    groupAssemble_xjal.set_solidCancelling(solidCancelling);
	}

	/**
	 * Called when an agent enters the block, before it is placed in the model.
	 *
	 * @param agent  The agent that entered the block.
	 */
	public void onEnter(
	          T agent
	    ) {
	}

	/**
	 * Called when an agent leaves the block.
	 *
	 * @param agent  The agent that leaves the block.
	 */
	public void onExit(
	          T agent
	    ) {
	}

	/**
	 * Called when the internal group assembly block begins grouping.
	 *
	 * @param group  The group of agents
	 * @param agent  The agent
	 */
	public void onBeginGrouping(
	          PedGroup group,
	          T agent
	    ) {
	}

	/**
	 * Called when the internal group assembly block ends grouping.
	 *
	 * @param group  The group of agents
	 * @param agent  The agent
	 */
	public void onEndGrouping(
	          PedGroup group,
	          T agent
	    ) {
	}

	@Override
	public void setParametersToDefaultValues() {
		// Resets the superclass parameters first, then each of the six parameters of this class
		// from its default method. Fields are written directly, so no onChange hook runs.
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		createGroups = _createGroups_DefaultValue_xjal();
		groupingMode = _groupingMode_DefaultValue_xjal();
		groupFormation = _groupFormation_DefaultValue_xjal();
		serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
		solidCancelling = _solidCancelling_DefaultValue_xjal();
	}
	
	
    @Override
    public <T> T getParameter(String name) {
		// The method's type variable T shadows the class's T; each value is cast unchecked to
		// whatever the caller expects. The two booleans are boxed first. Unknown names go to the
		// superclass.
		switch (name) {
			case "locationType" : return (T) locationType;
			case "createGroups" : return (T) (Boolean) createGroups;
			case "groupingMode" : return (T) groupingMode;
			case "groupFormation" : return (T) groupFormation;
			case "serviceGroupBehavior" : return (T) serviceGroupBehavior;
			case "solidCancelling" : return (T) (Boolean) solidCancelling;
			default: return super.getParameter(name);
		}
	}

	@Override
	public boolean setParameter(String name, Object value, boolean shouldFireEvent) {
		// shouldFireEvent chooses between the set_ method, which runs the hook and onChange, and a
		// plain field write. Booleans are unboxed from Boolean, so a null value for createGroups
		// or solidCancelling throws NullPointerException, and a value of the wrong type throws
		// ClassCastException.
		switch (name) {
			case "locationType" : if (shouldFireEvent) { set_locationType((PedConstants.LocationType)value); } else { locationType = (PedConstants.LocationType)value; } return true;
			case "createGroups" : if (shouldFireEvent) { set_createGroups((Boolean)value); } else { createGroups = (Boolean)value; } return true;
			case "groupingMode" : if (shouldFireEvent) { set_groupingMode((PedConstants.GroupingMode)value); } else { groupingMode = (PedConstants.GroupingMode)value; } return true;
			case "groupFormation" : if (shouldFireEvent) { set_groupFormation((PedConstants.GroupFormation)value); } else { groupFormation = (PedConstants.GroupFormation)value; } return true;
			case "serviceGroupBehavior" : if (shouldFireEvent) { set_serviceGroupBehavior((PedConstants.ServiceGroupBehaviorType)value); } else { serviceGroupBehavior = (PedConstants.ServiceGroupBehaviorType)value; } return true;
			case "solidCancelling" : if (shouldFireEvent) { set_solidCancelling((Boolean)value); } else { solidCancelling = (Boolean)value; } return true;
			default: return super.setParameter(name, value, shouldFireEvent);
		}
	}
	
	
	@Override
	public String[] getParameterNames() {
		// Built once: the superclass names come first, then the six names of this class in
		// declaration order. Because the cache is static, later calls on any instance return that
		// same array.
		if (parameterNamesCache == null) {
		    List<String> names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			
				names.add("locationType");
			
				names.add("createGroups");
			
				names.add("groupingMode");
			
				names.add("groupFormation");
			
				names.add("serviceGroupBehavior");
			
				names.add("solidCancelling");
			
			parameterNamesCache = names.toArray(new String[names.size()]);
		}
		return parameterNamesCache;
	}
	

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDescriptorsCache == null) {
			// Built from the superclass descriptors for PedEnter.class on the first call and
			// shared by all instances afterwards.
			elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(), PedEnter.class);
		}
		return elementDescriptorsCache;
	}
	    
	@Override
	public String getNameOf(Agent agent)  {
		// Matches the two sub-blocks by reference and returns their field names; any other agent
		// is named by the superclass.
		if (agent == groupAssemble_xjal) return "groupAssemble_xjal";
		if (agent == processBlock) return "processBlock";
		return super.getNameOf(agent);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}
	
	@Override
	public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	protected PedGroupAssemble_xjal<T> instantiate_groupAssemble_xjal_xjal() {
		// Creates the assembly block as an anonymous subclass whose overrides call back into this
		// block. Timeout, time gap, group size and the begin and end callbacks therefore come from
		// this PedEnter's overridable functions, not from the assembly block's own.
		return new PedGroupAssemble_xjal<T>(getEngine(), this, null ) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 191404866327764760L;

			@Override
		    @MireMexInternalCodegenAPI
		    public final boolean isLoggingToDB(LoggingType loggingType) {
		        // Database logging is turned off for this internal block, whatever logging type is
		        // asked about.
		        return false;
		    }
		    
		    @Override
			public final double groupingTimeout() {
				// Returns the value already converted to seconds; the unit getter below reports
				// SECOND so both sides agree.
				return groupingTimeoutSeconds();			
			}
			
		    @Override
		    @MireMexInternalCodegenAPI
			public final TimeUnits getUnitsForCodeOf_groupingTimeout() {
		        return TimeUnits.SECOND;
		    }
			
			@Override
			public final double groupingTimeGap() {
				// Same scheme as the timeout: the value arrives in seconds and SECOND is reported
				// as its unit.
				return groupingTimeGapSeconds();
			}
			
			@Override
			@MireMexInternalCodegenAPI
			public final TimeUnits getUnitsForCodeOf_groupingTimeGap() {
				return TimeUnits.SECOND;
			}
			
			@Override
			public final int groupSize(T agent) {
				return computeGroupSize(agent);
			}
			
			@Override
			public final boolean isGroupCreated(PedGroup group, T agent, int ped) {
				// Every group the assembly block asks about is reported as created.
				return alwaysTrue();
			}

			@Override
			public final void onBeginGrouping(PedGroup group, T agent) {
				// Routes the assembly block's callbacks to this block's onBeginGrouping and
				// onEndGrouping, so a model overrides them on PedEnter.
				fireBeginGrouping(group, agent);
			}
			
			@Override
			public final void onEndGrouping(PedGroup group, T agent) {
				fireEndGrouping(group, agent);
			}
		};
	}
	

	/**
	 * Copies this block's grouping parameters into the assembly block. doCreate runs this before
	 * initGroupAssemble, so create sees the copied values.
	 */
	private void applyGroupSettings(PedGroupAssemble_xjal<T> groupAssemble) {
	    copyGroupSettings(groupAssemble);
	}

	@MireMexInternalCodegenAPI
    private void initGroupAssemble(PedGroupAssemble_xjal<T> groupAssemble) {
        createGroupAssemble(groupAssemble);
    }

	private void copyGroupSettings(PedGroupAssemble_xjal<T> groupAssemble) {
		// Direct field writes, not set_ calls, so no hook in the assembly block runs during the
		// copy.
		groupAssemble.groupingMode = groupingMode;
		groupAssemble.groupFormation = groupFormation;
		groupAssemble.serviceGroupBehavior = serviceGroupBehavior;
		groupAssemble.solidCancelling = solidCancelling;
	}

	@MireMexInternalCodegenAPI
    private static void createGroupAssemble(PedGroupAssemble_xjal<?> groupAssemble) {
        // Creation of the assembly block; it is started separately in doStart.
        groupAssemble.create();
    }

	protected Delay<T> instantiate_processBlock_xjal() {
		// Creates the internal Delay as an anonymous subclass with zero delay time. Its enter and
		// exit callbacks call enterAgent and exitAgent, which is the only route by which an
		// arriving agent reaches process.
		return new Delay<T>(getEngine(), this, null ) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 191404870621339401L;

		    @MireMexInternalCodegenAPI
		    public final boolean isLoggingToDB(LoggingType loggingType) {
		        return false;
		    }

			public final double delayTime(T agent) {
				// Zero seconds, so the Delay adds no simulated time between an agent's entry and
				// its exit.
				return 0.0;
			}
			
		    @MireMexInternalCodegenAPI
			public final TimeUnits getUnitsForCodeOf_delayTime() {
		        return TimeUnits.SECOND;
		    }
			
			public final void onEnter(T agent, double startTime) {
				// The start time is not used; only the agent is passed on.
				enterAgent(agent);
			}
			
			public final void onExit(T agent) {
				exitAgent(agent);
			}
		};
	}
	

	private void applyDelaySettings(Delay<T> delay) {
	    copyDelaySettings(delay);
	}

	@MireMexInternalCodegenAPI
    private void initDelay(Delay<T> delay) {
        createDelay(delay);
    }

	/**
	 * Resets the Delay's settings from its own default methods, except maximumCapacity, which is
	 * set to true. The raw Delay type lets this static method take any Delay.
	 */
	private static void copyDelaySettings(Delay delay) {
		delay.type = delay._type_DefaultValue_xjal();
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
    private static void createDelay(Delay<?> delay) {
        // Creation of the Delay; doStart starts it later.
        delay.create();
    }

	/**
	 * Seconds-based bridge for the assembly block; for example, an override of groupingTimeout
	 * returning 30 yields 30 here.
	 */
	final double groupingTimeoutSeconds() {
		return groupingTimeout(TimeUnits.SECOND);
	}


	/**
	 * Seconds-based bridge for the time gap, read by the assembly block's groupingTimeGap
	 * override.
	 */
	final double groupingTimeGapSeconds() {
		return groupingTimeGap(TimeUnits.SECOND);
	}

	/**
	 * Forwards to the overridable groupSize so the anonymous assembly subclass can call it.
	 */
	private int computeGroupSize(T agent) {
		return groupSize(agent);
	}

	private static boolean alwaysTrue() {
		return true;
	}

	/**
	 * Forwards the assembly block's begin event to the public onBeginGrouping hook.
	 */
	final void fireBeginGrouping(PedGroup group, T agent) {
		onBeginGrouping(group, agent);
	}

	/**
	 * Forwards the assembly block's end event to the public onEndGrouping hook.
	 */
	final void fireEndGrouping(PedGroup group, T agent) {
		onEndGrouping(group, agent);
	}

	private static double zero() {
		return 0;
	}

	/**
	 * Order matters here: the user's onEnter runs first, then process places the agent and may add
	 * it to a group. Code in onEnter therefore sees the agent before it has a position.
	 */
	private void enterAgent(T agent) {
		onEnter(agent);
		process(agent);
	}

	/**
	 * Runs when the Delay releases the agent, with no extra processing beyond the user hook.
	 */
	private void exitAgent(T agent) {
		onExit(agent);
	}

	/**
	 * Turns a newly entered agent into a placed pedestrian. Diameter and both speeds are each read
	 * once, so random defaults give one sample per agent, and all three are checked before the
	 * location is computed or any extension field is written.
	 */
	protected void process(T agent) {
		double diameter = diameter(agent, LengthUnits.METER);
		// NaN fails every comparison, so it needs its own isNaN test. For example, -0.1 or NaN is
		// reported, while 0.45 passes.
		if (Double.isNaN(diameter) || diameter < 0) {
		    error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("diameter", "0"));
		}
		
		double comfortableSpeed = comfortableSpeed(agent, SpeedUnits.MPS);
		// Accepted range is 0 to 10 m/s inclusive. For example, 10.5 is reported, and 10 passes.
		if (Double.isNaN(comfortableSpeed) || comfortableSpeed < 0 || comfortableSpeed > 10) {
		    error(Messages.ParameterError.PARAMETER_SHOULD_BE_IN_RANGE.format("comfortableSpeed", "0 mps", "10 mps"));
		}
		
		double initialSpeed = initialSpeed(agent, SpeedUnits.MPS);
		if (Double.isNaN(initialSpeed) || initialSpeed < 0) {
		    error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("initialSpeed", "0"));
		}
		
		// The location kind is chosen by locationType. The returned feature then produces the
		// concrete starting point from the current settings.
		PathFeature location = locateAgent(agent);
		PedPoint2D position = location.getPoint(getSettings());
		
		// Zeroes the velocity, then stores settings, position, diameter and both speeds in the
		// agent's pedestrian extension, so movement starts from rest at the chosen point.
		PedExtension ext = PedExtensionUtils.getExtension(agent);
		ext.getVelocityVector().set(0, 0);
		ext.setSettings(getSettings());
		ext.setPositionVector(position);
		ext.setDiameter(diameter);
		ext.setComfortableSpeed(comfortableSpeed);
		ext.setInitialSpeed(initialSpeed);
		
		// Registers the agent with the ground of its location so that ground knows about the
		// pedestrian.
		getSettings().addPedToGround(location.getGround(), agent);
		
		// Grouping is done last, so the assembly block receives a pedestrian that is already fully
		// placed and configured.
		if (createGroups) {
			groupAssemble_xjal.addPed(agent);
		}
	}

	private PathFeature locateAgent(T agent) {
		// Dispatches on the location type. A null locationType throws NullPointerException at the
		// switch, and a constant not listed here returns null, which process then dereferences at
		// getPoint.
		switch (locationType) {
			case POINT: return locateOnGround(agent);
			case LINE:	return locateOnLine(agent);
			case AREA:  return locateInArea(agent);
			default: return null;
		}
	}

	private PathFeature locateOnLine(T agent) {
		// The user's function is consulted once per agent. A null line reports that the target
		// line is not specified.
		TargetLine line = locationLine(agent);
		if (line == null) {
		    error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("targetLine"));
		}
		// The shape manager of the current settings turns the line into a location feature.
		return getSettings().getShapeManager().getLocation(line);
	}

	private PathFeature locateOnGround(T agent) {
		Ground ground = ground(agent);
		if (ground == null) {
		    error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("ground"));
		}
		// Fetches the ground's runtime object, creating it if needed, and uses it to convert the
		// user's X and Y into model length units.
		PedGround_xjal groundExt = getSettings().getOrCreateGround(ground);
		double x = locationX(agent);
		double y = locationY(agent);
		PedPoint2D point = new PedPoint2D(groundExt.toModelLength(x), groundExt.toModelLength(y));
		
		// The bounds check is done in model units. On failure the point is first drawn on the
		// ground for visual reference, and the error message then quotes the unconverted x and y
		// together with the ground's name.
		if (!groundExt.getBounds().contains(point.x, point.y)) {
		    groundExt.animatePosition(point);
		    error(Messages.ParameterError.POINT_IS_OUT_OF_GROUND_BOUNDS.format(x, y, ground.getName()));
		}
		
		return new GroundPointLocation(groundExt, point);
	}


	@Override
	final void loadSettings() {
		// Loads this block's settings through the superclass, then has the assembly block load its
		// own.
		super.loadSettings();
		groupAssemble_xjal.loadSettings();
	}


	private PathFeature locateInArea(T agent) {
		AreaNode area = locationArea(agent);
		if (area == null) {
		    error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("locationArea"));
		}
		// The area descriptor registered in the settings for this area supplies the location.
		return getSettings().getAreaDescriptor(area).getAreaLocation();
	}

	
	public long countPeds() {
	    // Count reported by the Delay's in port; it is also shown as the icon's background state
	    // and in toString.
	    return processBlock.in.count();
	}
	
	
	public long countGroups() {
	    // Delegated to the assembly block; it is meaningful only when createGroups is set.
	    return groupAssemble_xjal.countGroups();
	}

	
	public int size() {
	    // Current content of the internal Delay, as opposed to countPeds, which reports the in
	    // port count.
	    return processBlock.size();
	}

    /**
     * Chooses what to count from createGroups: groups when grouping is on, otherwise pedestrians.
     */
    private long countEntries() {
		if (createGroups) {
			return countGroups();
		}
		else {
			return countPeds();
		}
	}
	
	@Override
	public String toString() {
		// Summary text: full name, Delay in and out counts, current size and pedestrian count.
		// Grouping details are appended only when createGroups is set.
		StringBuffer result = new StringBuffer();
		result.append(Messages.BlockType.ENTER.format(
				getFullName(),
				processBlock.in.count(),
				processBlock.out.count(),
				size(),
				countPeds()));

		if (createGroups) {
			result.append(Messages.BlockType.ENTER_GROUPS.format(
				countGroups(),
				groupingMode.getMessage(),
				groupFormation.getMessage(),
				serviceGroupBehavior.getMessage(),
				solidCancelling));
		}

		return result.toString();
	}
	
	
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> p) {
		// When the given port is this block's out, or is a port the Delay resolves, returns the
		// Delay's in-port for its own out port; any other port yields null.
		if (p == this.out || processBlock.getInPort(p) != null) {
			return processBlock.getInPort(processBlock.out);
		} else {
			return null;
		}
	}
	
    @MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		// Agents inside this block are reported with the WAIT activity type.
		return FlowchartActivityType.WAIT;
	}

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


    /**
     * Vertices of the click sensor relative to its position: a 38 by 28 outline with the top-right
     * corner cut from X 30 to Y 8. The Z array has the same five entries, all zero.
     */
    @MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[] {
		0.0, 0.0, 38.0, 38.0, 30.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[] {
		0.0, 28.0, 28.0, 8.0, 0.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[] {
		0.0, 0.0, 0.0, 0.0, 0.0};
	}
    /**
     * Three vertices, (0,0), (10,10) and (10,0); isShapeClosed reports this shape as closed, so it
     * is drawn as a triangle.
     */
    @MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] {
		0.0, 10.0, 10.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] {
		0.0, 10.0, 0.0};
	}
    /**
     * Each line starts at its own position, 0,0. iconLine3 goes 5 left and then 7 down; iconLine4
     * mirrors it by going 7 up.
     */
    @MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX_xjal() {
		return new double[] {
		0.0, -5.0, -5.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY_xjal() {
		return new double[] {
		0.0, 0.0, 7.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDX_xjal() {
		return new double[] {
		0.0, 4.0, 1.959434878635765E-15};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDY_xjal() {
		return new double[] {
		0.0, 4.0, 8.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconLine4_pointsDX_xjal() {
		return new double[] {
		0.0, -5.0, -5.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _iconLine4_pointsDY_xjal() {
		return new double[] {
		0.0, 0.0, -7.0};
	}
    /**
     * Six vertices, matching the 6 that getShapeNPoints reports for polyline; the two other
     * polylines have three each.
     */
    @MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		return new double[] {
		0.0, 0.75, 4.25, 3.25, 6.375, 8.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] {
		0.0, -3.25, -5.875, 0.0, 2.625, 7.0};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal() {
		return new double[] {
		0.0, -0.5, -2.875};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal() {
		return new double[] {
		0.0, 3.5, 6.5};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDX_xjal() {
		return new double[] {
		0.0, 0.875, 3.125};
	}
    @MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDY_xjal() {
		return new double[] {
		0.0, 3.125, 4.375};
	}

	/**
	 * Function inspects sensor shapes for mouse click and starts the reaction if it is positive.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int sh, int pointIdx, double x, double y) {
		// Handles clicks by shape id. A click on the info group hides the counters and turns the
		// sensor red; the info button toggles the counters; the sensor id returns true. The first
		// two cases return false, and other ids go to the superclass.
		switch (sh) {
			case iconInfo:
			    setCountersVisible(false);
			    iconClickSensor.setFillColor(UtilitiesColor.red);
			    return false;
			case iconInfoButton:			
			    setCountersVisible(!isCountersVisible());
			    // The sensor color is read after the toggle: gold when the counters are now shown,
			    // red when they are hidden.
			    iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
			    return false;
			case _iconClickSensor: 
			    return true;
		}

		return super.onShapeClick(sh, pointIdx, x, y);
	}



	@Override
	@MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
		// Id 0 is the top-level presentation; the three icon group ids return their member id
		// arrays, and every other id goes to the superclass.
		switch (shapeId) {
            case 0 :
                return _presentation_content;
            case iconInfo :
                return _iconInfo_content;
            case iconMnemonic :
                return _iconMnemonic_content;
            case iconIndicators :
                return _iconIndicators_content;
		}
		return super.getShapeGroupContent(shapeId);
	}


    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        // Names for the id-only icon shapes; the field-backed shapes are named by
        // getNameOfShape_xjal instead.
        switch (shapeId) {
            case iconInfoOut :
                return "iconInfoOut";
            case iconInfoIn :
                return "iconInfoIn";
            case iconInfo :
                return "iconInfo";
            case iconBackground :
                return "iconBackground";
            case iconInfoButton :
                return "iconInfoButton";
            case iconInfoButtonLine :
                return "iconInfoButtonLine";
            case iconLine3 :
                return "iconLine3";
            case iconLine2 :
                return "iconLine2";
            case iconLine4 :
                return "iconLine4";
            case iconLine1 :
                return "iconLine1";
            case oval :
                return "oval";
            case polyline :
                return "polyline";
            case polyline2 :
                return "polyline2";
            case polyline3 :
                return "polyline3";
            case iconMnemonic :
                return "iconMnemonic";
            case indicatorCouldNotExit :
                return "indicatorCouldNotExit";
            case iconIndicators :
                return "iconIndicators";
        }
        return super.getNameOfShape(shapeId);
    }

	@Override
	@MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
		// Shape kinds per id. The three group ids must match the ids handled in
		// getShapeGroupContent.
		switch (shapeId) {
            case iconInfoOut :
                return SHAPE_TEXT;
            case iconInfoIn :
                return SHAPE_TEXT;
            case iconInfo :
                return SHAPE_GROUP;
            case iconBackground :
                return SHAPE_RECTANGLE;
            case iconInfoButton :
                return SHAPE_POLYLINE;
            case iconInfoButtonLine :
                return SHAPE_LINE;
            case iconLine3 :
                return SHAPE_POLYLINE;
            case iconLine2 :
                return SHAPE_POLYLINE;
            case iconLine4 :
                return SHAPE_POLYLINE;
            case iconLine1 :
                return SHAPE_LINE;
            case oval :
                return SHAPE_OVAL;
            case polyline :
                return SHAPE_POLYLINE;
            case polyline2 :
                return SHAPE_POLYLINE;
            case polyline3 :
                return SHAPE_POLYLINE;
            case iconMnemonic :
                return SHAPE_GROUP;
            case indicatorCouldNotExit :
                return SHAPE_OVAL;
            case iconIndicators :
                return SHAPE_GROUP;
		}
        return super.getShapeType(shapeId);
    }


	@Override
	@MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shapeId) {
		switch (shapeId) {
            case iconInfo :
                // The counters group is visible only while counters are shown, and the
                // could-not-exit indicator only while the Delay's out port is in error.
                return isCountersVisible();
            case indicatorCouldNotExit :
                return processBlock.out.isError();
		}
		return super.isShapeVisible(shapeId);
	}
	

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int point) {
		// X positions per shape id. The small values belong to parts of the iconMnemonic group,
		// which itself sits at 171, -196.
		switch (shapeId) {
            case iconInfoOut :
                return 41.0;
            case iconInfoIn :
                return -1.0;
            case iconInfo :
                return 150.0;
            case iconBackground :
                return 150.0;
            case iconInfoButton :
                return 180.0;
            case iconInfoButtonLine :
                return 180.0;
            case iconLine3 :
                return 1.0;
            case iconLine2 :
                return -10.0;
            case iconLine4 :
                return 1.0;
            case iconLine1 :
                return -15.0;
            case oval :
                return 9.0;
            case polyline :
                return 4.0;
            case polyline2 :
                return 7.5;
            case polyline3 :
                return 8.5;
            case iconMnemonic :
                return 171.0;
            case indicatorCouldNotExit :
                return 40.0;
            case iconIndicators :
                return 150.0;
		}
		return super.getShapeX(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int point) {
		switch (shapeId) {
            case iconInfoOut :
                return 0.0;
            case iconInfoIn :
                return 0.0;
            case iconInfo :
                return -200.0;
            case iconBackground :
                return -215.0;
            case iconInfoButton :
                return -215.0;
            case iconInfoButtonLine :
                return -215.0;
            case iconLine3 :
                return -14.0;
            case iconLine2 :
                return -8.0;
            case iconLine4 :
                return 6.0;
            case iconLine1 :
                return -4.0;
            case oval :
                return -12.0;
            case polyline :
                return -3.0;
            case polyline2 :
                return -2.625;
            case polyline3 :
                return -8.5;
            case iconMnemonic :
                return -196.0;
            case indicatorCouldNotExit :
                return 0.0;
            case iconIndicators :
                return -200.0;
		}
		return super.getShapeY(shapeId, point);
	}


	@Override
	@MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int point) {
		// Line colors per id. iconBackground, iconInfoButton, oval and indicatorCouldNotExit get
		// null here, and the rest use white or forest green.
		switch (shapeId) {
            case iconBackground :
                return null;
            case iconInfoButton :
                return null;
            case iconInfoButtonLine :
                // Color.WHITE (#FFFFFFFF)
                return UtilitiesColor.white;
            case iconLine3 :
                // Color.FOREST_GREEN (#FF228B22)
                return UtilitiesColor.forestGreen;
            case iconLine2 :
                // Color.WHITE (#FFFFFFFF)
                return UtilitiesColor.white;
            case iconLine4 :
                // Color.FOREST_GREEN (#FF228B22)
                return UtilitiesColor.forestGreen;
            case iconLine1 :
                // Color.WHITE (#FFFFFFFF)
                return UtilitiesColor.white;
            case oval :
                return null;
            case polyline :
                // Color.WHITE (#FFFFFFFF)
                return UtilitiesColor.white;
            case polyline2 :
                // Color.WHITE (#FFFFFFFF)
                return UtilitiesColor.white;
            case polyline3 :
                // Color.WHITE (#FFFFFFFF)
                return UtilitiesColor.white;
            case indicatorCouldNotExit :
                return null;
		}
		return super.getShapeLineColor(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int point) {
		switch (shapeId) {
            case iconInfoOut :
                // Color.BLUE (#FF0000FF)
                return UtilitiesColor.blue;
            case iconInfoIn :
                // Color.BLUE (#FF0000FF)
                return UtilitiesColor.blue;
            case iconBackground :
                // The background color depends on whether the Delay's in port has counted any
                // agent yet.
                return PedColors.getIconBackground(processBlock.in.count() > 0);
            case iconInfoButton :
                return PedColors.infoButton;
            case oval :
                // Color.WHITE (#FFFFFFFF)
                return UtilitiesColor.white;
            case indicatorCouldNotExit :
                return PedColors.errorIndicator;
		}
		return super.getShapeFillColor(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int point) {
		// Every shape listed here uses a solid line.
		switch (shapeId) {
            case iconBackground :
                return LINE_STYLE_SOLID;
            case iconInfoButton :
                return LINE_STYLE_SOLID;
            case iconInfoButtonLine :
                return LINE_STYLE_SOLID;
            case iconLine3 :
                return LINE_STYLE_SOLID;
            case iconLine2 :
                return LINE_STYLE_SOLID;
            case iconLine4 :
                return LINE_STYLE_SOLID;
            case iconLine1 :
                return LINE_STYLE_SOLID;
            case oval :
                return LINE_STYLE_SOLID;
            case polyline :
                return LINE_STYLE_SOLID;
            case polyline2 :
                return LINE_STYLE_SOLID;
            case polyline3 :
                return LINE_STYLE_SOLID;
            case indicatorCouldNotExit :
                return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int point) {
		// Line widths are 3 for iconLine3, iconLine4 and the indicator, and 2 for the other listed
		// lines.
		switch (shapeId) {
            case iconLine3 :
                return 3f;
            case iconLine2 :
                return 2f;
            case iconLine4 :
                return 3f;
            case iconLine1 :
                return 2f;
            case polyline :
                return 2f;
            case polyline2 :
                return 2f;
            case polyline3 :
                return 2f;
            case indicatorCouldNotExit :
                return 3f;
		}
		return super.getShapeLineWidth(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int point) {
		switch (shapeId) {
            // Straight lines run from their position by this dx and dy. iconInfoButtonLine goes 10
            // by 10 diagonally, and iconLine1 is horizontal with length 5.
            case iconInfoButtonLine :
                return 10.0;
            case iconLine1 :
                return 5.0;
		}
		return super.getShapeLineDx(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int point) {
		switch (shapeId) {
            case iconInfoButtonLine :
                return 10.0;
            case iconLine1 :
                return 0.0;
		}
		return super.getShapeLineDy(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeWidth(int shapeId, int point) {
		// iconBackground is a 40 by 30 rectangle, matching the 40 by 30 area the click sensor
		// outline roughly covers.
		switch (shapeId) {
            case iconBackground :
                return 40.0;
            case oval :
                return 5.0;
            case indicatorCouldNotExit :
                return 12.0;
		}
		return super.getShapeWidth(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeHeight(int shapeId, int point) {
		switch (shapeId) {
            case iconBackground :
                return 30.0;
            case oval :
                return 80.0;
            case indicatorCouldNotExit :
                return 20.0;
		}
		return super.getShapeHeight(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int point) {
		switch (shapeId) {
            case oval :
                return 2.5;
            case indicatorCouldNotExit :
                return 6.0;
		}
		return super.getShapeRadiusX(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int point) {
		switch (shapeId) {
            case oval :
                // The Y radius is taken from the X radius, so both ovals are circles: radius 2.5
                // for oval and 6 for the indicator.
                return getShapeRadiusX(shapeId, point);
            case indicatorCouldNotExit :
                return getShapeRadiusX(shapeId, point);
		}
		return super.getShapeRadiusY(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int point) {
		// Point counts must equal the lengths of the arrays returned by getShapePointsDx and
		// getShapePointsDy for the same id.
		switch (shapeId) {
            case iconInfoButton :
                return 3;
            case iconLine3 :
                return 3;
            case iconLine2 :
                return 3;
            case iconLine4 :
                return 3;
            case polyline :
                return 6;
            case polyline2 :
                return 3;
            case polyline3 :
                return 3;
		}
		return super.getShapeNPoints(shapeId, point);
	}


	@Override
	@MireMexInternalCodegenAPI
    public boolean isShapeClosed(int shapeId, int point) {
		switch (shapeId) {
            // Only the info button is closed; the other polylines stay open.
            case iconInfoButton :
                return true;
		}
		return super.isShapeClosed(shapeId, point);
	}


    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int point) {
        switch (shapeId) {
            case iconInfoButton :
                return _iconInfoButton_pointsDX;
            case iconLine3 :
                return _iconLine3_pointsDX;
            case iconLine2 :
                return _iconLine2_pointsDX;
            case iconLine4 :
                return _iconLine4_pointsDX;
            case polyline :
                return _polyline_pointsDX;
            case polyline2 :
                return _polyline2_pointsDX;
            case polyline3 :
                return _polyline3_pointsDX;
        }
        return super.getShapePointsDx(shapeId, point);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int point) {
        switch (shapeId) {
            case iconInfoButton :
                return _iconInfoButton_pointsDY;
            case iconLine3 :
                return _iconLine3_pointsDY;
            case iconLine2 :
                return _iconLine2_pointsDY;
            case iconLine4 :
                return _iconLine4_pointsDY;
            case polyline :
                return _polyline_pointsDY;
            case polyline2 :
                return _polyline2_pointsDY;
            case polyline3 :
                return _polyline3_pointsDY;
        }
        return super.getShapePointsDy(shapeId, point);
    }

	@Override
	@MireMexInternalCodegenAPI
    public Object getShapeText(int shapeId, int point) {
		// The counter texts show live counts of the outer out and in ports, which are mapped to
		// the Delay's ports.
		switch (shapeId) {
            case iconInfoOut :
                return out.count();
            case iconInfoIn :
                return in.count();
		}
		return super.getShapeText(shapeId, point);
	}


	@Override
	@MireMexInternalCodegenAPI
    public Font getShapeFont(int shapeId, int point) {
		switch (shapeId) {
            case iconInfoOut :
                return _iconInfoOut_Font;
            case iconInfoIn :
                return _iconInfoIn_Font;
		}
		return super.getShapeFont(shapeId, point);
	}

	@Override
	@MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeId, int point) {
		switch (shapeId) {
            case iconInfoOut :
                // Out is left-aligned at X 41 and in is right-aligned at X -1, so the two counts
                // extend away from the icon on either side.
                return ALIGNMENT_LEFT;
            case iconInfoIn :
                return ALIGNMENT_RIGHT;
		}
		return super.getShapeTextAlignment(shapeId, point);
	}


    @MireMexInternalCodegenAPI
    private void createShapes() {

        // Builds the field-backed shapes. The three section labels are gray text in the Parameters
        // font at y 60, placed at x 70, 370 and 670.
        ParametersLabel = 
                new ShapeText(
                    SHAPE_DRAW_2D,                    false,                    70.0,                    60.0,                    0.0,                    0.0,                    UtilitiesColor.gray,                    "Parameters",                    _ParametersLabel_Font,                    ALIGNMENT_LEFT                );

        FunctionsLabel = 
                new ShapeText(
                    SHAPE_DRAW_2D,                    false,                    670.0,                    60.0,                    0.0,                    0.0,                    UtilitiesColor.gray,                    "Functions",                    _FunctionsLabel_Font,                    ALIGNMENT_LEFT                );

        VariablesLabel = 
                new ShapeText(
                    SHAPE_DRAW_2D,                    false,                    370.0,                    60.0,                    0.0,                    0.0,                    UtilitiesColor.gray,                    "Variables",                    _VariablesLabel_Font,                    ALIGNMENT_LEFT                );

        roundRectangle1 = 
                new ShapeRoundedRectangle(
                    true,                    -350.0,                    -190.0,                    0.0,                    null,                    UtilitiesColor.oliveDrab,                    250.0,                    30.0,                    10.0,                    1.0,                    LINE_STYLE_SOLID                );
        // The Flowchart frame, its header bar and its text are created hidden, and group2 is
        // hidden as well in createGroupShape.
        roundRectangle1.setVisible(false);

        roundRectangle = 
                new ShapeRoundedRectangle(
                    true,                    -350.0,                    -190.0,                    0.0,                    UtilitiesColor.black,                    _roundRectangle_Fill_Color,                    250.0,                    230.0,                    10.0,                    1.0,                    LINE_STYLE_SOLID                );
        roundRectangle.setVisible(false);

        text = 
                new ShapeText(
                    SHAPE_DRAW_2D,                    true,                    -340.0,                    -184.0,                    0.0,                    0.0,                    UtilitiesColor.white,                    "Flowchart",                    _text_Font,                    ALIGNMENT_LEFT                );
        text.setVisible(false);

        // The sensor routes its own clicks to onShapeClick with its id, where that case returns
        // true.
        iconClickSensor = 
                new ShapePolyLine(
                    SHAPE_DRAW_2D,                    true,                    151.0,                    -214.0,                    0.0,                    null,                    UtilitiesColor.red,                    5,                    _iconClickSensor_pointsDX_xjal(),                    _iconClickSensor_pointsDY_xjal(),                    _iconClickSensor_pointsDZ_xjal(),                    true,                    10.0,                    1.0,                    LINE_STYLE_SOLID                ) {
                    @MireMexInternalCodegenAPI
                    private static final long serialVersionUID = 191405077569670729L;

                    @MireMexInternalCodegenAPI
                    public final boolean onClick(double x, double y) {
                        return PedEnter.this.onShapeClick(_iconClickSensor, 0, x, y);
                    }
                };
	}

	@MireMexInternalCodegenAPI
	private void createGroupShape() {
		// Built in doCreate, after createShapes has produced the three shapes it groups, with this
		// block as its owner.
		group2 = 
                new ShapeGroup(
                    this, SHAPE_DRAW_2D,                    false,                    400.0,                    -90.0, 0.0,                    0.0,                    new Object[]{
                            roundRectangle1,
                            roundRectangle,
                            text
                        }
                );
		group2.setVisible(false);
    }

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shape) {
        switch (shape) {
        
            case _ParametersLabel :
                return ParametersLabel;
            
            case _FunctionsLabel :
                return FunctionsLabel;
            
            case _VariablesLabel :
                return VariablesLabel;
            
            case _roundRectangle1 :
                return roundRectangle1;
            
            case _roundRectangle :
                return roundRectangle;
            
            case _text :
                return text;
            
            case _group2 :
                return group2;
            
            case _iconClickSensor :
                return iconClickSensor;
            
            default:
                return super.getPersistentShape(shape);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape) {
        // Returns null for null input and compares each field by identity through
        // checkNameOfShape_xjal. If any check throws, the result is null; unmatched shapes go to
        // the superclass.
        if (shape == null) return null;
        try {
            
                String check_ParametersLabel = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
                if (check_ParametersLabel != null) return check_ParametersLabel;
            
                String check_FunctionsLabel = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
                if (check_FunctionsLabel != null) return check_FunctionsLabel;
            
                String check_VariablesLabel = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel");
                if (check_VariablesLabel != null) return check_VariablesLabel;
            
                String check_roundRectangle1 = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1");
                if (check_roundRectangle1 != null) return check_roundRectangle1;
            
                String check_roundRectangle = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle");
                if (check_roundRectangle != null) return check_roundRectangle;
            
                String check_text = checkNameOfShape_xjal(shape, text, "text");
                if (check_text != null) return check_text;
            
                String check_group2 = checkNameOfShape_xjal(shape, group2, "group2");
                if (check_group2 != null) return check_group2;
            
                String check_iconClickSensor = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor");
                if (check_iconClickSensor != null) return check_iconClickSensor;
            
        } catch (Exception e) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }
	

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D graphics, boolean active, boolean printable) {
		// Ports are skipped only when both flags are true. out is drawn at 190, -200 and in at
		// 150, -200, the same points inspectPorts tests.
		if (!printable || !active) {
			drawPort(panel, graphics,
						 190,
						 -200,
						 10, 0, null, out);

			drawPort(panel, graphics,
						 150,
						 -200,
						 -10, 20, null, in);

		}
	}


	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D graphics, boolean printable) {
		
			// Editor listing of parameters at x 100, one row per y. Parameters backed by fields
			// pass their value with flag 0, while function-style ones pass null and 4096. Nothing
			// is drawn when printable is set.
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					100,
					10,
					0,
					"locationType",
					locationType,
					0);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					120,
					10,
					0,
					"locationLine",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					140,
					10,
					0,
					"ground",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					160,
					10,
					0,
					"locationX",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					180,
					10,
					0,
					"locationY",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					200,
					10,
					0,
					"locationArea",
					null,
					4096);
			}
		
			if (!printable) {
				// The speed and diameter rows sit at y 400 to 440, below the grouping rows at 230
				// to 370.
				drawParameter(panel, graphics,
					100,
					400,
					10,
					0,
					"comfortableSpeed",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					420,
					10,
					0,
					"initialSpeed",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					440,
					10,
					0,
					"diameter",
					null,
					4096);
			}
		
			// The grouping rows start at y 230; groupSize is placed at 270, between groupingMode
			// and groupingTimeout.
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					230,
					10,
					0,
					"createGroups",
					createGroups,
					0);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					250,
					10,
					0,
					"groupingMode",
					groupingMode,
					0);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					290,
					10,
					0,
					"groupingTimeout",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					310,
					10,
					0,
					"groupingTimeGap",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					270,
					10,
					0,
					"groupSize",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					330,
					10,
					0,
					"groupFormation",
					groupFormation,
					0);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					350,
					10,
					0,
					"serviceGroupBehavior",
					serviceGroupBehavior,
					0);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					370,
					10,
					0,
					"solidCancelling",
					solidCancelling,
					0);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					470,
					10,
					0,
					"onEnter",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					490,
					10,
					0,
					"onExit",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					510,
					10,
					0,
					"onBeginGrouping",
					null,
					4096);
			}
		
			if (!printable) {
				drawParameter(panel, graphics,
					100,
					530,
					10,
					0,
					"onEndGrouping",
					null,
					4096);
			}
		
	}


	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D graphics, boolean printable) {
		
			// Plain-variable listing at x 400. The coordinates must match those tested in
			// inspectPlainVariables.
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					100,
					10,
					0,
					"LOCATION_POINT",
					LOCATION_POINT,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					120,
					10,
					0,
					"LOCATION_LINE",
					LOCATION_LINE,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					170,
					10,
					0,
					"GROUP_FORMATION_SWARM",
					GROUP_FORMATION_SWARM,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					190,
					10,
					0,
					"GROUP_FORMATION_CHAIN",
					GROUP_FORMATION_CHAIN,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					210,
					10,
					0,
					"GROUP_FORMATION_FRONT",
					GROUP_FORMATION_FRONT,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					240,
					10,
					0,
					"GROUPING_MODE_SIZE_REACHED",
					GROUPING_MODE_SIZE_REACHED,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					260,
					10,
					0,
					"GROUPING_MODE_TIMEOUT",
					GROUPING_MODE_TIMEOUT,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					280,
					10,
					0,
					"GROUPING_MODE_TIME_GAP",
					GROUPING_MODE_TIME_GAP,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					310,
					10,
					0,
					"SGB_INDIVIDUAL_SERVING",
					SGB_INDIVIDUAL_SERVING,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					330,
					10,
					0,
					"SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE",
					SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE,
					true);
			}
		
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					350,
					10,
					0,
					"SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA",
					SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA,
					true);
			}
		
			// LOCATION_AREA is placed at y 140, between LOCATION_LINE and the formation rows.
			if (!printable) {
				drawPlainVariable(panel, graphics,
					400,
					140,
					10,
					0,
					"LOCATION_AREA",
					LOCATION_AREA,
					true);
			}
		
	}


	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D graphics, boolean printable) {
		
			// Function listing at x 700, with size first at y 100.
			if (!printable) {
				drawFunction(panel, graphics,
					700,
					120,
					10,
					0,
					"countPeds");
			}
		
			if (!printable) {
				drawFunction(panel, graphics,
					700,
					140,
					10,
					0,
					"countGroups");
			}
		
			if (!printable) {
				drawFunction(panel, graphics,
					700,
					100,
					10,
					0,
					"size");
			}
		
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D graphics, boolean printable, boolean onlyVisible) {
		// The superclass receives true as its last argument whatever onlyVisible is; after it,
		// ports, parameters, variables and functions are drawn.
		super.drawModelElements(panel, graphics, printable, true);
		drawPorts(panel, graphics, printable, onlyVisible);
		drawParameters(panel, graphics, printable);
		
		drawPlainVariables(panel, graphics, printable);
		
		drawFunctions(panel, graphics, printable);
	}


	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double mouseX, double mouseY, boolean printable) {
		
			// Each clickable row is tested at the coordinates used when drawing, so moving a row
			// means changing both places. Only the six field-backed parameters are inspectable
			// here.
			if (!printable && modelElementContains(mouseX, mouseY, 100, 100)) {
				panel.addInspect(100, 100, this, "locationType");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 100, 230)) {
				panel.addInspect(100, 230, this, "createGroups");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 100, 250)) {
				panel.addInspect(100, 250, this, "groupingMode");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 100, 330)) {
				panel.addInspect(100, 330, this, "groupFormation");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 100, 350)) {
				panel.addInspect(100, 350, this, "serviceGroupBehavior");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 100, 370)) {
				panel.addInspect(100, 370, this, "solidCancelling");
				return true;
			}
		
		return false;
	}


	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariables(Panel panel, double mouseX, double mouseY, boolean printable) {
		
			// Same coordinate pairing as drawPlainVariables; a click on a row opens an inspect
			// window for that constant.
			if (!printable && modelElementContains(mouseX, mouseY, 400, 100)) {
				panel.addInspect(400, 100, this, "LOCATION_POINT");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 120)) {
				panel.addInspect(400, 120, this, "LOCATION_LINE");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 170)) {
				panel.addInspect(400, 170, this, "GROUP_FORMATION_SWARM");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 190)) {
				panel.addInspect(400, 190, this, "GROUP_FORMATION_CHAIN");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 210)) {
				panel.addInspect(400, 210, this, "GROUP_FORMATION_FRONT");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 240)) {
				panel.addInspect(400, 240, this, "GROUPING_MODE_SIZE_REACHED");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 260)) {
				panel.addInspect(400, 260, this, "GROUPING_MODE_TIMEOUT");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 280)) {
				panel.addInspect(400, 280, this, "GROUPING_MODE_TIME_GAP");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 310)) {
				panel.addInspect(400, 310, this, "SGB_INDIVIDUAL_SERVING");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 330)) {
				panel.addInspect(400, 330, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 350)) {
				panel.addInspect(400, 350, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA");
				return true;
			}
		
			if (!printable && modelElementContains(mouseX, mouseY, 400, 140)) {
				panel.addInspect(400, 140, this, "LOCATION_AREA");
				return true;
			}
		
		return false;
	}


	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, double mouseX, double mouseY, boolean printable, boolean active) {
		// Same flag rule as drawPorts. The port positions here must stay equal to the drawn ones.
		if (!printable || !active) {
			if (modelElementContains(mouseX, mouseY, 190, -200)) {
				panel.addInspect(190, -200, this, "out");
				return true;
			}

			if (modelElementContains(mouseX, mouseY, 150, -200)) {
				panel.addInspect(150, -200, this, "in");
				return true;
			}

		}
		return false;
	}


	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double mouseX, double mouseY, int clickCount, boolean printable, boolean active) {
		
		// The checks run in order: parameters, then variables, then ports. Unmatched clicks go to
		// the superclass with active set to true.
		if (inspectParameters(panel, mouseX, mouseY, printable)) {
			return true;
		}

		if (inspectPlainVariables(panel, mouseX, mouseY, printable)) {
			return true;
		}

		if (inspectPorts(panel, mouseX, mouseY, printable, active)) return true;
		
		return super.onClickModelAt(panel, mouseX, mouseY, clickCount, printable, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
	    
		// Ports are matched by identity; any other port is named by the superclass.
		if (port == out) {
			return "out";
		}

		if (port == in) {
			return "in";
		}

		return super.getNameOf(port);
	}
	

    /**
     * Constructor used with an engine. Unlike the other two constructors, it instantiates the
     * sub-blocks at once, after the ports exist.
     */
    public PedEnter(Engine engine, Agent owner, AgentList<? extends PedEnter> population) {
        super(engine, owner, population);
        createShapes();
        out = new FlowchartMappedPort(this);
        in = new FlowchartMappedPort(this);
        instantiateSubBlocks();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() { 
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() { 
        super.instantiateBaseStructure_xjal();
        // The sub-blocks are instantiated only after the superclass has built its own base
        // structure.
        instantiateSubBlocks();
    }

	@MireMexInternalCodegenAPI
	private void instantiateSubBlocks() {
		// Both sub-blocks are anonymous subclasses bound to this instance. Their settings and port
		// mappings are applied later, in doCreate.
		groupAssemble_xjal = instantiate_groupAssemble_xjal_xjal();
		processBlock = instantiate_processBlock_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void enterExitHook() {
	}

	@MireMexInternalCodegenAPI
	private static void initHook() {
	}

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order: superclass, group shape, icon, then each sub-block has its settings copied before
        // create, and finally the ports are mapped to the Delay.
        super.doCreate();
        createGroupShape();

		// The icon is initialized with the sensor object and the id-only icon shapes, which are
		// boxed as Integer entries.
		icon.initialize_xjal(true, true, new Object[] {
            iconClickSensor,                iconInfo,                iconBackground,                iconInfoButton,                iconInfoButtonLine,                iconMnemonic,                iconIndicators            });

		applyGroupSettings(groupAssemble_xjal);
        initGroupAssemble(groupAssemble_xjal);
		
		applyDelaySettings(processBlock);
        initDelay(processBlock);

		// create pass-through from in to Delay in
		in.map(processBlock.in);

		// create pass-through from out to Delay out
		out.map(processBlock.out);

        // Applies initial conditions declared for PedEnter.class once the structure is complete.
        this.setupInitialConditions_xjal(PedEnter.class);
    }

	
    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Only for extensions that have both spatial metrics and a space type: the speed is set to
        // 1/60 m/s, about 0.0167.
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			final SpeedUnits su = MPS;
			((ExtAgentWithSpatialMetrics)ext).setSpeed(1 / 60.0, su);
        }
    }

    @Override
	@MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // The assembly block is started before the Delay.
        groupAssemble_xjal.start();
		processBlock.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
    }

	@MireMexInternalCodegenAPI
	private static void startHook() {
	}

	public PedSource get_PedSource() {
	    Agent parent = getOwner();
	    // Returns the owner when it is a PedSource; any other owner, or none, gives null.
	    return parent instanceof PedSource ? (PedSource)parent : null;
	}
	

	@Override
	public List<Object> getEmbeddedObjects() { 
    	List<Object> result = super.getEmbeddedObjects();
    	// Appends both sub-blocks to the list the superclass returned, or to a new LinkedList when
    	// that list is null.
    	if (result == null) result = new LinkedList<Object>();
    	result.add(groupAssemble_xjal);
    	result.add(processBlock);
        return result;
    }


	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends PedEnter> getPopulation() {
		return (AgentList<? extends PedEnter>) super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends PedEnter> agentsInRange(double radius) {
		return (List<? extends PedEnter>) super.agentsInRange(radius);
	}

    @Override
    @MireMexInternalCodegenAPI
	public void onDestroy() {
        // Ports are destroyed first, then the assembly block and the Delay, and the superclass
        // last.
        out.onDestroy();
        in.onDestroy();
        groupAssemble_xjal.onDestroy();
        processBlock.onDestroy();
		super.onDestroy();
	}
	
    
}
