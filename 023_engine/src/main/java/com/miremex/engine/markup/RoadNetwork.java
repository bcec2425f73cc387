package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * Container of various components, comprising a road network.
 */
public class RoadNetwork extends AbstractDrawableMarkupAggregator {
	private static final long serialVersionUID = -937909314958968329L;

	/**
	 * These defaults hold only with the three-argument constructor; the full constructor replaces
	 * every one of them.
	 */
	private RoadConstants.DrivingDirection drivingDirection = RoadConstants.DrivingDirection.RIGHT_HAND;
	private double laneWidth = 3.5;
	/**
	 * Derived from laneWidth once, in checkOwner; it stays 0 until then, so getLaneWidthInPixels
	 * returns 0 before initialization.
	 */
	private double laneWidthInPixels;

	private Paint roadBackground = Color.gray;

	private Paint lanesDelimitingLineColor = Color.white;
	private RoadConstants.RoadLineStyle lanesDelimitingLineStyle = RoadConstants.RoadLineStyle.SINGLE_DASHED;
	private Paint directionsDelimitingLineColor = Color.white;
	private RoadConstants.RoadLineStyle directionsDelimitingLineStyle = RoadConstants.RoadLineStyle.SINGLE;

	/**
	 * The element lists are plain ArrayLists only until checkOwner replaces each with an
	 * unmodifiable view.
	 */
	private List<Road> roads = new ArrayList<>();
	private List<AbstractRoadConnector> roadConnectors = new ArrayList<>();

	private List<StopLine> stopLines = new ArrayList<>();
	private List<ParkingLot> parkingLots = new ArrayList<>();
	private List<BusStop> busStops = new ArrayList<>();
	private List<TrafficLight<?>> trafficLights = new ArrayList<>();

	public RoadNetwork(Agent owner, String name, ShapeDrawMode shapeDrawMode) {
		super(owner, name, shapeDrawMode);
	}

	/**
	 * Constructor of the road network.
	 *
	 * @param owner                        owner of this road network
	 * @param name                         name of the road network
	 * @param shapeDrawMode                draw mode of the shape
	 * @param drivingDirection             driving direction; used for agents movement and drawing lanes and delimiting lines
	 * @param laneWidth                    width of a single lane
	 * @param background                   background paint to fill in the shape
	 * @param lanesDelimitingLineColor     paint (color or texture) for lines which delimit two adjacent lanes, if no
	 *                                     other explicit options are set for a {@code Road} element
	 * @param lanesDelimitingLineStyle     style of lines which delimit two adjacent lanes, if no other explicit
	 *                                     options are set for a {@code Road} element
	 * @param directionsDelimitingLineColor paint (color or texture) for lines which delimit two adjacent lanes which are
	 *                                     used in opposite directions, if no other explicit options are set for a
	 *                                     {@code Road} element
	 * @param directionsDelimitingLineStyle style of lines which delimit two adjacent lanes which are used in opposite
	 *                                     directions, if no other explicit options are set for a {@code Road} element
	 */
	public RoadNetwork(Agent owner, String name, ShapeDrawMode shapeDrawMode, RoadConstants.DrivingDirection drivingDirection,
					   double laneWidth, Paint background, Paint lanesDelimitingLineColor, RoadConstants.RoadLineStyle lanesDelimitingLineStyle,
					   Paint directionsDelimitingLineColor, RoadConstants.RoadLineStyle directionsDelimitingLineStyle) {
		super(owner, name, shapeDrawMode);
		this.drivingDirection = drivingDirection;
		this.laneWidth = laneWidth;
		this.roadBackground = background;
		this.lanesDelimitingLineColor = lanesDelimitingLineColor;
		this.lanesDelimitingLineStyle = lanesDelimitingLineStyle;
		this.directionsDelimitingLineColor = directionsDelimitingLineColor;
		this.directionsDelimitingLineStyle = directionsDelimitingLineStyle;
		// Runs after every field is assigned and rejects zero or negative widths. Only this
		// constructor calls it; the three-argument one keeps the 3.5 default.
		checkLaneWidth();
	}

	/**
	 * Constructor of the road network.
	 *
	 * @param owner                        owner of this road network
	 * @param name                         name of the road network
	 * @param shapeDrawMode                draw mode of the shape
	 * @param drivingDirection             driving direction; used for agents movement and drawing lanes and delimiting lines
	 * @param laneWidth                    width of a single lane
	 * @param background                   background paint to fill in the shape

	 * @param lanesDelimitingLineColor     paint (color or texture) for lines which delimit two adjacent lanes, if no
	 *                                     other explicit options are set for a {@code Road} element
	 * @param lanesDelimitingLineStyle     style of lines which delimit two adjacent lanes, if no other explicit
	 *                                     options are set for a {@code Road} element
	 * @param directionsDelimitingLineColor paint (color or texture) for lines which delimit two adjacent lanes which are
	 *                                     used in opposite directions, if no other explicit options are set for a
	 *                                     {@code Road} element
	 * @param directionsDelimitingLineStyle style of lines which delimit two adjacent lanes which are used in opposite
	 *                                     directions, if no other explicit options are set for a {@code Road} element

	 * @param elements                     elements of this drawable markup container
	 */
	public RoadNetwork(Agent owner, String name, ShapeDrawMode shapeDrawMode, RoadConstants.DrivingDirection drivingDirection,
					   double laneWidth, Paint background, Paint lanesDelimitingLineColor, RoadConstants.RoadLineStyle lanesDelimitingLineStyle,
					   Paint directionsDelimitingLineColor, RoadConstants.RoadLineStyle directionsDelimitingLineStyle,
					   AbstractRoadMarkup... elements) {
		// Delegates first, so the lane width is checked before any element is added.
		this(owner, name, shapeDrawMode, drivingDirection, laneWidth,
				background, lanesDelimitingLineColor, lanesDelimitingLineStyle,
				directionsDelimitingLineColor, directionsDelimitingLineStyle);

		// Elements must be added before initialize(), because every add overload starts with
		// checkNotInitialized.
		addAll(elements);

		initialize();
	}

	private void checkLaneWidth() {
		if (laneWidth <= 0) {
			throw formatError(UiMessages.fbb, "laneWidthInMeters", laneWidth);
		}
	}

	/**
	 * Adds newly created road markups.
	 *
	 * @param elements markup elements to add
	 */
	public void addAll(AbstractRoadMarkup... elements) {
		// Each element goes to its typed add overload, which also sets the element's
		// back-reference to this network. A null element matches no instanceof test and ends in
		// the IllegalArgumentException. Elements that come before an unsupported one stay added.
		for (AbstractRoadMarkup element : elements) {
			if (element instanceof Road) {
				add((Road) element);

			} else if (element instanceof AbstractRoadConnector) {
				add((AbstractRoadConnector) element);

			} else if (element instanceof StopLine) {
				add((StopLine) element);

			} else if (element instanceof ParkingLot) {
				add((ParkingLot) element);

			} else if (element instanceof BusStop) {
				add((BusStop) element);

			} else {
				throw new IllegalArgumentException("Unsupported element: " + element);
			}
		}
	}

	/**
	 * Adds newly created road.
	 *
	 * @param road road to add
	 */
	public void add(Road road) {
		requireNotInitialized();
		// The road gets its network back-reference before it is listed.
		road.setRoadNetwork(this);
		roads.add(road);
	}

	/**
	 * Adds newly created road connector.
	 *
	 * @param roadConnector road connector to add
	 */
	public void add(AbstractRoadConnector roadConnector) {
		requireNotInitialized();
		roadConnector.setRoadNetwork(this);
		roadConnectors.add(roadConnector);
	}

	/**
	 * Adds newly created stop line.
	 *
	 * @param stopLine stop line to add
	 */
	public void add(StopLine stopLine) {
		requireNotInitialized();
		stopLine.setRoadNetwork(this);
		stopLines.add(stopLine);
	}

	/**
	 * Adds newly created parking lot.
	 *
	 * @param parkingLot parking lot to add
	 */
	public void add(ParkingLot parkingLot) {
		requireNotInitialized();
		parkingLot.setRoadNetwork(this);
		parkingLots.add(parkingLot);
	}

	/**
	 * Adds newly created bus stop.
	 *
	 * @param busStop bus stop to add
	 */
	public void add(BusStop busStop) {
		requireNotInitialized();
		busStop.setRoadNetwork(this);
		busStops.add(busStop);
	}

	/**
	 * Adds a traffic light controlling stop lines or junctions of this road network.
	 *
	 * @param trafficLight traffic light to add
	 */
	public void add(TrafficLight<?> trafficLight) {
		requireNotInitialized();
		trafficLight.setRoadNetwork(this);
		trafficLights.add(trafficLight);
	}

	/**
	 * Returns the list of traffic lights within this road network.
	 */
	public List<TrafficLight<?>> getTrafficLights() {
		requireInitialized();
		return trafficLights;
	}

	/**
	 * Returns the list of roads within this road network.
	 *
	 * @return the list of roads within this road network
	 */
	public List<Road> getRoads() {
		// After checkOwner the field holds an unmodifiable view, so callers cannot change the
		// returned list.
		requireInitialized();
		return roads;
	}

	/**
	 * Returns the list of stop lines within this road network.
	 *
	 * @return the list of stop lines within this road network
	 */
	public List<StopLine> getStopLines() {
		requireInitialized();
		return stopLines;
	}

	/**
	 * Returns the list of connectors within this road network.
	 *
	 * @return the list of connectors within this road network
	 */
	public List<AbstractRoadConnector> getRoadConnectors() {
		requireInitialized();
		return roadConnectors;
	}

	/**
	 * Returns the list of parking lots within this road network.
	 *
	 * @return the list of parking lots within this road network
	 */
	public List<ParkingLot> getParkingLots() {
		requireInitialized();
		return parkingLots;
	}

	/**
	 * Returns the list of bus stops within this road network.
	 *
	 * @return the list of bus stops within this road network
	 */
	public List<BusStop> getBusStops() {
		requireInitialized();
		return busStops;
	}

	/**
	 * Returns the driving direction.
	 *
	 * @return the driving direction
	 */
	public RoadConstants.DrivingDirection getDrivingDirection() {
		return drivingDirection;
	}

	/**
	 * Sets the driving direction. Road network must not be initialized at the time of setting the driving direction.
	 *
	 * @param drivingDirection driving direction: LEFT_HAND (e.g. Great Britain) or RIGHT_HAND (e.g. Continental Europe)
	 */
	public void setDrivingDirection(RoadConstants.DrivingDirection drivingDirection) {
		requireNotInitialized();
		this.drivingDirection = drivingDirection;
	}

	/**
	 * Returns the width of a single lane in pixels in top screen coordinates.
	 *
	 * @return the width of a single lane in pixels in top screen coordinates
	 */
	public double getLaneWidthInPixels() {
		return laneWidthInPixels;
	}

	/**
	 * Returns the width of a single lane (in meters).
	 *
	 * @return the width of a single lane (in meters)
	 */
	public double getLaneWidth() {
		return laneWidth;
	}

	/**
	 * Returns the width of a single lane.
	 *
	 * @param laneWidthUnits length units of the returned value
	 * @return the width of a single lane
	 */
	public double getLaneWidth(LengthUnits laneWidthUnits) {
		// The stored width is always in meters; for example, 3.5 m requested in centimeters gives
		// 350.
		return LengthUnits.METER.convertTo(getLaneWidth(), laneWidthUnits);
	}

	/**
	 * Sets the width of a single lane.
	 *
	 * @param value the width of a single lane (in meters)
	 */
	public void setLaneWidth(double value) {
		// The value is taken as meters. It must be set before initialization, since
		// laneWidthInPixels is computed from it only once, in checkOwner.
		requireNotInitialized();
		this.laneWidth = value;
	}

	/**
	 * Sets the width of a single lane.
	 *
	 * @param value             the width of a single lane
	 * @param sourceLengthUnits length units of the provided value
	 */
	public void setLaneWidth(double value, LengthUnits sourceLengthUnits) {
		// Converted first because laneWidth is always kept in meters.
		value = sourceLengthUnits.convertTo(value, LengthUnits.METER);
		setLaneWidth(value);
	}

	/**
	 * Sets the background color of the road.
	 *
	 * @param value the color to set
	 */
	public void setRoadBackgroundColor(Color value) {
		setRoadBackgroundColor((Paint) value);
	}

	/**
	 * Sets the background paint of the road.
	 *
	 * @param value the paint to set
	 */
	public void setRoadBackgroundColor(Paint value) {
		this.roadBackground = value;
	}

	/**
	 * Returns the background color of the road.
	 * Use {@link #getRoadBackgroundTexture()} if getRoadBackgroundColor() returns {@code null}.
	 *
	 * @return the background color of the road
	 */
	public Color getRoadBackgroundColor() {
		// The paint is read as either a Color or a Texture. For a Texture this returns null, and
		// for any other Paint both this getter and the texture getter return null.
		return roadBackground instanceof Color ? (Color) roadBackground : null;
	}

	/**
	 * Returns the background texture of the road.
	 * Use {@link #getRoadBackgroundColor()} if getRoadBackgroundTexture() returns {@code null}.
	 *
	 * @return the background texture of the road
	 */
	public Texture getRoadBackgroundTexture() {
		return roadBackground instanceof Texture ? (Texture) roadBackground : null;
	}

	/**
	 * Sets the color of lines which delimit two adjacent lanes used in the same direction.
	 *
	 * @param value color to use for the lines
	 */
	public void setLanesDelimitingLineColor(Color value) {
		setLanesDelimitingLineColor((Paint) value);
	}

	/**
	 * Sets the paint of lines which delimit two adjacent lanes used in the same direction.
	 *
	 * @param value paint to use for the lines
	 */
	public void setLanesDelimitingLineColor(Paint value) {
		requireNotInitialized();
		lanesDelimitingLineColor = value;
	}

	/**
	 * Returns the color of lines which delimit two adjacent lanes used in the same direction.
	 * Use {@link #getLanesDelimitingLineTexture()} if getLanesDelimitingLineColor() returns {@code null}.
	 *
	 * @return the color of lines which delimit two adjacent lanes used in the same direction
	 */
	public Color getLanesDelimitingLineColor() {
		return lanesDelimitingLineColor instanceof Color ? (Color) lanesDelimitingLineColor : null;
	}

	/**
	 * Returns the texture of lines which delimit two adjacent lanes used in the same direction.
	 * Use {@link #getLanesDelimitingLineColor()} if getLanesDelimitingLineTexture() returns {@code null}.
	 *
	 * @return the texture of lines which delimit two adjacent lanes used in the same direction
	 */
	public Texture getLanesDelimitingLineTexture() {
		return lanesDelimitingLineColor instanceof Texture ? (Texture) lanesDelimitingLineColor : null;
	}

	/**
	 * Sets the style of lines which delimit two adjacent lanes used in the same direction.
	 *
	 * @param value line style to use for the lines
	 */
	public void setLanesDelimitingLineStyle(RoadConstants.RoadLineStyle value) {
		lanesDelimitingLineStyle = value;
	}

	/**
	 * Returns the style of lines which delimit two adjacent lanes used in the same direction.
	 *
	 * @return the style of lines which delimit two adjacent lanes used in the same direction
	 */
	public RoadConstants.RoadLineStyle getLanesDelimitingLineStyle() {
		return lanesDelimitingLineStyle;
	}

	/**
	 * Sets the color of lines which delimit two adjacent lanes used in the opposite directions.
	 *
	 * @param value color to use for the lines
	 */
	public void setDirectionsDelimitingLineColor(Color value) {
		setDirectionsDelimitingLineColor((Paint) value);
	}

	/**
	 * Sets the paint of lines which delimit two adjacent lanes used in the opposite directions.
	 *
	 * @param value paint to use for the lines
	 */
	public void setDirectionsDelimitingLineColor(Paint value) {
		requireNotInitialized();
		directionsDelimitingLineColor = value;
	}

	/**
	 * Returns the color of lines which delimit two adjacent lanes used in the opposite directions.
	 * Use {@link #getDirectionsDelimitingLineTexture()} if getDirectionsDelimitingLineColor() returns {@code null}.
	 *
	 * @return the color of lines which delimit two adjacent lanes used in the opposite directions
	 */
	public Color getDirectionsDelimitingLineColor() {
		return directionsDelimitingLineColor instanceof Color ? (Color) directionsDelimitingLineColor : null;
	}

	/**
	 * Returns the texture of lines which delimit two adjacent lanes used in the opposite directions.
	 * Use {@link #getDirectionsDelimitingLineColor()} if getDirectionsDelimitingLineTexture() returns {@code null}.
	 *
	 * @return the texture of lines which delimit two adjacent lanes used in the opposite directions
	 */
	public Texture getDirectionsDelimitingLineTexture() {
		return directionsDelimitingLineColor instanceof Texture ? (Texture) directionsDelimitingLineColor : null;
	}

	/**
	 * Sets the style of lines which delimit two adjacent lanes used in the opposite directions.
	 *
	 * @param value line style to use for the lines
	 */
	public void setDirectionsDelimitingLineStyle(RoadConstants.RoadLineStyle value) {
		requireNotInitialized();
		directionsDelimitingLineStyle = value;
	}

	/**
	 * Returns the style of lines which delimit two adjacent lanes used in the opposite directions.
	 *
	 * @return the style of lines which delimit two adjacent lanes used in the opposite directions
	 */
	public RoadConstants.RoadLineStyle getDirectionsDelimitingLineStyle() {
		return directionsDelimitingLineStyle;
	}

	/**
	 * Runs during initialization. It wraps every element list in an unmodifiable view and fixes
	 * the pixel lane width from the current meter value.
	 */
	@Override
	void checkOwner() {
		super.checkOwner();

		roads = Collections.unmodifiableList(roads);
		roadConnectors = Collections.unmodifiableList(roadConnectors);
		stopLines = Collections.unmodifiableList(stopLines);
		parkingLots = Collections.unmodifiableList(parkingLots);
		busStops = Collections.unmodifiableList(busStops);
		trafficLights = Collections.unmodifiableList(trafficLights);

		// Computed once from meters, for example 3.5 m to the pixel scale of LengthUnitConverter.
		// A later lane width change would not reach it, which is why setLaneWidth is guarded.
		laneWidthInPixels = owner.toPixels(laneWidth, LengthUnits.METER);
	}


	@Override
	void afterInitialize() {
		super.afterInitialize();
		// Connection points are linked only after all roads and connectors are in place and their
		// lists are frozen.
		connectRoadPoints();
	}

	/**
	 * Pairs each connection point of every road and connector with a compatible point on another
	 * element. Points of the same element are never paired, and roads are scanned before
	 * connectors. The cost grows with the square of the number of points.
	 */
	private void connectRoadPoints() {
		List<AbstractRoadConnectableElement> ces = new ArrayList<>();
		ces.addAll(roads);
		ces.addAll(roadConnectors);
		for (AbstractRoadConnectableElement ce : ces) {
			for (RoadConnectionPoint rcp : ce.getConnectionPoints()) {
				for (AbstractRoadConnectableElement cee : ces) {
					if (cee != ce) {
						for (RoadConnectionPoint rcpe : cee.getConnectionPoints()) {
							if (rcp.canConnectTo(rcpe)) {
								// Keeps the first match: once a point has a partner, later
								// compatible candidates are ignored.
								if (rcp.getConnectedPoint() == null) {
									rcp.connectTo(rcpe);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	Stream<? extends AbstractRoadMarkup> getMarkups() {
		// Order is roads, connectors, stop lines, parking lots, then bus stops.
		return UtilitiesCollection.streamOfElements(roads, roadConnectors, stopLines, parkingLots, busStops);
	}

	/**
	 * Sets debug information visible for all road elements.
	 *
	 * @param isVisible debug information visibility
	 */
	@Deprecated
	public void setDebugInfoVisible(boolean isVisible) {
		// Reaches every element kind, not only roads.
		getMarkups().forEach(markup -> markup.setDebugInfoVisible(isVisible));
	}
}
