/*
 * Inserts agents into a flowchart and holds them in an embedded OutputBuffer named output. take()
 * initialises agents that have no owner, records the block on the agent and hands it to the
 * buffer. The buffer's callbacks come back to this block through newOutputBuffer: adding an agent
 * triggers placement (space extension, position and speed from locationType), and the buffer's
 * exit, at-exit and remove events reach onEnter, onAtEnter and onRemove. The buffer must exist
 * before doCreate, which configures and creates it and maps the out port onto it; doStart starts
 * it and onDestroy tears it down. The rest draws the block, answers shape queries by shape id and
 * reads or writes parameters by name.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Process flow block through which agents are inserted into the flowchart.
 * <p>Enter allows you to:
 * <ul>
 * <li> Define how entering agents are initially located.
 * <li> Insert agents programmatically with take()
 * <li> Remove agents from this block with cancel() and cancelAll()
 * <li> Suspend and resume agents with suspend() and resume()
 * <li> Check how many agents are in this block with count()
 * </ul>
 */
public class Enter<T extends Agent> extends DEBlock implements EntityContainer<T>, Iterable<T> {


	/**
	 * Defines how the initial location of an entering agent is set:
	 * at (x, y, z) coordinates, in a network node or attractor,
	 * at latitude/longitude or at a named geographic place on the map.
	 */
	public InitialLocationType locationType;
	/** This constant specifies that agents should be placed at a particular position in 3D space (see locationX, locationY, locationZ) */
	public static final InitialLocationType LOCATION_XYZ = InitialLocationType.LOCATION_XYZ;
	/** This constant specifies that no location is set for entering agents. */
	public static final InitialLocationType LOCATION_NOT_SPECIFIED = InitialLocationType.LOCATION_NOT_SPECIFIED;
	/** This constant specifies that agents should be placed in a node of network map (see locationNode) */
	public static final InitialLocationType LOCATION_NODE = InitialLocationType.LOCATION_NODE;
	/** This constant specifies that agents should be located in an attractor (see locationAttractor) */
	public static final InitialLocationType LOCATION_ATTRACTOR = InitialLocationType.LOCATION_ATTRACTOR;
	/** This constant specifies that agents should be placed at a latitude and longitude (see locationLatitude, locationLongitude) */
	public static final InitialLocationType LOCATION_LATLON = InitialLocationType.LOCATION_LATLON;
	/** This constant specifies that agents should be placed at a named geographic place (see locationGeoPlaceName) */
	public static final InitialLocationType LOCATION_GEO_PLACE = InitialLocationType.LOCATION_GEO_PLACE;
	/**
	 * Default for locationType is LOCATION_NOT_SPECIFIED, so by default applyLocation returns at
	 * its first switch and neither positions the agent nor applies a speed.
	 */
	@MireMexInternalCodegenAPI
	public InitialLocationType _locationType_DefaultValue_xjal() { return LOCATION_NOT_SPECIFIED; }
	/**
	 * Returns early when the value is unchanged, so onChange() runs only on a real change; the
	 * constructor and setParametersToDefaultValues assign the field directly and skip this
	 * notification.
	 */
	public void set_locationType(InitialLocationType locationType) {
		if ( locationType == this.locationType )
			return;
		this.locationType = locationType;
		onChange();
	}
	private void onLocationTypeSet() {
	}
	@MireMexInternalCodegenAPI
	static private void initLocationTypeStatic() {
	}
	/**
	 * The locationX, locationY and locationZ hooks return 0 unless overridden per agent;
	 * applyLocation calls all three only when locationType is LOCATION_XYZ.
	 */
	public double locationX(T agent) {
		return 0.0;
	}
	public double locationY(T agent) {
		return 0.0;
	}
	public double locationZ(T agent) {
		return 0.0;
	}
	/**
	 * The latitude and longitude hooks default to 0 and are read only under LOCATION_LATLON.
	 */
	public double locationLatitude(T agent) {
		return 0.0;
	}
	public double locationLongitude(T agent) {
		return 0.0;
	}
	/**
	 * Read only under LOCATION_GEO_PLACE, where the returned name is passed to a GIS map search;
	 * the default is null.
	 */
	public String locationGeoPlaceName(T agent) {
		return null;
	}
	/**
	 * True if the agent placed at (x, y, z) should also be put into the network returned by locationNetwork.
	 */
	public boolean locationXYZInNetwork;
	/**
	 * Default false, so an agent placed at (x, y, z) is not put into a network unless this flag is
	 * enabled.
	 */
	@MireMexInternalCodegenAPI
	public boolean _locationXYZInNetwork_DefaultValue_xjal() { return false; }
	/**
	 * Same change-guard pattern as set_locationType: stores the value and calls onChange() only
	 * when it differs.
	 */
	public void set_locationXYZInNetwork(boolean locationXYZInNetwork) {
		if ( locationXYZInNetwork == this.locationXYZInNetwork )
			return;
		this.locationXYZInNetwork = locationXYZInNetwork;
		onChange();
	}
	private void onLocationXYZSet() {
	}
	@MireMexInternalCodegenAPI
	static private void initLocationXYZInNetworkStatic() {
	}
	/**
	 * Consulted only when locationType is LOCATION_XYZ and locationXYZInNetwork is true; a null
	 * result leaves the agent's network untouched.
	 */
	public INetwork locationNetwork(T agent) {
		return null;
	}
	/**
	 * Read only under LOCATION_NODE; applyLocation dereferences the returned node to compute the
	 * agent's position inside it.
	 */
	public INode locationNode(T agent) {
		return null;
	}
	/**
	 * Read only under LOCATION_ATTRACTOR; the agent is placed into the attractor's owner, which is
	 * cast to INode.
	 */
	public Attractor locationAttractor(T agent) {
		return null;
	}
	/**
	 * Per-agent speed in metres per second, default 10; applyLocation reads it through the
	 * unit-converting overload and rejects any value that is not greater than zero.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed(T agent) {
		return 10.0;
	}
	/** @return parameter <code>speed</code> converted to the specified units */
	public final double speed(T agent, SpeedUnits units) {
		// Converts from MPS into the requested units; applyLocation asks for MPS, so the default
		// 10 comes back unchanged as 10.
		return MPS.convertTo(speed(agent), units);
	}
	/**
	 * Both unit queries report MPS, the unit the speed expression is written in.
	 */
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed() {
		return MPS;
	}
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed() {
		return MPS;
	}
	/**
	 * Defines if a new agent is added to the custom population.
	 * <p>If so, the population is given by the <b>population</b> parameter.
	 */
	public boolean addToCustomPopulation;
	/**
	 * Default false; take() then passes a null population when it initialises an unowned agent.
	 */
	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal() { return false; }
	/**
	 * Stores the value and calls onChange() only when it changes; take() reads the field each time
	 * it initialises an agent.
	 */
	public void set_addToCustomPopulation(boolean addToCustomPopulation) {
		if ( addToCustomPopulation == this.addToCustomPopulation )
			return;
		this.addToCustomPopulation = addToCustomPopulation;
		onChange();
	}
	private void onCustomPopulationSet() {
	}
	@MireMexInternalCodegenAPI
	static private void initAddToCustomPopulationStatic() {
	}
	/** Population that a new agent will be added to when entering this block */
	public AgentList population(T agent) {
		// Consulted only by take(), and only for an agent with no owner while
		// addToCustomPopulation is true.
		return null;
	}
	/**
	 * Push protocol flag, passed on to the output buffer.
	 */
	public boolean pushProtocol;
	/**
	 * Default true, matching the buffer setting copied over by applyBufferSettings.
	 */
	@MireMexInternalCodegenAPI
	public boolean _pushProtocol_DefaultValue_xjal() { return true; }
	/**
	 * Unlike the other setters, this also forwards the new value into the output buffer before
	 * onChange(), so the buffer's behaviour changes immediately.
	 */
	public void set_pushProtocol(boolean pushProtocol) {
		if ( pushProtocol == this.pushProtocol )
			return;
		this.pushProtocol = pushProtocol;
		applyPushProtocol();
		onChange();
	}
	/**
	 * Delegates to applyPushProtocol.
	 */
	private void updatePushProtocol() {
		applyPushProtocol();
	}
	@MireMexInternalCodegenAPI
	private void applyPushProtocol() {
		// Forwards through the buffer's own setter; output must already exist, otherwise this
		// dereference throws NullPointerException.
		boolean pushProtocol = this.pushProtocol;
		output.set_pushProtocol(pushProtocol);
	}
	/** Action called when the agent enters this block. */
	public void onEnter(T agent) {
	}
	/** Action called when the agent is removed from this block. */
	@Override
	public void onRemove(T agent) {
	}
	/** Action called when the agent arrives at this block. */
	public void onAtEnter(T agent) {
	}
	/**
	 * Scratch Position reused by applyLocation for node and attractor position queries;
	 * createTmpPos replaces it in doCreate and setupPlainVariables_xjal.
	 */
	public Position tmpPos;

	/**
	 * Calls the base class first, then resets the four parameters of this block straight to their
	 * defaults without setters, so no onChange() runs and the buffer's push protocol is not
	 * updated here.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		locationType = _locationType_DefaultValue_xjal();
		locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
		addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
	}

	/**
	 * Output buffer holding the agents of this block.
	 */
	@MireMexInternalAPI
	public OutputBuffer<T> output;

	/** Output port, mapped to the port of the output buffer. */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Creates no output buffer; for this constructor the buffer comes from
	 * instantiateBaseStructure_xjal via createOutput.
	 */
	public Enter() {
	}

	/**
	 * Assigns the parameters directly after marking them set; no buffer is created here, and
	 * pushProtocol reaches the buffer later through applyBufferSettings in doCreate.
	 */
	public Enter(InitialLocationType locationType
			, boolean locationXYZInNetwork
			, boolean addToCustomPopulation
			, boolean pushProtocol ) {
		markParametersAreSet();
		this.locationType = locationType;
		this.locationXYZInNetwork = locationXYZInNetwork;
		this.addToCustomPopulation = addToCustomPopulation;
		this.pushProtocol = pushProtocol;
	}


	/**
	 * Builds the buffer as an anonymous subclass whose four callbacks route back here. Note the
	 * pairing: the buffer's onExit fires this block's onEnter, its onAtExit fires onAtEnter, and
	 * onAddedToContents triggers placement.
	 */
	private OutputBuffer<T> newOutputBuffer() {
		// The buffer forwards its events to this block
		return new OutputBuffer<T>(getEngine(), this, null) {
			@Override
			public void onAddedToContents(T agent) {
				// Runs when an agent is added to the buffer's contents, e.g. during output.take in
				// take(), so the agent is positioned while it is inside this block.
				Enter.this.placeAgent(agent);
			}

			@Override
			public void onAtExit(T agent) {
				Enter.this.notifyAtEnter(agent);
			}

			@Override
			public void onExit(T agent) {
				Enter.this.notifyEnter(agent);
			}

			@Override
			public void onRemove(T agent) {
				Enter.this.notifyRemove(agent);
			}
		};
	}

	/**
	 * Applies settings to the buffer; doCreate calls this before initBuffer so the buffer is
	 * created with these values already in place.
	 */
	private void configureBuffer( OutputBuffer<T> buffer ) {
		applyBufferSettings(buffer);
	}

	/**
	 * Creates the buffer after configureBuffer has set its fields.
	 */
	@MireMexInternalCodegenAPI
	private void initBuffer( OutputBuffer<T> buffer ) {
		createBuffer(buffer);
	}

	/**
	 * Copies this block's pushProtocol directly into the buffer field and resets the buffer's
	 * disconnected-port flag and before-remove listener to the buffer's own defaults.
	 */
	private void applyBufferSettings( OutputBuffer<T> output ) {
		output.pushProtocol = pushProtocol;
		output.allowDisconnectedOutPort = output._allowDisconnectedOutPort_DefaultValue_xjal();
		output.onBeforeRemoveListener = output._onBeforeRemoveListener_DefaultValue_xjal();
	}

	/**
	 * Static helper that only calls create() on the given buffer.
	 */
	@MireMexInternalCodegenAPI
	private static void createBuffer( OutputBuffer buffer ) {
		buffer.create();
	}

	/**
	 * Thin forwarders keep the anonymous buffer's callbacks decoupled from the public hooks that
	 * subclasses override.
	 */
	private void placeAgent(T agent) {
		applyLocation(agent);
	}

	private void notifyAtEnter(T agent) {
		onAtEnter(agent);
	}

	final void notifyEnter(T agent) {
		onEnter(agent);
	}

	final void notifyRemove(T agent) {
		onRemove(agent);
	}

	/**
	 * Inserts the agent into the flowchart at this block.
	 * An agent without an owner is initialized as a new agent first.
	 */
	public void take(T agent) {
		// An agent without an owner is treated as new and initialised through
		// Source.initializeNewEntity, with population(agent) only when addToCustomPopulation is
		// set; agents that already have an owner skip this.
		if ( agent.getOwner() == null )
			Source.initializeNewEntity(agent, addToCustomPopulation ? population(agent) : null, this);
		// Records the block representative on the agent's process-model extension before the
		// buffer receives it, so block membership is set before onAddedToContents positions the
		// agent.
		agent.ext(ExtensionKeys.ProcessModelKeys).moveToBlock(getFlowchartBlockRepresentative(agent));
		// Handing the agent to the buffer is what triggers placeAgent and later the enter
		// callbacks.
		output.take(agent);
	}

	@Override public String toString() {
		// Builds a two-line description: full name with the block type, then the localised count
		// prefix followed by count().
		String baseString = getFullName() + ": Enter\n";
		baseString += Messages.format(Messages.COUNT_PREFIX);
		baseString += count();
		return baseString;
	}

	/**
	 * Removes the agent from this block.
	 *
	 * @return <code>true</code> if the agent was inside this block,
	 * <code>false</code> otherwise.
	 */
	public boolean cancel( Agent agent ) {
		// A null agent is reported through error() and thrown, whereas an agent not held here
		// simply yields false.
		if ( agent == null ) {
			throw error(Messages.format(Messages.NULL_PARAMETER, "agent"));
		}

		// The buffer returns null when it does not hold the agent, e.g. an agent sitting in
		// another block gives false.
		if ( output.remove(agent) != null )
			return true;

		return false;
	}

	/**
	 * Removes all agents from this block.
	 *
	 * @return List of all removed agents
	 */
	public java.util.List<T> cancelAll() {
		// Delegates to the buffer, which returns the list of agents it removed.
		return output.removeAll();
	}

	/**
	 * Returns the number of agents inside this block.
	 */
	@Override
	public int size() {
		// size() and count() both delegate to the buffer, to its size() and count() respectively.
		return output.size();
	}

	/**
	 * Returns the number of agents inside this block.
	 */
	public int count() {
		return output.count();
	}

	/**
	 * Iterates agents held by this block.
	 */
	@Override
	public java.util.Iterator<T> iterator() {
		// Iterates the buffer's contents.
		return output.iterator();
	}

	/**
	 * Applies the location settings and the speed to the agent.
	 */
	private void applyLocation( T agent ) {
		// Attach the space extension required by the location type
		switch ( locationType ) {
		// Returns from the whole method, so with LOCATION_NOT_SPECIFIED no extension is attached,
		// no position is set and the speed block at the end is skipped.
		case LOCATION_NOT_SPECIFIED:
			return;
		// Attractor and XYZ placement need the continuous-space extension; geo-place and lat/lon
		// need the GIS extension; LOCATION_NODE attaches none here.
		case LOCATION_ATTRACTOR:
		case LOCATION_XYZ:
			agent.ext(EXT_AGENT_CONTINUOUS);
			break;
		case LOCATION_GEO_PLACE:
		case LOCATION_LATLON:
			agent.ext(EXT_AGENT_GIS);
			break;
		}

		// Second pass sets the actual position now that the right space extension is attached.
		switch (locationType) {
		case LOCATION_XYZ:
			agent.setXYZ(locationX(agent), locationY(agent), locationZ(agent));

			// The network is assigned only when the flag is on and locationNetwork returns
			// non-null.
			if ( locationXYZInNetwork ) {
				INetwork network = locationNetwork(agent);
				if ( network != null ) {
					agent.setNetwork(network);
				}
			}

			break;
		case LOCATION_LATLON:
			agent.setLatLon(locationLatitude(agent), locationLongitude(agent));

			break;
		case LOCATION_GEO_PLACE:
			// The place name is looked up in the GIS map; a null name is reported through error()
			// first.
			String geoPlaceName = locationGeoPlaceName(agent);
			if ( geoPlaceName == null ) {
				error(Messages.format(Messages.NULL_PARAMETER, "geographicPlace"));
			}

			// Gives an agent that has no space yet a GIS position at latitude and longitude 0
			// before its GIS extension's map is searched on the next step.
			if ( agent.getSpace() == null ) {
				agent.setLatLon(0, 0);
			}

			// searchFirst returns one matching point; when there is no match the search result is
			// null and a PLACE_NOT_FOUND error is thrown with the name.
			GISPoint gis = agent.ext(EXT_AGENT_GIS).getGISMap().searchFirst(geoPlaceName);
			if ( gis == null ) {
				throw error(Messages.format(Messages.PLACE_NOT_FOUND, geoPlaceName));
			}

			agent.setLatLon(gis.getLatitude(), gis.getLongitude());

			break;
		case LOCATION_NODE:
			// The node is dereferenced below, so a null from locationNode is reported through
			// error() before that.
			INode node = locationNode(agent);
			if ( node == null ) {
				error(Messages.format(Messages.NULL_PARAMETER, "locationNode"));
			}

			EntityExtension entity = agent.ext(ExtensionKeys.ProcessModelKeys);
			// The agent's position inside the node comes from node.getPosition, keyed by the
			// entity id of its process-model extension and written into the shared tmpPos.
			agent.setNetworkNode(node, node.getPosition(entity.getId(), 100, tmpPos));
			break;
		case LOCATION_ATTRACTOR:
			Attractor attractor = locationAttractor(agent);
			if ( attractor == null ) {
				error(Messages.format(Messages.NULL_PARAMETER, "locationAttractor"));
			}

			// The attractor writes its position into tmpPos; the agent is then attached to the
			// attractor's owner, which this code expects to be an INode.
			Position pos = attractor.getPosition(tmpPos);
			agent.setNetworkNode((INode)attractor.getOwner(), pos);
			break;
		}

		// Re-reads speed in MPS for every placed agent; the negated comparison rejects 0, negative
		// values and NaN alike, since NaN > 0 is false.
		double speed = speed(agent, MPS);
		if ( !(speed > 0) ) {
			error(Messages.format(Messages.INVALID_VALUE, "speed", speed));
		}

		// Applied only on paths that did not return at LOCATION_NOT_SPECIFIED.
		agent.setSpeed(speed, MPS);
	}


	/**
	 * Removes the agent from this block and returns it on success.
	 */
	@Override
	public T remove(Agent agent) {
		// Removes without a target block by passing null to the two-argument remove.
		return remove(agent, null);
	}

	/**
	 * Removes all agents from this block and returns them.
	 */
	final java.util.List<T> removeAllAgents() {
		// Package-level counterpart of cancelAll with the same buffer call.
		return output.removeAll();
	}

	/**
	 * Suspends the entity kept inside the block.
	 *
	 * @return the entity or <code>null</code> if no such entity
	 */
	@Override
	public T suspend(Agent agent) {
		// Delegates to the buffer, which returns null if it has no such agent.
		return output.suspend(agent);
	}

	/**
	 * Resumes a previously {@link #suspend suspended} entity.
	 *
	 * @see #suspend(Agent)
	 * @return the entity or <code>null</code> if no such suspended entity
	 */
	@Override
	public T resume(Agent agent) {
		// Delegates to the buffer, which returns null if no such suspended agent exists.
		return output.resume(agent);
	}

	/** Specifies default activity type of the agent when it is placed into this block */
	@MireMexInternalAPI
	@Override
	public FlowchartActivityType defaultAgentActivityType() {
		// Agents waiting in this block are reported with the WAIT activity type.
		return FlowchartActivityType.WAIT;
	}

	/**
	 * Passes the optional target block through to the buffer's removal.
	 */
	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock fc) {
		return output.remove(agent, fc);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agentToPlace) {
		return super.isEmbeddedAgentPresentationVisible(agentToPlace);
	}

	@MireMexInternalCodegenAPI
	static private final long serialVersionUID = -6906081288950056521L;
	/**
	 * Shape ids used as keys by all the presentation switches below; -1 identifies the top-level
	 * group.
	 */
	private static final int defaultShapeId = 0;
	private static final int topLevelShapeGroupId = -1;
	private static final int infoOutShapeId = 1;
	private static final int iconInfoShapeId = 2;
	private static final int iconBackgroundShapeId = 3;
	private static final int decoratorOutShapeId = 4;
	private static final int indicatorShapeId = 5;
	private static final int iconIndicatorsShapeId = 6;
	@MireMexInternalCodegenAPI
	private static int textShapeId = 7;
	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0];
	/**
	 * Group contents: the top group holds the info, background and indicator groups; the indicator
	 * group holds the decorator and indicator ovals; the info group holds the count text.
	 */
	@MireMexInternalCodegenAPI
	private static int[] topShapeGroup = new int[]{iconInfoShapeId, iconBackgroundShapeId, iconIndicatorsShapeId};
	@MireMexInternalCodegenAPI
	private static int[] infoOutShapeGroup = new int[]{infoOutShapeId};
	@MireMexInternalCodegenAPI
	private static int[] decoratorShapeGroup = new int[]{decoratorOutShapeId, indicatorShapeId};

	/**
	 * Point i of the background polyline uses iconPointsDx[i] and iconPointsDy[i]; both arrays
	 * have 7 entries, matching getShapeNPoints.
	 */
	@MireMexInternalCodegenAPI
	private static double[] createIconPointsDx() {
		return new double[] {0,-8,-8,0,0,9,0};
	}
	@MireMexInternalCodegenAPI
	private static double[] iconPointsDx = createIconPointsDx();
	@MireMexInternalCodegenAPI
	private static double[] createIconPointsDy() {
		return new double[] {0,0,-6,-6,-11,-3,5};
	}
	@MireMexInternalCodegenAPI
	private static double[] iconPointsDy = createIconPointsDy();

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeNumber, int presentationNumber, double x, double y) {
		// Clicking the info group hides the counters and clicking the background toggles them;
		// both handled cases return false, other shapes go to the base class.
		switch ( shapeNumber ) {
			case iconInfoShapeId:
				setCountersVisible(false);
				break;
			case iconBackgroundShapeId:
				if(!isCountersVisible())
					setCountersVisible(true);
				else
					setCountersVisible(false);
				break;
			default: return super.onShapeClick(shapeNumber,presentationNumber, x, y);
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeNumber) {
		// Maps each group id to its member ids; ids that are not groups fall through to the base
		// class.
		switch (shapeNumber) {
			case defaultShapeId: return emptyShapeGroup;
			case topLevelShapeGroupId: return topShapeGroup;
			case iconIndicatorsShapeId: return decoratorShapeGroup;
			case iconInfoShapeId: return infoOutShapeGroup;
			default: return super.getShapeGroupContent(shapeNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeNumber) {
		switch ( shapeNumber ) {
			case infoOutShapeId: return "iconInfoOut";
			case iconInfoShapeId: return "iconInfo";
			case iconBackgroundShapeId: return "iconBackground";
			case decoratorOutShapeId: return "decoratorOut";
			case indicatorShapeId: return "indicatorCouldNotExit";
			case iconIndicatorsShapeId: return "iconIndicators";
			default: return super.getNameOfShape(shapeNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeNumber) {
		// Groups are SHAPE_GROUP, the count is SHAPE_TEXT, the background is a polyline and the
		// decorator and indicator are ovals.
		switch (shapeNumber) {
			case defaultShapeId : return SHAPE_GROUP;
			case infoOutShapeId : return SHAPE_TEXT;
			case iconInfoShapeId : return SHAPE_GROUP;
			case topLevelShapeGroupId : return SHAPE_GROUP;
			case iconIndicatorsShapeId : return SHAPE_GROUP;
			case iconBackgroundShapeId : return SHAPE_POLYLINE;
			case decoratorOutShapeId : return SHAPE_OVAL;
			case indicatorShapeId : return SHAPE_OVAL;
			default : return super.getShapeType(shapeNumber);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeNumber) {
		switch (shapeNumber) {
			// The info group with the counter text is shown only while counters are visible, which
			// onShapeClick toggles.
			case iconInfoShapeId :
				return isCountersVisible();
			// visibility follows the matching shapes of the output buffer
			case decoratorOutShapeId :
				return output.isShapeVisible(12);
			case indicatorShapeId :
				return output.isShapeVisible(13);
			default : return super.isShapeVisible(shapeNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeNumber, int presentationNumber) {
		// The info and indicator groups sit at x 50 with the background at 37; the count text is
		// offset to -7 inside its group.
		switch (shapeNumber) {
			case infoOutShapeId : return -7;
			case iconInfoShapeId : return 50;
			case iconBackgroundShapeId : return 37;
			case decoratorOutShapeId : return 0;
			case indicatorShapeId : return 0;
			case iconIndicatorsShapeId : return 50;
			default : return super.getShapeX(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeNumber, int presentationNumber) {
		// Matching y offsets: groups at 50, background at 53, count text at 2 within its group.
		switch (shapeNumber) {
			case infoOutShapeId: return 2;
			case iconInfoShapeId : return 50;
			case iconBackgroundShapeId : return 53;
			case decoratorOutShapeId: return 0;
			case indicatorShapeId: return 0;
			case iconIndicatorsShapeId : return 50;
			default : return super.getShapeY(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeNumber, int presentationNumber) {
		// Background, decorator and indicator are drawn without an outline colour.
		switch (shapeNumber) {
			case iconBackgroundShapeId : return null;
			case decoratorOutShapeId: return null;
			case indicatorShapeId: return null;
			default : return super.getShapeLineColor(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeNumber, int presentationNumber) {
		switch (shapeNumber) {
			case infoOutShapeId : return UtilitiesColor.blue;
			// Background fill depends on whether out.count() is positive, so the icon colour
			// changes once that count rises above zero.
			case iconBackgroundShapeId : return ShapeStyles.iconFillColor(out.count() > 0);
			case decoratorOutShapeId: return ShapeStyles.decoratorOutColor;
			case indicatorShapeId: return ShapeStyles.indicatorColor;
			default : return super.getShapeFillColor(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeNumber, int presentationNumber) {
		// Solid line style for the three outlined shapes, though their line colour is null.
		switch (shapeNumber) {
			case iconBackgroundShapeId : return LINE_STYLE_SOLID;
			case decoratorOutShapeId : return LINE_STYLE_SOLID;
			case indicatorShapeId : return LINE_STYLE_SOLID;
			default : return super.getShapeLineStyle(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeNumber, int presentationNumber) {
		// Decorator line width 0, indicator 3.
		switch (shapeNumber) {
			case decoratorOutShapeId : return 0;
			case indicatorShapeId : return 3;
			default : return super.getShapeLineWidth(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeNumber, int presentationNumber) {
		// Width and height are reported separately from the radii below.
		switch (shapeNumber) {
			case decoratorOutShapeId : return 8;
			case indicatorShapeId : return 12;
			default : return super.getShapeWidth(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeNumber, int presentationNumber) {
		switch (shapeNumber) {
			case decoratorOutShapeId : return 80;
			case indicatorShapeId : return 20;
			default : return super.getShapeHeight(shapeNumber, presentationNumber);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeNumber, int presentationNumber) {
		// Radius Y repeats radius X, so both ovals are drawn as circles: radius 4 for the
		// decorator, 6 for the indicator.
		switch (shapeNumber) {
			case decoratorOutShapeId : return 4;
			case indicatorShapeId : return 6;
			default : return super.getShapeRadiusX(shapeNumber, presentationNumber);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeNumber, int presentationNumber) {
		switch (shapeNumber) {
			case decoratorOutShapeId : return getShapeRadiusX(shapeNumber, presentationNumber);
			case indicatorShapeId : return getShapeRadiusX(shapeNumber, presentationNumber);
			default : return super.getShapeRadiusY(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeNumber, int presentationNumber) {
		// Seven points, matching the length of iconPointsDx and iconPointsDy.
		switch (shapeNumber) {
			case iconBackgroundShapeId : return 7;
			default : return super.getShapeNPoints(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeNumber, int presentationNumber) {
		switch (shapeNumber) {
			case iconBackgroundShapeId : return iconPointsDx;
			default : return super.getShapePointsDx(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeNumber, int presentationNumber) {
		switch (shapeNumber) {
			case iconBackgroundShapeId : return iconPointsDy;
			default : return super.getShapePointsDy(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeNumber, int presentationNumber){
		switch (shapeNumber){
			// The text shape shows out.count(), drawn with labelFont and left alignment.
			case infoOutShapeId : return out.count();
			default : return super.getShapeText(shapeNumber, presentationNumber);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeNumber, int presentationNumber){
		switch (shapeNumber){
			case infoOutShapeId : return labelFont;
			default : return super.getShapeFont(shapeNumber, presentationNumber);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeNumber, int presentationNumber){
		switch (shapeNumber){
			case infoOutShapeId : return ALIGNMENT_LEFT;
			default : return super.getShapeTextAlignment(shapeNumber, presentationNumber);
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeNumber){
		switch (shapeNumber){
			// The default shape id has no persistent shape.
			case defaultShapeId: return null;
			default:return super.getPersistentShape(shapeNumber);
		}
	}

	/**
	 * Shared 10-point plain SansSerif font for the count text.
	 */
	@MireMexInternalCodegenAPI
	private static Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
	private static Color fillColor;

	static {
		new Color(-11362349, true);
	}

	@MireMexInternalCodegenAPI
	private static short revision = 0;

	@Override @MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	/**
	 * Order matters: tmpPos is made before any placement, the buffer is configured before it is
	 * created, and the out port is mapped onto the created buffer's port before initial conditions
	 * are set up.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		createTmpPos();
		configureBuffer(output);
		initBuffer(output);
		out.map((Port) output.out);
		setupInitialConditions_xjal(Enter.class);
	}

	/**
	 * For an extension that has spatial metrics and also a space type, sets the speed to 1/60 m/s,
	 * about 0.0167.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension agentExt) {
		if ( agentExt instanceof ExtAgentWithSpatialMetrics ) {
			if ( agentExt instanceof ExtWithSpaceType )
				((ExtAgentWithSpatialMetrics)agentExt).setSpeed(1.0 / 60.0, MPS);
		}
	}

	/**
	 * The out port is drawn unless both text and element are visible; inspectOutPortAt uses the
	 * same condition.
	 */
	@MireMexInternalCodegenAPI
	private void drawOutPort(Panel panel, Graphics2D g, boolean textVisible, boolean elementVisible) {
		if ( !elementVisible || !textVisible )
			drawPort(panel, g, 50, 50, -10, -20, null, (Port) out);
	}


	/**
	 * Each label is drawn at a fixed coordinate only when textVisible is false; stored parameters
	 * pass their current value, per-agent methods pass null.
	 */
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean textVisible) {
		if ( !textVisible ) drawParameter(panel, g, 150, 300, 10, 0, "locationType", locationType, 0);
		if ( !textVisible ) drawParameter(panel, g, 200, 360, 10, 0, "locationX", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 380, 10, 0, "locationY", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 400, 10, 0, "locationZ", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 480, 10, 0, "locationLatitude", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 500, 10, 0, "locationLongitude", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 540, 10, 0, "locationGeoPlaceName", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 420, 10, 0, "locationXYZInNetwork", locationXYZInNetwork, 0);
		if ( !textVisible ) drawParameter(panel, g, 230, 440, 10, 0, "locationNetwork", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 580, 10, 0, "locationNode", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 200, 620, 10, 0, "locationAttractor", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 150, 650, 10, 0, "speed", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 150, 200, 10, 0, "addToCustomPopulation", addToCustomPopulation, 0);
		if ( !textVisible ) drawParameter(panel, g, 150, 250, 10, 0, "population", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 150, 50, 10, 0, "pushProtocol", pushProtocol, 0);
		if ( !textVisible ) drawParameter(panel, g, 150, 150, 10, 0, "onEnter", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 150, 700, 10, 0, "onRemove", null, 4096);
		if ( !textVisible ) drawParameter(panel, g, 150, 100, 10, 0, "onAtEnter", null, 4096);
	}

	/**
	 * Draws tmpPos and the location constants at fixed coordinates while text is hidden.
	 */
	@MireMexInternalCodegenAPI
	private void drawVariables(Panel panel, Graphics2D g, boolean textVisible) {
		if ( !textVisible ) drawPlainVariable(panel, g, 450, 70, 10, 0, "tmpPos", tmpPos, false);
		if ( !textVisible ) drawPlainVariable(panel, g, 170, 340, 10, 0, "LOCATION_XYZ", LOCATION_XYZ, true);
		if ( !textVisible ) drawPlainVariable(panel, g, 170, 320, 10, 0, "LOCATION_NOT_SPECIFIED", LOCATION_NOT_SPECIFIED, true);
		if ( !textVisible ) drawPlainVariable(panel, g, 170, 560, 10, 0, "LOCATION_NODE", LOCATION_NODE, true);
		if ( !textVisible ) drawPlainVariable(panel, g, 170, 600, 10, 0, "LOCATION_ATTRACTOR", LOCATION_ATTRACTOR, true);
		if ( !textVisible ) drawPlainVariable(panel, g, 170, 460, 10, 0, "LOCATION_LATLON", LOCATION_LATLON, true);
		if ( !textVisible ) drawPlainVariable(panel, g, 170, 520, 10, 0, "LOCATION_GEO_PLACE", LOCATION_GEO_PLACE, true);
	}

	/**
	 * Function labels share x 350 and differ only in y.
	 */
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean textVisible) {
		if ( !textVisible ) drawFunction(panel, g, 350, 50, 10, 0, "take");
		if ( !textVisible ) drawFunction(panel, g, 350, 100, 10, 0, "cancel");
		if ( !textVisible ) drawFunction(panel, g, 350, 150, 10, 0, "cancelAll");
		if ( !textVisible ) drawFunction(panel, g, 350, 250, 10, 0, "size");
		if ( !textVisible ) drawFunction(panel, g, 350, 200, 10, 0, "count");
		if ( !textVisible ) drawFunction(panel, g, 350, 300, 10, 0, "iterator");
		if ( !textVisible ) drawFunction(panel, g, 350, 400, 10, 0, "remove");
		if ( !textVisible ) drawFunction(panel, g, 350, 450, 10, 0, "suspend");
		if ( !textVisible ) drawFunction(panel, g, 350, 470, 10, 0, "resume");
	}

	/**
	 * The base class always gets elementVisible true; only this block's port drawing honours the
	 * real flag.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean textVisible, boolean elementVisible) {
		super.drawModelElements(panel, g, textVisible, true);
		drawOutPort(panel, g, textVisible, elementVisible);
		drawParameters(panel, g, textVisible);
		drawVariables(panel, g, textVisible);
		drawFunctions(panel, g, textVisible);
	}

	/**
	 * Hit-tests the same coordinates drawParameters uses, but only for the four stored parameters;
	 * the first match opens an inspector and ends the search.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(Panel panel, double x, double y, boolean textVisible) {
		if ( !textVisible && modelElementContains(x,y,150.0, 300.0) ) {
			panel.addInspect(150.0, 300.0, this, "locationType");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,200.0, 420.0) ) {
			panel.addInspect(200.0, 420.0, this, "locationXYZInNetwork");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,150.0, 200.0) ) {
			panel.addInspect(150.0, 200.0, this, "addToCustomPopulation");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,150.0, 50.0) ) {
			panel.addInspect(150.0, 50.0, this, "pushProtocol");
			return true;
		}
		return false;
	}

	/**
	 * Same hit-test scheme for tmpPos and the location constants drawn by drawVariables.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectVariableAt(Panel panel, double x, double y, boolean textVisible) {
		if ( !textVisible && modelElementContains(x,y,450.0, 70.0) ) {
			panel.addInspect(450.0, 70.0, this, "tmpPos");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,170.0, 340.0) ) {
			panel.addInspect(170.0, 340.0, this, "LOCATION_XYZ");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,170.0, 320.0) ) {
			panel.addInspect(170.0, 320.0, this, "LOCATION_NOT_SPECIFIED");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,170.0, 560.0) ) {
			panel.addInspect(170.0, 560.0, this, "LOCATION_NODE");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,170.0, 600.0) ) {
			panel.addInspect(170.0, 600.0, this, "LOCATION_ATTRACTOR");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,170.0, 460.0) ) {
			panel.addInspect(170.0, 460.0, this, "LOCATION_LATLON");
			return true;
		}
		if ( !textVisible && modelElementContains(x,y,170.0, 520.0) ) {
			panel.addInspect(170.0, 520.0, this, "LOCATION_GEO_PLACE");
			return true;
		}
		return false;
	}

	/**
	 * Returns false under the condition where drawOutPort draws nothing, so a hidden port cannot
	 * be inspected.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectOutPortAt(Panel panel, double x, double y, boolean textVisible, boolean elementVisible) {
		if ( elementVisible && textVisible ) return false;
		if ( modelElementContains(x,y,50.0, 50.0) ) {
			panel.addInspect(50.0, 50.0, this, "out");
			return true;
		}
		return false;
	}

	/**
	 * Checks parameters, then variables, then the port, and only then the base class, so the first
	 * hit wins.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int cursorShapeNumber, boolean textVisible, boolean elementVisible) {
		if ( inspectParameterAt(panel, x, y, textVisible) ) return true;
		if ( inspectVariableAt(panel, x, y, textVisible) ) return true;
		if ( inspectOutPortAt(panel, x, y, textVisible, elementVisible) ) return true;
		return super.onClickModelAt(panel, x, y, cursorShapeNumber, textVisible, true);
	}

	@Override @MireMexInternalCodegenAPI
	public String getNameOf(com.miremex.engine.Port<?,?> port) {
		// Identity comparison: only this block's own out port is named "out".
		if ( port == out ) return "out";
		return super.getNameOf(port);
	}

	@Override
	public String getNameOf(Agent agent) {
		// Identifies the embedded buffer by reference and names it "output".
		if ( agent == output ) return "output";
		return super.getNameOf(agent);
	}

	/**
	 * Switches on the name's hash, then confirms with equals because different strings can share a
	 * hash; a mismatch breaks to the base class. With callSetter the setter runs (with onChange,
	 * and for pushProtocol the buffer update); otherwise the field is written directly. A null
	 * Boolean throws NullPointerException when unboxed.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean callSetter) {
		String s = name;
		switch ( s.hashCode() ) {
		case -58277745: // locationType
			if ( !s.equals("locationType") ) { break; }
			if ( callSetter ) set_locationType((InitialLocationType)value);
			else locationType = (InitialLocationType)value;
			return true;
		case -62891003: // locationXYZInNetwork
			if ( !s.equals("locationXYZInNetwork") ) { break; }
			if ( callSetter ) set_locationXYZInNetwork((Boolean)value);
			else locationXYZInNetwork = (Boolean)value;
			return true;
		case 1867590842: // addToCustomPopulation
			if ( !s.equals("addToCustomPopulation") ) { break; }
			if ( callSetter ) set_addToCustomPopulation((Boolean)value);
			else addToCustomPopulation = (Boolean)value;
			return true;
		case 737011666: // pushProtocol
			if ( !s.equals("pushProtocol") ) { break; }
			if ( callSetter ) set_pushProtocol((Boolean)value);
			else pushProtocol = (Boolean)value;
			return true;
		}
		return super.setParameter(name, value, callSetter);
	}

	/**
	 * The method's type parameter T shadows the class's T; booleans are boxed, and unknown names
	 * go to the base class.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		String s = name;
		switch ( s.hashCode() ) {
		case -58277745: // locationType
			if ( !s.equals("locationType") ) { break; }
			return (T)locationType;
		case -62891003: // locationXYZInNetwork
			if ( !s.equals("locationXYZInNetwork") ) { break; }
			return (T)(Boolean)locationXYZInNetwork;
		case 1867590842: // addToCustomPopulation
			if ( !s.equals("addToCustomPopulation") ) { break; }
			return (T)(Boolean)addToCustomPopulation;
		case 737011666: // pushProtocol
			if ( !s.equals("pushProtocol") ) { break; }
			return (T)(Boolean)pushProtocol;
		}
		return (T)super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		// Built once: the base class names plus the four parameters of this block, in that order;
		// later calls return the same cached array.
		if ( parameterNamesCache == null ) {
			java.util.List<String> result = new java.util.ArrayList<>(java.util.Arrays.asList(super.getParameterNames()));
			result.add("locationType");
			result.add("locationXYZInNetwork");
			result.add("addToCustomPopulation");
			result.add("pushProtocol");
			parameterNamesCache = result.toArray(new String[result.size()]);
		}
		return parameterNamesCache;
	}

	/**
	 * Static, so the cached names are shared by every Enter instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptorsCache = null;

	/**
	 * Descriptors are built once from the base class's map and Enter.class, then cached
	 * statically.
	 */
	@Override @MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors() {
		if ( elementDescriptorsCache == null ) {
			Map<String,IElementDescriptor> result = createElementDescriptors(super.getElementDesciptors(), Enter.class);
			elementDescriptorsCache = result;
		}
		return elementDescriptorsCache;
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> p) {
		return super.getAnimationSettingsOf(p);
	}

	@Override
	public String getNameOf(AgentList<?> p) {
		return super.getNameOf(p);
	}

	/**
	 * This constructor creates the output buffer immediately after the base class constructor.
	 */
	public Enter(Engine engine, Agent owner, AgentList<? extends Enter> population) {
		super(engine, owner, population);
		createOutput();
	}

	/**
	 * Recreates tmpPos; doCreate does the same.
	 */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		createTmpPos();
	}
	/**
	 * The buffer is started after the block itself.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		output.start();
	}
	/**
	 * Tears down the out port and the buffer before the base class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		out.onDestroy();
		output.onDestroy();
		super.onDestroy();
	}
	/**
	 * Creates the buffer after the base structure is instantiated.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		createOutput();
	}

	@MireMexInternalCodegenAPI
	private void createOutput() {
		// Every call replaces the buffer with a new one wired to this block.
		output = newOutputBuffer();
	}

	@MireMexInternalCodegenAPI
	private static void initEmbeddedStatic() {
	}

	@MireMexInternalCodegenAPI
	private static void initConstructorsStatic() {
	}

	@MireMexInternalCodegenAPI
	private void createTmpPos() {
		// Fresh position with zero coordinates and NaN in its last two fields.
		tmpPos = new Position(0,0,0,Double.NaN,Double.NaN);
	}

	/**
	 * Each owner accessor returns the owner cast to that block type, or null when the owner is of
	 * another type.
	 */
	public Source get_Source() {
		Agent owner = getOwner();
		if ( owner instanceof Source ) {
			return (Source) owner;
		}
		return null;
	}

	public Combine get_Combine() {
		Agent owner = getOwner();
		if ( owner instanceof Combine ) {
			return (Combine) owner;
		}
		return null;
	}

	public Match get_Match() {
		Agent owner = getOwner();
		if ( owner instanceof Match ) {
			return (Match) owner;
		}
		return null;
	}

	public Release get_Release() {
		Agent owner = getOwner();
		if ( owner instanceof Release ) {
			return (Release) owner;
		}
		return null;
	}

	public ResourceTaskStart get_ResourceTaskStart() {
		Agent owner = getOwner();
		if ( owner instanceof ResourceTaskStart ) {
			return (ResourceTaskStart) owner;
		}
		return null;
	}

	public ResourceSendTo get_ResourceSendTo() {
		Agent owner = getOwner();
		if ( owner instanceof ResourceSendTo ) {
			return (ResourceSendTo) owner;
		}
		return null;
	}

	/**
	 * Split is reached only through a Source owner.
	 */
	public Split get_Split() {
		Source source;
		Split split;
		if ( (source = get_Source()) != null && (split = source.get_Split()) != null ) {
			return split;
		}
		return null;
	}

	public Batch get_Batch() {
		Source source;
		Batch batch;
		if ( (source = get_Source()) != null && (batch = source.get_Batch()) != null ) {
			return batch;
		}
		return null;
	}

	/**
	 * Tries Source, then Release, then ResourceTaskStart owners; the first non-null assembler
	 * wins.
	 */
	public Assembler get_Assembler() {
		Source source;
		Assembler assembler;
		if ( (source = get_Source()) != null && (assembler = source.get_Assembler()) != null ) {
			return assembler;
		}
		Release release;
		if ( (release = get_Release()) != null && (assembler = release.get_Assembler()) != null ) {
			return assembler;
		}
		ResourceTaskStart start;
		if ( (start = get_ResourceTaskStart()) != null && (assembler = start.get_Assembler()) != null ) {
			return assembler;
		}
		return null;
	}

	/**
	 * Service is looked up through a Release owner first, then a ResourceTaskStart owner.
	 */
	public Service get_Service() {
		Release release;
		Service service;
		if ( (release = get_Release()) != null && (service = release.get_Service()) != null ) {
			return service;
		}
		ResourceTaskStart start;
		if ( (start = get_ResourceTaskStart()) != null && (service = start.get_Service()) != null ) {
			return service;
		}
		return null;
	}

	/**
	 * PMLSettings is reachable only through a Release owner.
	 */
	public PMLSettings get_PMLSettings() {
		Release release;
		PMLSettings settings;
		if ( (release = get_Release()) != null && (settings = release.get_PMLSettings()) != null ) {
			return settings;
		}
		return null;
	}

	/**
	 * Release is tried before ResourceTaskStart, as for RackStore below.
	 */
	public RackPick get_RackPick() {
		Release release;
		RackPick pick;
		if ( (release = get_Release()) != null && (pick = release.get_RackPick()) != null ) {
			return pick;
		}
		ResourceTaskStart start;
		if ( (start = get_ResourceTaskStart()) != null && (pick = start.get_RackPick()) != null ) {
			return pick;
		}
		return null;
	}

	public RackStore get_RackStore() {
		Release release;
		RackStore store;
		if ( (release = get_Release()) != null && (store = release.get_RackStore()) != null ) {
			return store;
		}
		ResourceTaskStart start;
		if ( (start = get_ResourceTaskStart()) != null && (store = start.get_RackStore()) != null ) {
			return store;
		}
		return null;
	}

	/**
	 * Seize is reachable only through a ResourceTaskStart owner.
	 */
	public Seize get_Seize() {
		ResourceTaskStart start;
		Seize seize;
		if ( (start = get_ResourceTaskStart()) != null && (seize = start.get_Seize()) != null ) {
			return seize;
		}
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// Adds the output buffer to the base class's list, or to a new LinkedList when the base
		// class returns null.
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		if ( embeddedObjects == null ) {
			embeddedObjects = new LinkedList<>();
		}
		embeddedObjects.add(output);
		return embeddedObjects;
	}

	/**
	 * Both overrides delegate unchanged to the base class.
	 */
	@Override
	public AgentList<? extends Enter> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends Enter> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}


}
