package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.IteratorAdapter;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Models a road consisting of the given number of lanes in each direction.
 */
public class Road extends AbstractRoadConnectableElement {
	/** Identifier for serialization */
	private static final long serialVersionUID = -1857481195856280351L;

	// properties
	private int forwardLanesCount;
	/**
	 * Both lane counts are read only in prepare, which sizes the lane lists from them. Changing a
	 * count afterwards does not rebuild lanes or connection points.
	 */
	private int backwardLanesCount;

	/**
	 * Set in prepare as laneWidth * (forward + backward) + delimeterWidth. For example, a 10 px
	 * lane width with 2 forward lanes, 1 backward lane and a delimiter of 4 gives 34.
	 */
	private double width;  // total width of all lanes and the delimeter
	private double delimeterWidth;

	private Paint roadDelimeterColor = Color.green;

	private List<MarkupSegment> axisSegments = new ArrayList<MarkupSegment>();

	/**
	 * Index 0 is the forward lane farthest from the axis, and the last index is the lane next to
	 * the axis.
	 */
	private List<ArrayList<MarkupSegment>> forwardLaneSegments = new ArrayList<ArrayList<MarkupSegment>>();
	/**
	 * Same outer-to-axis order as the forward lanes. Each lane's segments run in its own driving
	 * direction, from the road's end to its begin.
	 */
	private List<ArrayList<MarkupSegment>> backwardLaneSegments = new ArrayList<ArrayList<MarkupSegment>>();

	// connection points related to lanes ends (directed to the proper side)
	private List<RoadConnectionPoint> forwardIncomingPoints = new ArrayList<RoadConnectionPoint>();
	/**
	 * Each of these lists is indexed the same way as the lane segment list of its direction.
	 */
	private List<RoadConnectionPoint> backwardOutgoingPoints = new ArrayList<RoadConnectionPoint>();
	private List<RoadConnectionPoint> backwardIncomingPoints = new ArrayList<RoadConnectionPoint>();
	private List<RoadConnectionPoint> forwardOutgoingPoints = new ArrayList<RoadConnectionPoint>();

	/**
	 * Holds the index within the point's own direction only. A forward point and a backward point
	 * can map to the same number.
	 */
	private Map<RoadConnectionPoint, Integer> laneIndexByPoint = new HashMap<RoadConnectionPoint, Integer>();

	@MireMexCustomSerialization
	private transient RoadDataSource dataSource;

	/**
	 * The axis path and both lane path caches are built on the first draw and not rebuilt in this
	 * class afterwards.
	 */
	private Path2D axisPath;

	/** Cached drawing paths of the forward lanes, built lazily from <code>forwardLaneSegments</code>. */
	private List<Path2D> forwardLanePaths;

	/** Cached drawing paths of the backward lanes, built lazily from <code>backwardLaneSegments</code>. */
	private List<Path2D> backwardLanePaths;

	/**
	 * The polyline shapes are built by createShapes during prepare and drawn only by drawShapes.
	 */
	@Deprecated
	private ShapePolyLine axisLine = new ShapePolyLine();

	@Deprecated
	private ArrayList<ShapePolyLine> forwardLaneLines = new ArrayList<>();

	@Deprecated
	private ArrayList<ShapePolyLine> backwardLaneLines = new ArrayList<>();

	/**
	 * Called from checkOwner. Reports an empty axis, negative lane counts or a negative delimiter
	 * width.
	 */
	private void validateParameters() {
		if (axisSegments.size() == 0) {
			error("Error while creating road segment: Axis segments count cannot be 0.");
		}

		if (forwardLanesCount < 0) {
			error("Error while creating road segment: Forward lanes count cannot be negative.");
		}

		if (backwardLanesCount < 0) {
			error("Error while creating road segment: Backward lanes count cannot be negative.");
		}

		if (delimeterWidth < 0) {
			error("Error while creating road segment: Delimeter width should not be negative.");
		}
	}

	/**
	 * Leaves every list empty. Axis segments and counts must be supplied through the setters and
	 * addSegment before prepare runs.
	 */
	public Road() {
		// default constructor
	}

	public Road(
			Agent agent,
			ShapeDrawMode drawMode,
			boolean enabled,
			int forwardLanesCount,
			int backwardLanesCount,
			double delimeterWidth,
			MarkupSegment... axisSegmentParams) {
		super(agent, drawMode, enabled);

		this.forwardLanesCount = forwardLanesCount;
		this.backwardLanesCount = backwardLanesCount;
		this.delimeterWidth = delimeterWidth;

		// The varargs segments are appended in order, and the first one becomes the road's begin.
		Collections.addAll(this.axisSegments, axisSegmentParams);
		initialize();
	}

	/**
	 * Sets the {@link RoadDataSource} object that will
	 * query the data related to the road segment (such as the list
	 * of cars on it)
	 */
	@MireMexInternalAPI
	public void setDataSource(RoadDataSource dataSource) {
		// A null source is reported. Passing the already-set instance again is a no-op. Replacing
		// an existing source with a different one is reported, so a road gets at most one source.
		if (dataSource == null) {
			formatError(UiMessages.nullArgument, "dataSource");
		}
		if (dataSource == this.dataSource) {
			return;
		}
		if (this.dataSource != null) {
			formatError(UiMessages.dataSourceAlreadySet, dataSource);
		}
		this.dataSource = dataSource;
	}

	/**
	 * Returns average speed across all cars on the road
	 *
	 * @param forward true to compute the speed for cars
	 * that are moving along the road's forward direction
	 *
	 * @param radius passed on to the data source
	 *
	 * @param units units to return the speed in
	 */
	public double getAverageSpeed(boolean forward, double radius, SpeedUnits units) {
		// With no data source the speed is 0 in any units.
		return dataSource == null ? 0
				: dataSource.getAverageSpeed(forward, radius, units);
	}

	/**
	 * Returns average speed across all cars on the road, in meters per second
	 *
	 * @param forward true to compute the speed for cars
	 * that are moving along the road's forward direction
	 *
	 * @param radius passed on to the data source
	 */
	public double getAverageSpeed(boolean forward, double radius) {
		return getAverageSpeed(forward, radius, SpeedUnits.MPS);
	}

	/**
	 * Returns the number of cars on the road moving in the given direction,
	 * or 0 if no data source is set
	 */
	public int nCars(boolean forward) {
		return dataSource == null ? 0 : dataSource.nCars(forward);
	}

	/**
	 * Returns a list containing the cars on the road,
	 * or an empty list if no data source is set
	 *
	 * @param forward
	 * 		<code>true</code> to get the cars that
	 * 		are moving along the road's forward direction
	 *
	 * @return a list of cars
	 */
	public List<Agent> getCars(boolean forward) {
		return dataSource == null ? Collections.emptyList()
				: dataSource.getCars(forward);
	}

	/**
	 * Set the number of forward lanes.
	 */
	public void setForwardLanesCount(int newForwardLanesCount) {
		checkNotFrozen();
		forwardLanesCount = newForwardLanesCount;
	}

	/**
	 * Set the number of backward lanes.
	 */
	public void setBackwardLanesCount(int newBackwardLanesCount) {
		checkNotFrozen();
		backwardLanesCount = newBackwardLanesCount;
	}

	/**
	 * Set the delimeter width.
	 */
	public void setDelimeterWidth(double newDelimeterWidth) {
		checkNotFrozen();
		delimeterWidth = newDelimeterWidth;
	}

	/**
	 * Adds a segment to the road axis.
	 */
	public void addSegment(MarkupSegment newSegment) {
		checkNotFrozen();
		axisSegments.add(newSegment);
	}

	/**
	 * Get the number of markup segments.
	 */
	public int getSegmentCount() {
		return axisSegments.size();
	}

	/**
	 * Get the segment at the specified index.
	 */
	public MarkupSegment getSegment(int index) {
		return axisSegments.get(index);
	}

	/**
	 * Get iterator over the markup segments.
	 */
	public Iterator<MarkupSegment> iterator() {
		return new IteratorAdapter<MarkupSegment>(axisSegments.iterator());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void checkOwner() {
		super.checkOwner();
		validateParameters();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void prepare() {
		super.prepare();

		// The lane lists are appended to without being cleared, so they must be empty when prepare
		// runs.
		for (int i = 0; i < forwardLanesCount; ++i) {
			forwardLaneSegments.add(new ArrayList<MarkupSegment>());
		}

		for (int i = 0; i < backwardLanesCount; ++i) {
			backwardLaneSegments.add(new ArrayList<MarkupSegment>());
		}

		// Lane width 10, 2 forward lanes, 1 backward lane, delimiter 4: width = 10 * 3 + 4 = 34.
		width = roadNetwork.getLaneWidthInPixels() * (forwardLanesCount + backwardLanesCount) + delimeterWidth;

		// 1 for right-hand traffic, -1 for left-hand traffic
		double multiplierForDrivingDirection =
				roadNetwork.getDrivingDirection() == RoadConstants.DrivingDirection.RIGHT_HAND ? 1 : -1;

		for (int axisSegmentIndex = 0; axisSegmentIndex < axisSegments.size(); ++axisSegmentIndex) {
			// A null prev or next tells joinSegments that the current segment is the first or last
			// one of the axis.
			MarkupSegment prev = axisSegmentIndex == 0 ? null : axisSegments.get(axisSegmentIndex - 1);
			MarkupSegment current = axisSegments.get(axisSegmentIndex);
			MarkupSegment next = axisSegmentIndex == axisSegments.size() - 1 ? null : axisSegments.get(axisSegmentIndex + 1);

			// Lane i's centre lies at delimeterWidth/2 + laneWidth/2 + i*laneWidth from the axis.
			// With delimiter 4 and lane width 10, lane 0 is at 7 and lane 1 at 17. The sign flips
			// for left-hand traffic.
			for (int i = 0; i < forwardLanesCount; ++i) {
				MarkupSegment joined = MarkupGeometry.joinSegments(
						prev,
						current,
						next,
						multiplierForDrivingDirection
								* (delimeterWidth / 2
								+ roadNetwork.getLaneWidthInPixels() / 2
								+ i * roadNetwork.getLaneWidthInPixels()));
				// A null join is skipped, so a lane may hold fewer segments than the axis. Every
				// lane still needs at least one, because createConnectionPoints reads index 0.
				if (joined != null) {
					// Lane i = 0 is the innermost, so it is stored last.
					forwardLaneSegments.get(forwardLanesCount - i - 1).add(joined);
				}
			}

			for (int i = 0; i < backwardLanesCount; ++i) {
				// backward lane segments are stored reversed, in their driving order
				MarkupSegment joined = MarkupGeometry.joinSegments(
						prev,
						current,
						next,
						multiplierForDrivingDirection
								* -(delimeterWidth / 2
								+ roadNetwork.getLaneWidthInPixels() / 2
								+ i * roadNetwork.getLaneWidthInPixels()));
				if (joined != null) {
					// Reversing each segment and inserting it at the front leaves the lane ordered
					// from the road's end to its begin.
					backwardLaneSegments.get(backwardLanesCount - i - 1).add(0, MarkupGeometry.reverseSegment((MarkupSegment) null, joined));
				}
			}
		}

		// Connection points and shapes are derived from the finished lane segments, so both must
		// come after the loops above.
		createConnectionPoints();
		createShapes(roadNetwork);
	}

	/**
	 * For every lane, an incoming point is placed at the start of its first segment and an
	 * outgoing point at the end of its last one. Backward lanes start at the road's end, so their
	 * incoming points lie at END.
	 */
	private void createConnectionPoints() {
		// incoming and outgoing
		for (int forwardLaneSegmentIndex = 0; forwardLaneSegmentIndex < forwardLanesCount; ++forwardLaneSegmentIndex) {
			MarkupSegment firstSegment = forwardLaneSegments.get(forwardLaneSegmentIndex).get(0);
			MarkupSegment lastSegment = forwardLaneSegments.get(forwardLaneSegmentIndex).get(forwardLaneSegments.get(forwardLaneSegmentIndex).size() - 1);

			MarkupSegmentLine startConnectionLineCentral = MarkupGeometry.makeOffsetSegment(firstSegment, true, 2.);
			MarkupSegmentLine begin = createWidthLine(startConnectionLineCentral, roadNetwork.getLaneWidthInPixels());
			RoadConnectionPoint connectionPoint = new RoadConnectionPoint(begin, startConnectionLineCentral, this, true);
			forwardIncomingPoints.add(connectionPoint);
			laneIndexByPoint.put(connectionPoint, forwardLaneSegmentIndex);

			MarkupSegmentLine endConnectionLineCentral = MarkupGeometry.makeOffsetSegment(lastSegment, false, 2.);
			MarkupSegmentLine end = createWidthLine(endConnectionLineCentral, roadNetwork.getLaneWidthInPixels());
			RoadConnectionPoint connectionPoint2 = new RoadConnectionPoint(end, endConnectionLineCentral, this, false);
			forwardOutgoingPoints.add(connectionPoint2);
			laneIndexByPoint.put(connectionPoint2, forwardLaneSegmentIndex);
		}

		// incoming and outgoing
		for (int backwardLaneSegmentIndex = 0; backwardLaneSegmentIndex < backwardLanesCount; ++backwardLaneSegmentIndex) {
			MarkupSegment firstSegment = backwardLaneSegments.get(backwardLaneSegmentIndex).get(0);
			MarkupSegment lastSegment = backwardLaneSegments.get(backwardLaneSegmentIndex).get(backwardLaneSegments.get(backwardLaneSegmentIndex).size() - 1);

			MarkupSegmentLine startConnectionLineCentral = MarkupGeometry.makeOffsetSegment(firstSegment, true, 2.);
			MarkupSegmentLine begin = createWidthLine(startConnectionLineCentral, roadNetwork.getLaneWidthInPixels());
			RoadConnectionPoint connectionPoint = new RoadConnectionPoint(begin, startConnectionLineCentral, this, true);
			backwardIncomingPoints.add(connectionPoint);
			laneIndexByPoint.put(connectionPoint, backwardLaneSegmentIndex);

			MarkupSegmentLine endConnectionLineCentral = MarkupGeometry.makeOffsetSegment(lastSegment, false, 2.);
			MarkupSegmentLine end = createWidthLine(endConnectionLineCentral, roadNetwork.getLaneWidthInPixels());
			RoadConnectionPoint connectionPoint2 = new RoadConnectionPoint(end, endConnectionLineCentral, this, false);
			backwardOutgoingPoints.add(connectionPoint2);
			laneIndexByPoint.put(connectionPoint2, backwardLaneSegmentIndex);
		}
	}

	/**
	 * Turns the direction line a quarter turn about its start. The result runs between the points
	 * at +width/2 and -width/2 on that turned line.
	 */
	private static MarkupSegmentLine createWidthLine(MarkupSegmentLine raw, double width) {
		Point endR = MarkupGeometry.rotateAround(raw.getEnd(new Point()), Math.PI / 2, raw.getStart(new Point()));
		MarkupSegmentLine firstLine = MarkupGeometry.lineBetween(raw.getStart(new Point()), endR);

		return MarkupGeometry.lineBetween(
				MarkupGeometry.pointAtOffset((MarkupSegment) firstLine, width / 2),
				MarkupGeometry.pointAtOffset((MarkupSegment) firstLine, -width / 2));
	}

	/**
	 * @return
	 *      Total width including all lanes and the axis markup.
	 */
	public double getWidth() {
		return this.width;
	}

	/**
	 * Get collection of all incoming {@link RoadConnectionPoint} for specified {@link RoadEnd.Type}.
	 *
	 * @param type
	 *      {@link RoadEnd.Type} type
	 *
	 * @return
	 *      {@link RoadConnectionPoint} collection of all incoming points
	 */
	public List<RoadConnectionPoint> getIncomingConnectionPoints(RoadEnd.Type type) {
		// Forward lanes are entered at BEGIN and backward lanes at END. A null type throws
		// NullPointerException from the switch.
		switch (type) {
			case BEGIN:
				return forwardIncomingPoints;
			case END:
				return backwardIncomingPoints;
			default:
				throw formatError(UiMessages.illegalArgumentValue, "type", type);
		}
	}

	/**
	 * Get collection of all outgoing {@link RoadConnectionPoint} for specified {@link RoadEnd.Type}.
	 *
	 * @param type
	 *      {@link RoadEnd.Type} type
	 *
	 * @return
	 *      {@link RoadConnectionPoint} collection of all outgoing points
	 */
	public List<RoadConnectionPoint> getOutgoingConnectionPoints(RoadEnd.Type type) {
		// Backward lanes are left at BEGIN and forward lanes at END.
		switch (type) {
			case BEGIN:
				return backwardOutgoingPoints;
			case END:
				return forwardOutgoingPoints;
			default:
				throw formatError(UiMessages.illegalArgumentValue, "type", type);
		}
	}

	/**
	 * @return
	 *      All connection points that may be located at the beginning of the road including both directions.
	 */
	public List<RoadConnectionPoint> getBeginConnectionPoints() {
		// Backward points come from the outer edge toward the axis, then the reversed forward
		// points from the axis outward. The list therefore sweeps across the road from one edge to
		// the other.
		List<RoadConnectionPoint> connectionPoints = new ArrayList<RoadConnectionPoint>();
		connectionPoints.addAll(backwardOutgoingPoints);

		List<RoadConnectionPoint> additionalPoints = new ArrayList<RoadConnectionPoint>();
		additionalPoints.addAll(forwardIncomingPoints);

		Collections.reverse(additionalPoints);
		connectionPoints.addAll(additionalPoints);
		return connectionPoints;
	}

	/**
	 * @return
	 *      All connection points that may be located at the end of the road including both directions.
	 */
	public List<RoadConnectionPoint> getEndConnectionPoints() {
		// Same edge-to-edge sweep as getBeginConnectionPoints: forward points first, then the
		// backward points reversed.
		List<RoadConnectionPoint> connectionPoints = new ArrayList<RoadConnectionPoint>();
		connectionPoints.addAll(forwardOutgoingPoints);

		List<RoadConnectionPoint> additionalPoints = new ArrayList<RoadConnectionPoint>();
		additionalPoints.addAll(backwardIncomingPoints);

		Collections.reverse(additionalPoints);

		connectionPoints.addAll(additionalPoints);
		return connectionPoints;
	}

	/**
	 * Get the index of the lane the connection point belongs to,
	 * or -1 if such point doesn't belongs to the road.
	 */
	public int getLaneIndex(RoadConnectionPoint point) {
		// The index is per direction. Use isConnectionPointOnForwardDirection to tell which
		// direction the point belongs to.
		Integer rv = laneIndexByPoint.get(point);
		return rv != null ? rv : -1;
	}

	/**
	 * Get the specified forward incoming connection point.
	 *
	 * @param lane
	 *      index of the lane
	 *
	 * @return
	 *      {@link RoadConnectionPoint} object or <code>null</code> if it wasn't found
	 */
	public RoadConnectionPoint getForwardIncomingConnectionPoint(int lane) {
		if (0 <= lane && lane < forwardIncomingPoints.size()) {
			return forwardIncomingPoints.get(lane);
		} else {
			return null;
		}
	}

	/**
	 *
	 * @return
	 * 		status if the connection point is on forward direction.
	 *
	 */
	public boolean isConnectionPointOnForwardDirection(RoadConnectionPoint connectionPoint) {
		// Both checks are linear list searches.
		return forwardIncomingPoints.contains(connectionPoint) || forwardOutgoingPoints.contains(connectionPoint);
	}

	/**
	 * Get the specified forward outgoing connection point.
	 *
	 * @param lane
	 *      index of the lane
	 *
	 * @return
	 *      {@link RoadConnectionPoint} object or <code>null</code> if it wasn't found
	 */
	public RoadConnectionPoint getForwardOutgoingConnectionPoint(int lane) {
		if (0 <= lane && lane < forwardOutgoingPoints.size()) {
			return forwardOutgoingPoints.get(lane);
		} else {
			return null;
		}
	}

	/**
	 * Get the specified backward incoming connection point.
	 *
	 * @param lane
	 *      index of the lane
	 *
	 * @return
	 *      {@link RoadConnectionPoint} object or <code>null</code> if it wasn't found
	 */
	public RoadConnectionPoint getBackwardIncomingConnectionPoint(int lane) {
		if (0 <= lane && lane < backwardIncomingPoints.size()) {
			return backwardIncomingPoints.get(lane);
		} else {
			return null;
		}
	}

	/**
	 * Set the color of the road delimeter.
	 */
	public void setRoadDelimeterColor(java.awt.Color roadDelimeterColor) {
		setRoadDelimeterColor((Paint) roadDelimeterColor);
	}

	/**
	 * Set color or texture for road delimeter.
	 */
	public void setRoadDelimeterColor(Paint roadDelimeterColor) {
		this.roadDelimeterColor = roadDelimeterColor;
	}

	/**
	 * Get the road delimeter color. If road delimeter color was set by texture null should be return.
	 */
	public java.awt.Color getRoadDelimeterColor() {
		// Returns null whenever the paint is a Texture or any other non-Color Paint.
		return roadDelimeterColor instanceof java.awt.Color ? (java.awt.Color) roadDelimeterColor : null;
	}

	/**
	 * Get the texture for road delimeter. If road delimeter was set by simple color null should be return.
	 */
	public Texture getTexture() {
		return roadDelimeterColor instanceof Texture ? (Texture) roadDelimeterColor : null;
	}

	/**
	 * Get the specified backward outgoing connection point.
	 *
	 * @param lane
	 *      index of the lane
	 *
	 * @return
	 *      {@link RoadConnectionPoint} object or <code>null</code> if it wasn't found
	 */
	public RoadConnectionPoint getBackwardOutgoingConnectionPoint(int lane) {
		if (0 <= lane && lane < backwardOutgoingPoints.size()) {
			return backwardOutgoingPoints.get(lane);
		} else {
			return null;
		}
	}

	/**
	 * @return
	 *      Number of forward lanes.
	 */
	public int getForwardLanesCount() {
		return forwardLanesCount;
	}

	/**
	 * @return
	 *      Number of backward lanes.
	 */
	public int getBackwardLanesCount() {
		return backwardLanesCount;
	}

	/**
	 * @param lane
	 *      index of the lane
	 *
	 * @return
	 *      All markup segments of the given forward lane.
	 */
	public List<MarkupSegment> getForwardLaneMarkupSegments(int lane) {
		// No range check here; an index outside the lanes throws. Before prepare the list is
		// empty.
		return forwardLaneSegments.get(lane);
	}

	/**
	 * @param lane
	 *      index of the lane
	 *
	 * @return
	 *      All markup segments of the given backward lane.
	 */
	public List<MarkupSegment> getBackwardLaneMarkupSegments(int lane) {
		return backwardLaneSegments.get(lane);
	}

	/**
	 * @return
	 *      All markup segments for axis.
	 */
	public List<MarkupSegment> getAxisMarkupSegments() {
		// Returns the live list, not a copy.
		return axisSegments;
	}

	/**
	 * @return
	 *      Width of the forward/backward lanes axis delimeter.
	 */
	public double getDelimeterWidth() {
		return delimeterWidth;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(Panel panel, Graphics2D g2, AffineTransform coordinatesTransformMatrix, boolean isolatedRendering) {
		// Drawing requires the element to be frozen. The lane geometry it draws exists only after
		// prepare.
		checkFrozen();
		if (!checkEnabled(isolatedRendering)) {
			return;
		}

		final float delimeterWidth = (float) getDelimeterWidth();
		// A width of 10 is used when no road network is attached.
		float markupSegmentWidth = 10;

		if (getRoadNetwork() != null) {
			markupSegmentWidth = (float) roadNetwork.getLaneWidthInPixels();
		}

		if (axisPath == null) {
			axisPath = LineArrowGeometry.toPath(axisSegments);
		}
		if (forwardLanePaths == null) {
			forwardLanePaths = new ArrayList<>();
			for (ArrayList<MarkupSegment> lane : forwardLaneSegments) {
				forwardLanePaths.add(LineArrowGeometry.toPath(lane));
			}
		}
		if (backwardLanePaths == null) {
			backwardLanePaths = new ArrayList<>();
			for (ArrayList<MarkupSegment> lane : backwardLaneSegments) {
				backwardLanePaths.add(LineArrowGeometry.toPath(lane));
			}
		}

		// The transform is applied once, and all paths below are drawn under it.
		LineArrowGeometry.applyTransform(g2, coordinatesTransformMatrix);

		// Lanes are drawn first and the axis last, so the delimiter stays on top. The lane colour
		// is fixed; the delimiter takes roadDelimeterColor.
		for (Path2D lane : forwardLanePaths) {
			LineArrowGeometry.drawPath(g2, lane, PathDrawingType.PATH_LINE, markupSegmentWidth, Color.gray);
		}

		for (Path2D lane : backwardLanePaths) {
			LineArrowGeometry.drawPath(g2, lane, PathDrawingType.PATH_LINE, markupSegmentWidth, Color.gray);
		}

		LineArrowGeometry.drawPath(g2, axisPath, PathDrawingType.PATH_LINE, delimeterWidth, roadDelimeterColor);
	}

	@Override
	public List<RoadConnectionPoint> getConnectionPoints() {
		// The capacity of 2 is only an initial size; the list grows to hold every begin and end
		// point.
		List<RoadConnectionPoint> ret = new ArrayList<RoadConnectionPoint>(2);
		ret.addAll(getBeginConnectionPoints());
		ret.addAll(getEndConnectionPoints());
		return ret;
	}

	@Deprecated
	private void createShapes(RoadNetwork roadNetwork) {
		// With a zero delimiter the axis gets a 0.5 width line in the network's delimiting-line
		// colour instead of roadDelimeterColor.
		if (delimeterWidth == 0) {
			// if there's no delimeter, create a markup with minimal width
			this.axisLine = MarkupGeometry.toPolyLine(this.axisSegments, 0.5, roadNetwork.getDirectionsDelimitingLineColor(), null);
		} else {
			this.axisLine = MarkupGeometry.toPolyLine(this.axisSegments, delimeterWidth, roadDelimeterColor, null);
		}

		for (List<MarkupSegment> forwardLaneSegment : this.forwardLaneSegments) {
			forwardLaneLines.add(MarkupGeometry.toPolyLine(forwardLaneSegment, roadNetwork.getLaneWidthInPixels(), roadNetwork.getRoadBackgroundColor(), null));
		}

		for (List<MarkupSegment> backwardLaneSegment : this.backwardLaneSegments) {
			backwardLaneLines.add(MarkupGeometry.toPolyLine(backwardLaneSegment, roadNetwork.getLaneWidthInPixels(), roadNetwork.getRoadBackgroundColor(), null));
		}
	}

	@Deprecated
	private void drawShapes(Panel panel, Graphics2D g2, AffineTransform coordinatesTransformMatrix, boolean isolatedRendering) {
			this.axisLine.draw(panel, g2, coordinatesTransformMatrix, true);
			for (ShapePolyLine forwardLaneLine : forwardLaneLines) {
				forwardLaneLine.draw(panel, g2, coordinatesTransformMatrix, true);
			}

			for (ShapePolyLine backwardLaneLine : backwardLaneLines) {
				backwardLaneLine.draw(panel, g2, coordinatesTransformMatrix, true);
			}

			if (debugInfoVisible) {
				for (RoadConnectionPoint roadConnectionPoint : getConnectionPoints()) {
					roadConnectionPoint.draw(panel, g2, coordinatesTransformMatrix, isolatedRendering);
				}
			}

	}
}
