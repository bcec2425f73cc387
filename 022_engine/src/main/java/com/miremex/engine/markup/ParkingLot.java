package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.RulerStyles;
import com.miremex.engine.internal.shapes.MarkupShape;
import com.miremex.engine.internal.shapes.ParkingLotShape;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parking lot markup placed along a road side.
 * <p>
 * {@link #parkingType} parameter specifies how the parking lot is oriented relative to the road:
 * <ul>
 * <li>{@link ParkingLotType#PARKING_LOT_PARALLEL parallel}</li>
 * <li>{@link ParkingLotType#PARKING_LOT_PERPENDICULAR perpendicular to the road}.</li>
 * </ul>
 * <p>
 * See also {@link ParkingLotDataSource}.
 */
public class ParkingLot extends AbstractRoadSidePart {
	private static final long serialVersionUID = -5501833494893390820L;

	/**
	 * Specifies parking lot relative to side of road.
	 */
	private ParkingLotType parkingType = ParkingLotType.PARKING_LOT_PARALLEL;

	/**
	 * Number of parking lot spaces.
	 */
	private int spaceCount = 5;

	/**
	 * Parking space length.
	 */
	private final MarkupLength spaceLength = new MarkupLength(5.0, LengthUnits.METER);

	/**
	 * Parking space width.
	 */
	private final MarkupLength spaceWidth = new MarkupLength(2.5, LengthUnits.METER);

	/**
	 * Transient, so it is not written by default serialization; this field goes through the custom
	 * serialization path.
	 */
	@MireMexCustomSerialization
	private transient ParkingLotDataSource dataSource;

	private List<MarkupSegment> outlineSegments;
	private List<MarkupSegment> spaceLineSegments;

	/**
	 * Built lazily from the segment lists on first draw. Transient, so they are rebuilt after
	 * deserialization.
	 */
	private transient Path2D outlinePath;
	private transient Path2D spaceLinesPath;

	/**
	 * Each bad value is passed to reportProblem; several problems can be reported in one call.
	 */
	private void validateParameters() {
		if (!spaceWidth.isPositive()) reportProblem(ErrorMessages.INVALID_VALUE, "parkingSpaceWidth", spaceWidth);
		if (!spaceLength.isPositive()) reportProblem(ErrorMessages.INVALID_VALUE, "parkingSpaceLength", spaceLength);
		if (spaceCount <= 0) reportProblem(ErrorMessages.INVALID_VALUE, "nSpaces", spaceCount);
		if (parkingType == null) reportProblem(ErrorMessages.NULL_VALUE, "parkingType");
	}

	public ParkingLot() {
	}

	/**
	 * Sizes are given in meters. Geometry is initialized right after the fields are set, so they
	 * must be assigned first.
	 */
	public ParkingLot(Road p_road, ShapeDrawMode drawMode, boolean forward, boolean isForwardLane, double offset, ParkingLotType type, int nSpaces, double spaceWidth, double spaceLength) {
		super(p_road, drawMode, forward, isForwardLane, offset);
		parkingType = type;
		spaceCount = nSpaces;
		this.spaceWidth.setInMeters(spaceWidth);
		this.spaceLength.setInMeters(spaceLength);
		initialize();
	}

	/**
	 * Sets data source that provides information about parked cars.
	 */
	@MireMexInternalAPI
	public void setDataSource(ParkingLotDataSource p_dataSource) {
		if (p_dataSource == null) {
			reportProblem(ErrorMessages.NULL_VALUE, "dataSource");
		}
		// Passing the same source again does nothing. A different source, once one is set, is
		// reported as already assigned.
		if (p_dataSource == dataSource) return;
		if (dataSource != null) {
			reportProblem(ErrorMessages.ALREADY_ASSIGNED, p_dataSource);
		}
		dataSource = p_dataSource;
	}

	/** Returns number of free (empty) spaces in the parking lot. */
	public int nFree() {
		// Without a data source every space counts as free.
		return dataSource == null ? nSpaces() : dataSource.nFree();
	}

	/**
	 * Returns index of randomly selected empty space.
	 */
	public int randomFreeSpaceIndex() {
		return dataSource == null ? MarkupRandom.uniform_discr(nSpaces() - 1) : dataSource.randomFreeSpaceIndex();
	}

	/** Returns agent occupying the space, or null if the space is empty. */
	public Agent getCarOnSpace(int spaceIndex) {
		return dataSource == null ? null : dataSource.getCarOnSpace(spaceIndex);
	}

	/** Returns number of cars occupying spaces in this parking lot. */
	public int nCars() {
		return dataSource == null ? 0 : dataSource.nCars();
	}

	/** Returns list of cars occupying spaces in this parking lot. */
	public List<Agent> getCars() {
		return dataSource == null ? Collections.emptyList() : dataSource.getCars();
	}

	/**
	 * Returns indexes of free (empty) spaces of this parking lot.
	 */
	public int[] getFreeSpaceIndexes() {
		// Without a data source all indexes are free; for example, 3 spaces give [0, 1, 2].
		if (dataSource == null) {
			int[] res = new int[nSpaces()];
			for (int i = 0; i < res.length; i++) {
				res[i] = i;
			}
			return res;
		} else {
			return dataSource.getFreeSpaceIndexes();
		}
	}

	@Override
	void onPrepare() {
		super.onPrepare();
		validateParameters();
	}

	@Override
	protected void computeGeometry() {
		super.computeGeometry();

		double cellWidth;
		double cellHeight;
		// cellHeight is the step along the road and cellWidth is the depth away from it. Parallel
		// spaces run lengthwise along the road, and perpendicular ones swap the two. A null
		// parkingType throws NullPointerException here; validateParameters reports null earlier,
		// during onPrepare.
		switch (parkingType) {
			case PARKING_LOT_PARALLEL:
				cellWidth = getParkingSpaceWidth();
				cellHeight = getParkingSpaceLength();
				break;
			case PARKING_LOT_PERPENDICULAR:
				cellWidth = getParkingSpaceLength();
				cellHeight = getParkingSpaceWidth();
				break;
			default:
				throw reportProblem(ErrorMessages.INVALID_VALUE, "parkingType", parkingType);
		}

		final int nLanes;
		if (forward) {
			nLanes = road.getForwardLanesCount();
		} else {
			nLanes = road.getBackwardLanesCount();
		}

		double sideSign = forward ? 1 : -1;
		// +1 or -1 selects which side of the axis the lot is on. For example, the backward side
		// with right-hand driving gives 1 * -1 = -1.
		double parkingSide = (roadStyle.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND ? 1 : -1) * sideSign;
		double laneWidth = roadStyle.getLaneWidth();

		double totalParkingWidth = spaceCount * cellHeight;
		double offsetFactor = parkingSide * cellWidth;
		// Distance from the road axis to the lot's road edge: all lanes on this side plus half the
		// divider. For example, lane width 10, 2 lanes and divider 4 give 10 * 2 + 4 / 2 = 22,
		// with parkingSide as the sign.
		double parkToCenterDist = parkingSide * (laneWidth * nLanes + MarkupUtils.getDividerWidth(road) / 2.0);
		List<MarkupSegment> parkingCenterLine = MarkupUtils.offsetSegments(road.getAxisMarkupSegments(), parkToCenterDist);
		CircularCurveImpl roadAxisCurve = new CircularCurveImpl(road.getAxisMarkupSegments());
		Point roadAxisPoint = roadAxisCurve.getPointAtOffset(MarkupUtils.toCurveOffset(roadAxisCurve, getOffset()), null);
		// The road offset is projected onto the shifted line, because lengths along a curved
		// offset line differ from those along the axis.
		double offset = findOffset(parkingCenterLine, roadAxisPoint);
		// On the backward side the lot ends at the found offset instead of starting there.
		if (!forward) offset -= totalParkingWidth;
		List<MarkupSegment> sidewalkSegments = MarkupUtils.subSegments(parkingCenterLine, offset, offset + totalParkingWidth);
		// The outer edge is reversed so the outline goes road edge → l2 → outer edge back → l1 and
		// closes into a fillable loop.
		List<MarkupSegment> parkingLineSegments = MarkupUtils.reverseSegments(MarkupUtils.offsetSegments(sidewalkSegments, offsetFactor));
		Position end1 = sidewalkSegments.get(0).getStart(null);
		Position end2 = sidewalkSegments.get(sidewalkSegments.size() - 1).getEnd(null);
		Position end3 = parkingLineSegments.get(0).getStart(null);
		Position end4 = parkingLineSegments.get(parkingLineSegments.size() - 1).getEnd(null);
		MarkupSegmentLine l1 = MarkupUtils.createLine(end4, end1);
		MarkupSegmentLine l2 = MarkupUtils.createLine(end2, end3);

		outlineSegments = new ArrayList<>();
		spaceLineSegments = new ArrayList<>();
		outlinePath = null;
		spaceLinesPath = null;
		outlineSegments.addAll(sidewalkSegments);
		MarkupUtils.addSegment(outlineSegments, l2);
		outlineSegments.addAll(parkingLineSegments);
		MarkupUtils.addSegment(outlineSegments, l1);

		// separator lines between neighbouring spaces
		CircularCurveImpl scurve = new CircularCurveImpl(sidewalkSegments);
		// Only the inner boundaries get a separator, so spaceCount - 1 lines are made; a single
		// space gets none.
		for (int i = 1; i < spaceCount; i++) {
			double at = i * cellHeight;
			Position posAt = scurve.getPositionAtOffset(MarkupUtils.toCurveOffset(scurve, at), null);
			Point pt1 = posAt.clone(null);
			Point pt2 = posAt.clone(null);
			// Perpendicular to the local direction. The signed offsetFactor points the line toward
			// the parking side, and its length equals cellWidth.
			double rotAt = posAt.rotation + Math.PI / 2;
			pt2.x = pt1.x + offsetFactor * Math.cos(rotAt);
			pt2.y = pt1.y + offsetFactor * Math.sin(rotAt);
			MarkupUtils.addSegment(spaceLineSegments, MarkupUtils.createLine(pt1, pt2));
		}
		// The road-side edge is stroked together with the separators.
		spaceLineSegments.addAll(sidewalkSegments);
	}

	/**
	 * Returns {@link ParkingLotType}.
	 */
	public ParkingLotType getParkingType() {
		return parkingType;
	}

	/**
	 * Sets {@link ParkingLotType}.
	 */
	public void setParkingType(ParkingLotType parkingType) {
		// No check here; the value is validated in onPrepare.
		invalidate();
		this.parkingType = parkingType;
	}

	/**
	 * Returns number of spaces on this lot.
	 */
	public int nSpaces() {
		return spaceCount;
	}

	/**
	 * Sets number of spaces on this lot.
	 */
	public void setNSpaces(int nSpaces) {
		invalidate();
		this.spaceCount = nSpaces;
	}

	/**
	 * Returns length of space on this lot, in pixels
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getParkingSpaceLength() {
		return spaceLength.toPixels(this);
	}

	/**
	 * Returns length of space on this lot in selected units
	 */
	public double getParkingSpaceLength(LengthUnits units) {
		return spaceLength.getValue(this, units);
	}

	/**
	 * Sets the length of space of this lot
	 */
	public void setParkingSpaceLength(double length) {
		invalidate();
		spaceLength.setInUnits(length);
	}

	/**
	 * Sets the length of space of this lot in selected units
	 */
	public void setParkingSpaceLength(double value, LengthUnits units) {
		invalidate();
		spaceLength.setValue(value, units);
	}

	/**
	 * Returns width of space on this lot, in pixels
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getParkingSpaceWidth() {
		return spaceWidth.toPixels(this);
	}

	/**
	 * Returns width of space on this lot in selected units
	 */
	public double getParkingSpaceWidth(LengthUnits units) {
		return spaceWidth.getValue(this, units);
	}

	/**
	 * Sets the width of space of this lot
	 */
	public void setParkingSpaceWidth(double width) {
		invalidate();
		spaceWidth.setInUnits(width);
	}

	/**
	 * Sets the width of space of this lot in selected units
	 */
	public void setParkingSpaceWidth(double value, LengthUnits units) {
		invalidate();
		spaceWidth.setValue(value, units);
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform base, boolean forSelection) {
		if (!shouldDraw(forSelection)) return;

		final Paint fill = MarkupUtils.getFillPaint(roadStyle);
		final Paint outline = MarkupUtils.getLinePaint(roadStyle);
		// Without a fill paint nothing is drawn, not even the separator lines.
		if (fill == null) return;

		if (outlinePath == null) {
			outlinePath = RulerStyles.toPath(outlineSegments);
		}

		if (spaceLinesPath == null) {
			spaceLinesPath = RulerStyles.toPath(spaceLineSegments, false);
		}

		RulerStyles.setStroke(g, (float) MarkupUtils.getLineWidth(roadStyle), Presentable.LINE_STYLE_SOLID, true);
		RulerStyles.setPaint(g, fill);
		g.fill(outlinePath);

		// The outline is only filled. Separators and the road edge are stroked only when a line
		// paint exists.
		if (outline != null) {
			RulerStyles.setPaint(g, outline);
			g.draw(spaceLinesPath);
		}
	}

	@Override
	MarkupShape createPresentation() {
		final Paint fill = MarkupUtils.getFillPaint(roadStyle);
		final Paint outline = MarkupUtils.getLinePaint(roadStyle);
		float width = (float) MarkupUtils.getLineWidth(roadStyle);

		return new ParkingLotShape(this, 0.0, outlineSegments, spaceLineSegments, width, fill, outline);
	}
}
