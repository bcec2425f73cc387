/*
 * Counts pedestrians crossing a line segment and turns those counts into a rolling traffic figure.
 * loadSettings resolves the segment from the flowStatistics parameter and computes the counted
 * direction. It then collects the grid cells around the segment, registers a CountUpdater with the
 * settings' SFM process, and makes this block the statistics' data source. Each refresh of that
 * listener runs emptyHook, which counts a pedestrian once per entry into the area around the
 * segment, optionally only when it moves across in one direction. A cyclic tickEvent closes a
 * counting interval every 10 seconds, and TrafficCounter sums the newest 30 intervals for
 * traffic() and intensity().
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.PedFlowStatisticsDataSource;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Pedestrian Building Block that measures the number of pedestrians crossing as function of time along segment<br>
 * specified by PedFlowStatistics instance.
 */
public class PedFlowStatisticsDescriptor_xjal extends PedBlock_xjal implements PedFlowStatisticsDataSource {

	// ================ Parameters
	/**
	 * Segment to count pedestrian movements on.
	 */
	public PedFlowStatistics flowStatistics;
	/**
	 * Default for the parameter is null, so flowStatistics stays unset until a setter,
	 * setParameter or the one-argument constructor supplies it; loadSettings dereferences it, so
	 * it must be non-null by then.
	 */
	@MireMexInternalCodegenAPI
	public PedFlowStatistics _flowStatistics_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Compares by reference, so passing the object already held does nothing; otherwise the field
	 * is replaced first, then the hook receives the previous value, then the general onChange
	 * notification runs.
	 */
	public void set_flowStatistics(PedFlowStatistics flowStatistics) {
		if (flowStatistics == this.flowStatistics) return;
		PedFlowStatistics _old = this.flowStatistics;
		this.flowStatistics = flowStatistics;
		onChange_flowStatistics_xjal(_old);
		onChange();
	}

	/**
	 * Re-runs the change hook, passing the current value where set_flowStatistics passes the old
	 * one, for callers that assigned the field directly.
	 */
	protected void onChange_flowStatistics() {
		onChange_flowStatistics_xjal(flowStatistics);
	}

	/**
	 * Empty hook, called with the previous value after set_flowStatistics has already stored the
	 * new one.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_flowStatistics_xjal(PedFlowStatistics flowStatistics) {
	}	

	/**
	 * Inherited parameters are reset first, then flowStatistics goes back to null without firing
	 * any change hook.
	 */
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		flowStatistics = _flowStatistics_DefaultValue_xjal();
	}

	/**
	 * With propagate true the value goes through set_flowStatistics and its notifications; with
	 * false it is assigned silently. A non-null value that is not a PedFlowStatistics fails with
	 * ClassCastException, and any other name is answered by the superclass.
	 */
	public boolean setParameter(String parameterName, Object value, boolean propagate) {
		switch(parameterName){
		case "flowStatistics":
		     if (propagate) {
				set_flowStatistics((PedFlowStatistics) value);
			} else {
		    	 flowStatistics = (PedFlowStatistics) value;
			}
			return true;
		}
		return super.setParameter(parameterName, value, propagate);
	}

	/**
	 * The unchecked cast means the caller's expected type is not verified here; a wrong target
	 * type fails with ClassCastException at the call site instead.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameterName) {
		Object value = null;
		switch(parameterName){
		case "flowStatistics":
		     value = flowStatistics;
			break;
		default:
			value = super.getParameter(parameterName);
		}
		return (T) value;
	}

	/**
	 * Static, so the list is built once per class by the first getParameterNames call and shared
	 * by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	
	/**
	 * Builds the parent's names followed by "flowStatistics" once; later calls return the same
	 * array, so any change a caller makes to it is seen by every later caller.
	 */
	public String[] getParameterNames() {
		if (parameterNames != null) return parameterNames;
		java.util.List<String> parentParameters = new java.util.ArrayList<>(java.util.Arrays.asList(super.getParameterNames()));
		parentParameters.add("flowStatistics");
		parameterNames = parentParameters.toArray(new String[parentParameters.size()]);
		return parameterNames;
	}

	/**
	 * Static and built lazily, so all instances of this class share one map.
	 */
	@MireMexInternalCodegenAPI
	private static java.util.Map<String, IElementDescriptor> elementDescriptors24 = null;

	/**
	 * On first use the map is derived from the parent's descriptors plus this class; afterwards
	 * the cached map is returned.
	 */
	@MireMexInternalCodegenAPI
	public java.util.Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDescriptors24 == null) 
			elementDescriptors24 = createElementDescriptors(super.getElementDesciptors(), PedFlowStatisticsDescriptor_xjal.class);
		return elementDescriptors24;
	}

	// ================ DynamicEvents
	public EventTimeout tickEvent = new EventTimeout(this);

	/**
	 * This and the four timeout overrides after it recognise tickEvent by reference and pass every
	 * other timeout to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout timeout) {
		if (timeout == tickEvent) return "tickEvent";
		return super.getNameOf(timeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout timeout) {
		if (timeout == tickEvent) return EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(timeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout timeout) {
		// First occurrence at model time zero, so the first interval is closed as soon as the
		// event is started in doStart.
		if (timeout == tickEvent) return toModelTime(0.0, MINUTE);
		return super.getFirstOccurrenceTime(timeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout timeout) {
		// One counting interval lasts 10 seconds; with TrafficCounter keeping 30 intervals, the
		// window covers 300 seconds.
		if (timeout == tickEvent) return toModelTime(10.0, SECOND);
		return super.evaluateTimeoutOf(timeout);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout timeout) {
		// Each tick moves the count gathered since the previous tick into the sliding window and
		// recomputes traffic; counting itself happens in emptyHook, not here.
		if (timeout == tickEvent) {
			counter.closeInterval();
			return;
		}
		super.executeActionOf(timeout);
	}

	// ================ Variables
	private final CountUpdater sfmListener = new CountUpdater();
	/**
	 * Segment geometry resolved from flowStatistics in loadSettings; emptyHook uses it for the
	 * inside test and clearSettings for the cell search.
	 */
	private LineFeature flowLocation;
	/**
	 * Length of the segment, used only as the divisor in intensity().
	 */
	private double flowWidth;
	/**
	 * Cells along the segment plus one ring of neighbours; emptyHook scans only these, so
	 * pedestrians elsewhere are never examined.
	 */
	private GridCell [] gridCells;
	/**
	 * Recreated by resetState, so a reset of the block discards its window entirely.
	 */
	private TrafficCounter counter;
	/**
	 * Running total of counted entries since the last resetState; reset() leaves it untouched.
	 */
	private long pedCount;
	/**
	 * Unit normal filled by emptyStaticHook for one-sided counting; with direction BOTH it keeps
	 * the value given by resetState and is not read.
	 */
	private Vector2D flowDirection;
	/**
	 * Pedestrians currently inside the counting band that have already been counted; excluded from
	 * default serialization and recreated empty by readObject.
	 */
	@MireMexCustomSerialization
	private transient HashSet<Agent> pedsInArea = new HashSet<Agent>();
	
	/**
	 * One iterator reused for every scan; being transient, it is recreated by readCustomData after
	 * loading.
	 */
	private transient PedGroundGridManager_xjal.CellIterator cellIterator;

	// Library statecharts
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;


		/**
		 * Integer IDs 2 to 23 below identify shapes for the callback methods; the four labels
		 * share one bold 16-point sans-serif font.
		 */
		@MireMexInternalCodegenAPI
		protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
		@MireMexInternalCodegenAPI
		protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
		@MireMexInternalCodegenAPI
		protected static final Font _EventsLabel_Font = _ParametersLabel_Font;
		@MireMexInternalCodegenAPI
		protected static final int _ParametersLabel = 2;
		@MireMexInternalCodegenAPI
		protected static final int _FunctionsLabel = 3;
		@MireMexInternalCodegenAPI
		protected static final int _VariablesLabel = 4;
		@MireMexInternalCodegenAPI
		protected static final int _EventsLabel = 5;
		protected static final int polyline2 = 6;
		@MireMexInternalCodegenAPI
		protected static final int _rectangle = 7;
		@MireMexInternalCodegenAPI
		protected static final int _rectangle1 = 8;
		@MireMexInternalCodegenAPI
		protected static final int _rectangle2 = 9;
		@MireMexInternalCodegenAPI
		protected static final int _rectangle3 = 10;
		protected static final int polyLine31 = 11;
		protected static final int polyLine30 = 12;
		protected static final int polyLine28 = 13;
		protected static final int polyLine27 = 14;
		protected static final int oval10 = 15;
		protected static final int polyLine29 = 16;
		protected static final int polyLine32 = 17;
		protected static final int polyLine33 = 18;
		protected static final int polyLine34 = 19;
		protected static final int polyLine35 = 20;
		protected static final int oval11 = 21;
		protected static final int polyLine36 = 22;
		@MireMexInternalCodegenAPI
		protected static final int _polyline = 23;

		/**
		 * One past the highest shape ID used above, which is 23.
		 */
		@MireMexInternalCodegenAPI
		protected static final int _SHAPE_NEXT_ID_xjal = 24;

		/**
		 * Content of shape group 0 returned by getShapeGroupContent: the parent's IDs followed by
		 * the four label IDs 2 to 5.
		 */
		@MireMexInternalCodegenAPI
		protected static final int[] _presentation_content = joinArrays_xjal(
			false, false,
			PedBlock_xjal._presentation_content,
			new int[] {
				2,
				3,
				4,
				5,
			}
		);

		/**
		 * Point offsets built once per class by the static methods near the end of the file and
		 * returned directly by getShapePointsDx and getShapePointsDy, so every instance shares the
		 * same arrays.
		 */
		@MireMexInternalCodegenAPI
		protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine31_pointsDX = _polyLine31_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine31_pointsDY = _polyLine31_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine30_pointsDX = _polyLine30_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine30_pointsDY = _polyLine30_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine28_pointsDX = _polyLine28_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine28_pointsDY = _polyLine28_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine27_pointsDX = _polyLine27_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine27_pointsDY = _polyLine27_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine29_pointsDX = _polyLine29_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine29_pointsDY = _polyLine29_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine32_pointsDX = _polyLine32_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine32_pointsDY = _polyLine32_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine33_pointsDX = _polyLine33_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine33_pointsDY = _polyLine33_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine34_pointsDX = _polyLine34_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine34_pointsDY = _polyLine34_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine35_pointsDX = _polyLine35_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine35_pointsDY = _polyLine35_pointsDY_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine36_pointsDX = _polyLine36_pointsDX_xjal();

		@MireMexInternalCodegenAPI
		protected static final double[] _polyLine36_pointsDY = _polyLine36_pointsDY_xjal();


	/**
	 * Editor-style section labels, created hidden by getTopBlock.
	 */
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapeText EventsLabel;
	/**
	 * Persistent icon shapes created by getTopBlock and returned by ID from getPersistentShape.
	 */
	protected ShapeRectangle rectangle;
	protected ShapeRectangle rectangle1;
	protected ShapeRectangle rectangle2;
	protected ShapeRectangle rectangle3;
	protected ShapePolyLine polyline;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 9017364094192114L;

	// Constructor
	public PedFlowStatisticsDescriptor_xjal(Engine engine, Agent owner, AgentList<? extends PedFlowStatisticsDescriptor_xjal> populationOfThisAgent) {
		// Builds the label and icon shape objects; each of the three constructors calls
		// getTopBlock.
		super(engine, owner, populationOfThisAgent);
		getTopBlock();
	}

	/**
	 * Returns the owner only when it is a PedGround_xjal; any other owner, or none, yields null.
	 */
	public PedGround_xjal get_PedGround_xjal() {
		Agent owner_ = getOwner();
		return (owner_ instanceof PedGround_xjal)? (PedGround_xjal)owner_ : null;
	}

	/**
	 * Settings come from the owning ground; the result is null when there is no such owner or it
	 * holds no settings.
	 */
	public PedSettings get_PedSettings() {
		PedGround_xjal parent = get_PedGround_xjal();
		if (parent != null) {
			PedSettings res = parent.get_PedSettings();
			if (res != null) {
				return res;
			}
		}
		return null;
	}



	@Override
	public AgentList<? extends PedFlowStatisticsDescriptor_xjal> getPopulation() {
		// Narrows the superclass result with an unchecked cast; elements are not checked
		// individually.
		return (AgentList<? extends PedFlowStatisticsDescriptor_xjal>) super.getPopulation();
	}



	@Override
	public List<? extends PedFlowStatisticsDescriptor_xjal> agentsInRange(double range) {
		// Same unchecked narrowing of the superclass list as getPopulation.
		return (List<? extends PedFlowStatisticsDescriptor_xjal>) super.agentsInRange(range);
	}



	// ================ Main agent methods
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();

	}

	@MireMexInternalCodegenAPI
	private void initHook() {
	}

	@MireMexInternalCodegenAPI
	private static void initStaticHook() {
	}
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// resetState creates a fresh counter, direction vector and iterator here;
		// setupPlainVariables_xjal calls it as well, so these may be built twice.
		super.doCreate();
		resetState();

		// Registers the icon: integer IDs are drawn through the shape callbacks below, while
		// rectangle, rectangle1 to rectangle3 and polyline are the objects made in getTopBlock.
		icon.initialize_xjal(false, true, new Object[] {
			polyline2, rectangle, rectangle1, rectangle2, rectangle3, 
			polyLine31, 
			polyLine30, 
			polyLine28, 
			polyLine27, 
			oval10, 
			polyLine29, 
			polyLine32, 
			polyLine33, 
			polyLine34, 
			polyLine35, 
			oval11, 
			polyLine36, 
			polyline		});


		setupInitialConditions_xjal(PedFlowStatisticsDescriptor_xjal.class);

	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension e) {
		// Only an extension implementing both interfaces has its speed set; any other is left
		// unchanged.
		if (e instanceof ExtAgentWithSpatialMetrics && e instanceof ExtWithSpaceType) {
			ExtAgentWithSpatialMetrics eA = (ExtAgentWithSpatialMetrics) e;
			eA.setSpeed(0.0166666666666666666666666666667, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The tick starts after the superclass start, so intervals begin to close when the agent
		// starts rather than when it is created.
		super.doStart();
		tickEvent.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// Also rebuilds the counting state through resetState.
		super.setupPlainVariables_xjal();
		resetState();
	}



	// ================ PUBLIC GENERATED METHODS

	@MireMexInternalCodegenAPI
	private void resetState() {
		// Replaces objects instead of clearing them, which drops the window and zeroes pedCount;
		// pedsInArea is not touched here.
		counter = new TrafficCounter();
		pedCount = 0;
		flowDirection = new Vector2D();
		cellIterator = new PedGroundGridManager_xjal.CellIterator();
	}

	/**
	 * Returns the value computed at the last closeInterval, so it changes only on ticks, not each
	 * time a pedestrian is counted.
	 */
	public double traffic() {
		return counter.getTraffic();
	}

	/**
	 * Traffic per unit of segment length: traffic 300 on a segment of length 5 gives 60. A
	 * zero-length segment makes this double division give infinity, or NaN when traffic is 0.
	 */
	public double intensity() {
		return traffic() / flowWidth;
	}

	/**
	 * Clears only the sliding window; pedCount and pedsInArea keep their values, so countPeds
	 * keeps growing across resets.
	 */
	public void reset() {
		counter.reset2();
	}

	/**
	 * Order matters here: flowLocation must be resolved before flowWidth and clearSettings use it,
	 * and flowDirection, created by resetState, must exist before emptyStaticHook fills it.
	 */
	@Override
	final void loadSettings(){
		super.loadSettings();
		// From here on every refresh of the SFM process runs emptyHook; dispose removes the same
		// listener.
		getSettings().algorithmSFMProcess_xjal.addListener(sfmListener);
		flowLocation = getFlowLocation();
		flowWidth = flowLocation.getLine().getLength();

		emptyStaticHook();
		clearSettings();
		// Makes this block the source that the statistics object takes its data from.
		flowStatistics.setDataSource(this);
	}

	/**
	 * The shape manager's location for the statistics object is cast to LineFeature; a location of
	 * another type fails with ClassCastException.
	 */
	private LineFeature getFlowLocation() {
		return (LineFeature) getSettings().getShapeManager().getLocation(flowStatistics);
	}

	// Counts pedestrians that newly enter the area around the segment
	private void emptyHook() {
		// Starts by assuming every tracked pedestrian has left; those found inside during the scan
		// are struck off this copy, and the remainder are dropped at the end.
		Set<Agent> removedPeds = new LinkedHashSet<Agent>(pedsInArea);

		// The shared iterator is re-targeted at the precomputed cells on every pass.
		cellIterator.setCells(gridCells);
		while(cellIterator.hasNext()) {
			Agent agent = cellIterator.nextAgent();
			PedExtension e = PedExtensionUtils.getExtension(agent);
			// The tolerance around the segment is the pedestrian's radius plus 0.25; for a radius
			// of 0.2 the pedestrian counts as inside within 0.45.
			if(flowLocation.contains(e.getPositionVector(), e.getRadius() + 0.25)) {
				// Only a pedestrian not already tracked is counted, so staying inside over many
				// passes counts once.
				if(!pedsInArea.contains(agent)) {
					Vector2D displacement = e.getSpeedometer();
					// One-sided counting requires a positive dot product of speed and
					// flowDirection. With flowDirection (0, 1) and speed (0.5, -1.2) it is -1.2,
					// so the pedestrian is skipped, stays untracked and is tested again on the
					// next pass.
					if(flowStatistics.getDirection() != FLOW_STATISTICS_BOTH) {
						if(flowDirection.x * displacement.x + flowDirection.y * displacement.y <= 0) {
							continue;
						}
					}

					// The interval count and the running total rise together, and tracking
					// prevents a second count while the pedestrian remains inside.
					counter.increment();
					pedCount++;
					pedsInArea.add(agent);
				}
				
				// Still inside, so it must survive the final removeAll.
				removedPeds.remove(agent);
			}
			else {
				// Leaving the band ends tracking, so a later re-entry is counted again.
				pedsInArea.remove(agent);
			}
		}

		// Drops tracked pedestrians that were not met in any scanned cell during this pass.
		pedsInArea.removeAll(removedPeds);
	}


	// Sets the unit normal of the segment pointing in the counted direction
	private void emptyStaticHook() {
		// RIGHT takes (-dy, dx) and LEFT (dy, -dx), the two perpendiculars of the segment, each
		// divided by getLength(dx, dy). For the segment (0,0) to (4,0), RIGHT gives (0, 4) before
		// division and LEFT gives (0, -4). Only the sign of the later dot product matters, so with
		// a positive length the division does not change which pedestrians are counted.
		switch(flowStatistics.getDirection()) {
		case FLOW_STATISTICS_BOTH:
			break;
		case FLOW_STATISTICS_RIGHT:
			double dx = flowStatistics.getEndX() - flowStatistics.getStartX();
			double dy = flowStatistics.getEndY() - flowStatistics.getStartY();
			double l = getLength(dx, dy);
			flowDirection.set(-dy, dx);
			flowDirection.divide(l);

			break;
		case FLOW_STATISTICS_LEFT:
			// dx, dy and l are declared in the RIGHT case and only reassigned here; this compiles
			// because the whole switch body is one scope.
			dx = flowStatistics.getEndX() - flowStatistics.getStartX();
			dy = flowStatistics.getEndY() - flowStatistics.getStartY();
			l = getLength(dx, dy);
			flowDirection.set(dy, -dx);
			flowDirection.divide(l);

			break;
		}
	}

	/**
	 * Cumulative count of entries that passed the direction test since the last resetState;
	 * reset() does not affect it.
	 */
	public long countPeds() {
		return pedCount;
	}

	// Collects the grid cells along the segment together with their neighbours
	private void clearSettings() {
		// Points 0 and 1 of the line serve as the segment ends for the cell search.
		PedGround_xjal ground = flowLocation.getGround();
		PedLine line = flowLocation.getLine();
		Set<GridCell> highlighted = ground.getGridManager().getGrid().cellsAlongSegment(line.getPoint(0).getX(),
			line.getPoint(0).getY(), line.getPoint(1).getX(), line.getPoint(1).getY());

		// Iterating a snapshot lets neighbours be added to highlighted without modifying the set
		// being walked. Only the original cells are expanded, giving one ring around the segment,
		// and the set drops cells shared by adjacent neighbours.
		GridCell [] init = highlighted.toArray(new GridCell[highlighted.size()]);
		for(int i = 0, ic = init.length; i < ic; i++) {
			GridCell gridCell = init[i];
			GridCell [] neighbours = gridCell.getNeighbors();
			for(int j = 0, jc = neighbours.length; j < jc; j++) {
				highlighted.add(neighbours[j]);
			}
		}
		gridCells = highlighted.toArray(new GridCell[highlighted.size()]);
	}


	// ================ For Internal Use Only

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent module) {
		return super.isEmbeddedAgentPresentationVisible(module);
	}
	/**
	 * Only rebuilds the transient cell iterator; nothing is read from the stream.
	 */
	public void readCustomData(ObjectInputStream s){
		cellIterator = new PedGroundGridManager_xjal.CellIterator();
	}

	/**
	 * Unregisters the listener added in loadSettings, so the SFM process stops running emptyHook
	 * for this block.
	 */
	@Override
	void dispose() {
		super.dispose();
		getSettings().algorithmSFMProcess_xjal.removeListener(sfmListener);
	}

	/**
	 * Offsets are relative to each shape's X and Y. polyline2 is placed at (-15, -10), so its six
	 * points span x from -20 to 20 and y from -10 to 10.
	 */
	@MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal() {
		return new double[] { 0.0, -5.0, 0.0, 30.0, 35.0, 30.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal() {
		return new double[] { 0.0, 10.0, 20.0, 20.0, 10.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine31_pointsDX_xjal() {
		return new double[] { 0.0, 2.0, 2.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine31_pointsDY_xjal() {
		return new double[] { 0.0, 3.0, 6.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine30_pointsDX_xjal() {
		return new double[] { 0.0, -1.0, -2.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine30_pointsDY_xjal() {
		return new double[] { 0.0, 3.0, 6.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine28_pointsDX_xjal() {
		return new double[] { 0.0, -2.0, -3.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine28_pointsDY_xjal() {
		return new double[] { 0.0, 2.0, 4.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine27_pointsDX_xjal() {
		return new double[] { 0.0, 1.0, 2.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine27_pointsDY_xjal() {
		return new double[] { 0.0, 2.0, 4.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine29_pointsDX_xjal() {
		return new double[] { 0.0, -1.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine29_pointsDY_xjal() {
		return new double[] { 0.0, 4.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine32_pointsDX_xjal() {
		return new double[] { 0.0, 2.0, 2.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine32_pointsDY_xjal() {
		return new double[] { 0.0, 3.0, 6.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine33_pointsDX_xjal() {
		return new double[] { 0.0, -1.0, -2.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine33_pointsDY_xjal() {
		return new double[] { 0.0, 3.0, 6.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine34_pointsDX_xjal() {
		return new double[] { 0.0, -2.0, -3.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine34_pointsDY_xjal() {
		return new double[] { 0.0, 2.0, 4.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine35_pointsDX_xjal() {
		return new double[] { 0.0, 1.0, 2.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine35_pointsDY_xjal() {
		return new double[] { 0.0, 2.0, 4.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine36_pointsDX_xjal() {
		return new double[] { 0.0, -1.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyLine36_pointsDY_xjal() {
		return new double[] { 0.0, 4.0 };
	}

	/**
	 * Unlike the arrays above, these three are not cached; getTopBlock calls them for each new
	 * instance. The fourth point repeats the first, returning the outline to its start.
	 */
	@MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal() {
		return new double[] { 0.0, 4.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] { 0.0, 3.0, 6.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDZ_xjal() {
		return new double[] { 0.0, 0.0, 0.0, 0.0 };
	}

	/**
	 * A click on polyline2 is consumed here; any other code falls through to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int code, int pathID, double x, double y) {
		switch(code){
			case polyline2:
				return true;

		}
		return super.onShapeClick(code, pathID, x, y);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int group) {
		// Only group 0 is answered here, with the joined content array; other groups come from the
		// superclass.
		switch (group) {
			case 0: return _presentation_content;

		}
		return super.getShapeGroupContent(group);
	}


	/**
	 * These shape callbacks resolve the integer IDs declared above, and any ID not listed is
	 * answered by the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int code) {
		switch(code){
			case polyline2:
				return "polyline2";
			case polyLine31:
				return "polyLine31";
			case polyLine30:
				return "polyLine30";
			case polyLine28:
				return "polyLine28";
			case polyLine27:
				return "polyLine27";
			case oval10:
				return "oval10";
			case polyLine29:
				return "polyLine29";
			case polyLine32:
				return "polyLine32";
			case polyLine33:
				return "polyLine33";
			case polyLine34:
				return "polyLine34";
			case polyLine35:
				return "polyLine35";
			case oval11:
				return "oval11";
			case polyLine36:
				return "polyLine36";

		}
		return super.getNameOfShape(code);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int code){
		switch(code){
			case polyline2:
				return SHAPE_POLYLINE;
			case polyLine31:
				return SHAPE_POLYLINE;
			case polyLine30:
				return SHAPE_POLYLINE;
			case polyLine28:
				return SHAPE_POLYLINE;
			case polyLine27:
				return SHAPE_POLYLINE;
			case oval10:
				return SHAPE_OVAL;
			case polyLine29:
				return SHAPE_POLYLINE;
			case polyLine32:
				return SHAPE_POLYLINE;
			case polyLine33:
				return SHAPE_POLYLINE;
			case polyLine34:
				return SHAPE_POLYLINE;
			case polyLine35:
				return SHAPE_POLYLINE;
			case oval11:
				return SHAPE_OVAL;
			case polyLine36:
				return SHAPE_POLYLINE;

		}
		return super.getShapeType(code);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int code, int pathID) {

		// Positions are relative to the block's origin; the small polylines and ovals sit inside
		// polyline2's outline.
		switch(code){
			case polyline2:return -15.0;
			case polyLine31:return -8.0;
			case polyLine30:return -8.0;
			case polyLine28:return -7.0;
			case polyLine27:return -7.0;
			case oval10:return -7.0;
			case polyLine29:return -7.0;
			case polyLine32:return -13.0;
			case polyLine33:return -13.0;
			case polyLine34:return -12.0;
			case polyLine35:return -12.0;
			case oval11:return -12.0;
			case polyLine36:return -12.0;

		}
		return super.getShapeX(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int code, int pathID) {

		switch(code){
			case polyline2:return -10.0;
			case polyLine31:return 2.0;
			case polyLine30:return 2.0;
			case polyLine28:return -1.0;
			case polyLine27:return -1.0;
			case oval10:return -3.0;
			case polyLine29:return -2.0;
			case polyLine32:return -2.0;
			case polyLine33:return -2.0;
			case polyLine34:return -5.0;
			case polyLine35:return -5.0;
			case oval11:return -7.0;
			case polyLine36:return -6.0;

		}
		return super.getShapeY(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int code, int pathID) {

		switch(code){
			case polyline2:return UtilitiesColor.darkOliveGreen;
			case polyLine31:return UtilitiesColor.darkOliveGreen;
			case polyLine30:return UtilitiesColor.darkOliveGreen;
			case polyLine28:return UtilitiesColor.darkOliveGreen;
			case polyLine27:return UtilitiesColor.darkOliveGreen;
			case oval10:return UtilitiesColor.darkOliveGreen;
			case polyLine29:return UtilitiesColor.darkOliveGreen;
			case polyLine32:return UtilitiesColor.darkOliveGreen;
			case polyLine33:return UtilitiesColor.darkOliveGreen;
			case polyLine34:return UtilitiesColor.darkOliveGreen;
			case polyLine35:return UtilitiesColor.darkOliveGreen;
			case oval11:return UtilitiesColor.darkOliveGreen;
			case polyLine36:return UtilitiesColor.darkOliveGreen;

		}
		return super.getShapeLineColor(code, pathID);
	}

	/**
	 * Only polyline2 and the two ovals have fills; the open polylines take the superclass value.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int code, int pathID) {

		switch(code){

			case polyline2:return UtilitiesColor.yellowGreen;
			case oval10:return UtilitiesColor.darkOliveGreen;
			case oval11:return UtilitiesColor.darkOliveGreen;

		}
		return super.getShapeFillColor(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int code, int pathID) {

		switch(code){
			case polyline2:return LINE_STYLE_SOLID;
			case polyLine31:return LINE_STYLE_SOLID;
			case polyLine30:return LINE_STYLE_SOLID;
			case polyLine28:return LINE_STYLE_SOLID;
			case polyLine27:return LINE_STYLE_SOLID;
			case oval10:return LINE_STYLE_SOLID;
			case polyLine29:return LINE_STYLE_SOLID;
			case polyLine32:return LINE_STYLE_SOLID;
			case polyLine33:return LINE_STYLE_SOLID;
			case polyLine34:return LINE_STYLE_SOLID;
			case polyLine35:return LINE_STYLE_SOLID;
			case oval11:return LINE_STYLE_SOLID;
			case polyLine36:return LINE_STYLE_SOLID;

		}
		return super.getShapeLineStyle(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int code, int pathID) {

		switch(code){

			case oval10:return 2.0;
			case oval11:return 2.0;

		}
		return super.getShapeWidth(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int code, int pathID) {

		switch(code){

			case oval10:return 2.0;
			case oval11:return 2.0;

		}
		return super.getShapeHeight(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int code, int pathID) {

		switch(code){

			case oval10:return 1.0;
			case oval11:return 1.0;

		}
		return super.getShapeRadiusX(code, pathID);
	}

	/**
	 * The Y radius repeats the X radius, so both ovals are circles of radius 1.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int code, int pathID) {

		switch(code){

			case oval10:return getShapeRadiusX(code, pathID);
			case oval11:return getShapeRadiusX(code, pathID);

		}
		return super.getShapeRadiusY(code, pathID);
	}

	/**
	 * Each count must equal the length of the offset arrays returned for that ID; changing an
	 * array means changing its count here.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int code, int pathID) {

		switch(code){
			case polyline2:return 6;
			case polyLine31:return 3;
			case polyLine30:return 3;
			case polyLine28:return 3;
			case polyLine27:return 3;

			case polyLine29:return 2;
			case polyLine32:return 3;
			case polyLine33:return 3;
			case polyLine34:return 3;
			case polyLine35:return 3;

			case polyLine36:return 2;

		}
		return super.getShapeNPoints(code, pathID);
	}

	/**
	 * Only polyline2 is closed; the others are drawn as open lines.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int code, int pathID) {

		switch(code){
			case polyline2:return true;

		}
		return super.isShapeClosed(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int code, int pathID) {

		switch(code){
			case polyline2:return _polyline2_pointsDX;
			case polyLine31:return _polyLine31_pointsDX;
			case polyLine30:return _polyLine30_pointsDX;
			case polyLine28:return _polyLine28_pointsDX;
			case polyLine27:return _polyLine27_pointsDX;

			case polyLine29:return _polyLine29_pointsDX;
			case polyLine32:return _polyLine32_pointsDX;
			case polyLine33:return _polyLine33_pointsDX;
			case polyLine34:return _polyLine34_pointsDX;
			case polyLine35:return _polyLine35_pointsDX;

			case polyLine36:return _polyLine36_pointsDX;

		}
		return super.getShapePointsDx(code, pathID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int code, int pathID) {

		switch(code){
			case polyline2:return _polyline2_pointsDY;
			case polyLine31:return _polyLine31_pointsDY;
			case polyLine30:return _polyLine30_pointsDY;
			case polyLine28:return _polyLine28_pointsDY;
			case polyLine27:return _polyLine27_pointsDY;

			case polyLine29:return _polyLine29_pointsDY;
			case polyLine32:return _polyLine32_pointsDY;
			case polyLine33:return _polyLine33_pointsDY;
			case polyLine34:return _polyLine34_pointsDY;
			case polyLine35:return _polyLine35_pointsDY;

			case polyLine36:return _polyLine36_pointsDY;

		}
		return super.getShapePointsDy(code, pathID);
	}

	/**
	 * Creates the four hidden labels, the four coloured rectangles and the small black polyline as
	 * persistent objects, then getPersistentShape returns them by ID.
	 */
	@MireMexInternalCodegenAPI
	private void getTopBlock() {


		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
		EventsLabel = new ShapeText(SHAPE_DRAW_2D, false, 980.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Events", _EventsLabel_Font, ALIGNMENT_LEFT);
		EventsLabel.setVisible(false);
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 2.0, 4.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.cyan, 3.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID);

		rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, 5.0, 1.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.yellow, 3.0, 7.0, 10.0, 1.0, LINE_STYLE_SOLID);

		rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, 8.0, -4.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.red, 3.0, 12.0, 10.0, 1.0, LINE_STYLE_SOLID);

		rectangle3 = new ShapeRectangle(SHAPE_DRAW_2D, true, 11.0, -1.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.darkOrange, 3.0, 9.0, 10.0, 1.0, LINE_STYLE_SOLID);

		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -3.0, -3.0, 0.0, UtilitiesColor.black, UtilitiesColor.black, 4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID);

	}

	@MireMexInternalCodegenAPI
	private static void initStaticShapes() {
	}

	/**
	 * Maps persistent-shape IDs to the objects from getTopBlock; callback-drawn IDs and unknown
	 * ones go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int code) {
		switch(code){
		case _ParametersLabel: return this.ParametersLabel;
		case _FunctionsLabel: return this.FunctionsLabel;
		case _VariablesLabel: return this.VariablesLabel;
		case _EventsLabel: return this.EventsLabel;
		case _rectangle: return this.rectangle;
		case _rectangle1: return this.rectangle1;
		case _rectangle2: return this.rectangle2;
		case _rectangle3: return this.rectangle3;
		case _polyline: return this.polyline;
		}
		return super.getPersistentShape(code);
	}

	/**
	 * Compares the shape with each persistent field through checkNameOfShape_xjal and returns the
	 * first name found. An exception during these checks returns null instead of asking the
	 * superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		if(shape == null){
			return null;
		}
		try{
			String name;
			if ((name = checkNameOfShape_xjal(shape, this.ParametersLabel, "ParametersLabel")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.FunctionsLabel, "FunctionsLabel")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.VariablesLabel, "VariablesLabel")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.EventsLabel, "EventsLabel")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.rectangle, "rectangle")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.rectangle1, "rectangle1")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.rectangle2, "rectangle2")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.rectangle3, "rectangle3")) != null) return name;
			if ((name = checkNameOfShape_xjal(shape, this.polyline, "polyline")) != null) return name;
		}
		catch(Exception ignore){
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}


	/**
	 * Drawn only when not highlighted, at (100, 100), the spot handleClick tests for inspection.
	 */
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, java.awt.Graphics2D g, boolean highlighted) {
		if(!highlighted){
			drawParameter(panel, g, 100, 100, 10, 0, "flowStatistics", flowStatistics, 0);
		}

	}

	/**
	 * Lists the four public functions at x 700, 20 apart, and readCustomData apart at (-500, 320),
	 * all only when not highlighted.
	 */
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, java.awt.Graphics2D g, boolean highlighted) {
		if(!highlighted){
			drawFunction(panel, g, 700, 100, 10, 0, "traffic");
		}
		if(!highlighted){
			drawFunction(panel, g, 700, 120, 10, 0, "intensity");
		}
		if(!highlighted){
			drawFunction(panel, g, 700, 140, 10, 0, "reset");
		}
		if(!highlighted){
			drawFunction(panel, g, 700, 160, 10, 0, "countPeds");
		}

		if(!highlighted){
			drawFunction(panel, g, -500, 320, 10, 0, "readCustomData");
		}


	}


	/**
	 * Always passes inspected as true to the superclass, whatever the caller passed.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, java.awt.Graphics2D g, boolean highlighted,
			boolean inspected) {
			super.drawModelElements(panel, g, highlighted, true);
		drawParameters(panel, g, highlighted);
		drawFunctions(panel, g, highlighted);
	}
	

	/**
	 * Returns true only for a click on the flowStatistics element at (100, 100) while not
	 * highlighted, after adding an inspect entry for it to the panel.
	 */
	@MireMexInternalCodegenAPI
	private boolean handleClick(Panel panel, double mouseX, double mouseY, boolean highlighted) {
		// Inspecting flowStatistics
		if (!highlighted) {
			if (modelElementContains(mouseX, mouseY, 100, 100)) {
				panel.addInspect(100, 100, this, "flowStatistics");
				return true;
			}
		}
		return false;
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double mouseX, double mouseY, int modifiers,
			boolean figure, boolean inspected) {
		// The figure flag serves as handleClick's highlighted argument; an unconsumed click
		// reaches the superclass with inspected set to true.
		if (handleClick(panel, mouseX, mouseY, figure)) 
			return true;

		return super.onClickModelAt(panel, mouseX, mouseY, modifiers, figure, true);
	}




	/**
	 * Creates shapes only; flowStatistics keeps its field value until set.
	 */
	public PedFlowStatisticsDescriptor_xjal() {

		getTopBlock();

	}

	/**
	 * Marks the parameters as supplied, then assigns the field directly, so no change hook or
	 * onChange runs.
	 */
	public PedFlowStatisticsDescriptor_xjal(PedFlowStatistics flowStatistics) {

		getTopBlock();

		markParametersAreSet();
		this.flowStatistics = flowStatistics;


	}

	/**
	 * Turns off database logging for every logging type.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType) {
		return false;
	}

	/**
	 * Keeps the tick out of event logging; other originators follow the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		if (originator == tickEvent) return false;
		return super.isLoggingToDB(originator);
	}

	/**
	 * Releases the tick event before the superclass teardown.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		tickEvent.onDestroy();
		super.onDestroy();
	}

	/**
	 * Restores the default-serialized fields, then starts tracking with an empty set, since
	 * pedsInArea is excluded from default serialization.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		pedsInArea = new HashSet<Agent>();
	}

	/**
	 * Listener handed to the SFM process; each refresh runs emptyHook on the block that owns it.
	 */
	final class CountUpdater implements Refreshable, Serializable {
		private static final long serialVersionUID = 1;

		/**
		 * Explicit reference to the enclosing block, the only state the listener holds.
		 */
		private PedFlowStatisticsDescriptor_xjal owner = PedFlowStatisticsDescriptor_xjal.this;

		@Override
		public final void refresh() {
			owner.emptyHook();
		}
	}

	/**
	 * Sliding-window counter: increment raises the open interval, and closeInterval appends it to
	 * a list of at most intervalLength totals while keeping windowSum equal to that list's sum.
	 */
	static final class TrafficCounter implements Serializable {
		private static final long serialVersionUID = 1L;

		private int intervalLength;
		private LinkedList<Integer> intervalCounts = new LinkedList<Integer>();
		private int currentCount;
		private int windowSum;
		private double traffic;

		/**
		 * Begins in the reset state, with an empty window of length 30.
		 */
		private TrafficCounter() {
			reset2();
		}

		private void increment() {
			currentCount++;
		}

		/**
		 * With intervalLength 30, the 31st close leaves 31 entries, so the oldest is removed and
		 * subtracted, keeping windowSum the total of the newest 30. Before 30 closes the sum
		 * covers fewer intervals but is scaled the same way.
		 */
		private void closeInterval() {
			intervalCounts.add(currentCount);
			windowSum += currentCount;

			if(intervalCounts.size() > intervalLength) {
				windowSum -= intervalCounts.removeFirst();
			}
			currentCount = 0;
			computeTraffic();
		}

		private void computeTraffic() {
			// windowSum * 60 / 5 uses int arithmetic and equals windowSum * 12 exactly, so 25
			// counts give 300. Over 30 intervals of 10 seconds (300 s), multiplying by 12 gives a
			// rate per 3600 s.
			traffic = windowSum * 60 / 5;
		}

		private double getTraffic() {
			return traffic;
		}

		/**
		 * Used by the constructor and by reset(); restores window length 30 and clears the open
		 * count, the list, the sum and the traffic value.
		 */
		protected final void reset2() {
			currentCount = 0;
			intervalCounts.clear();
			intervalLength = 30;
			windowSum = 0;
			traffic = 0;
		}
	}

}
