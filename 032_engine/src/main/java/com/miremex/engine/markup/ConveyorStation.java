/*
 * A station that occupies a stretch of a conveyor path, ending at the station's offset and
 * reaching its length back toward the path start. The first time geometry attributes are emitted,
 * it builds an outline and caches it. To do so, it offsets the conveyor's segments to both sides,
 * cuts each side between the trailing and leading points, and joins the two cuts into a closed
 * shape. Hit-testing queries return fixed values, so the station never reports a point inside it.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.PresentationAttributes;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station placed on a conveyor path, occupying a given length of it.
 */
public abstract class ConveyorStation<T extends Agent> extends ConveyorPathPart<T> {
    private static final long serialVersionUID = 9029088080410190179L;

    /**
     * Stored in meters: getLength converts from METER and validate converts it to pixels.
     */
    private final double length;

    /**
     * Cached closed outline; null until validate builds it on the first geometry emission, then
     * reused.
     */
    private List<MarkupSegment> segments;

    public ConveyorStation(ConveyorPath<? extends T> path, double offset, double length) {
        // Defaults to 2D and 3D drawing with overlap allowed.
        this(path, ShapeDrawMode.SHAPE_DRAW_2D3D, true, offset, length);
    }

    public ConveyorStation(ConveyorPath<? extends T> path, ShapeDrawMode drawMode, boolean isOverlap, double offset, double length) {
        super(path, drawMode, isOverlap, offset);
        this.length = length;
    }

    @Override
    public void setNetwork(ConveyorNetwork network) {
        // Only stores the network reference.
        this.network = network;
    }

    public double getLength(LengthUnits units) {
        return LengthUnits.METER.convertTo(length, units);
    }

    @Override
    public double getNearestPoint(Point p, Point target) {
        return 0;
    }

    @Override
    public Point randomPointInside(Random random, Point target) {
        return null;
    }

    @Override
    public boolean contains(double x, double y) {
        return false;
    }

    @Override
    protected String getTypeName() {
        return "MarkupConveyorStation";
    }

    @Override
    protected void appendAttributes(List<String> keys, List<String> values) {
        super.appendAttributes(keys, values);
        if (isChanged(PresentationAttributes.GEOMETRY)) {
            // Builds the outline on first use only.
            if (segments == null) validate();
            PresentationAttributes.add(keys, values, "d", MarkupSegmentUtils.toSvgPath(segments));
            // The same 3D path is emitted under both 3d-d and 3d-area.
            PresentationAttributes.add(keys, values, "3d-d", MarkupSegmentUtils.to3dPath(segments));
            PresentationAttributes.add(keys, values, "3d-area", MarkupSegmentUtils.to3dPath(segments));
        }
    }

    private void validate() {
        //conveyor, which station is attached to, is 'conveyor'
        final double lineWidth = conveyor.getLineWidth();
        final double lengthPx = this.scale.toPixels(this.length, LengthUnits.METER);
        final double offset = this.getOffset();

        // The trailing end lies lengthPx behind the leading end. Example: offset 100 px and length
        // 2 m at 10 px per meter give lengthPx 20, so the station spans offsets 80 to 100.
        final double trailingOffset = offset - lengthPx;
        final double leadingOffset = offset;

        // This local list shadows the segments field, which is why the field is written through
        // this below.
        final List<MarkupSegment> segments = new ArrayList<>();
        for (int i = 0; i < conveyor.getSegmentCount(); i++) {
            segments.add(conveyor.getSegment(i));
        }

        //offsets of inner and outer lanes
        final double leftLaneInnerOffset = lineWidth * 0.8;
        // A negative distance puts the outer lane on the other side; with a line width of 10 the
        // two lanes sit 8 px either side of the centre line.
        final double leftLaneOuterOffset = -lineWidth * 0.8;
        //curves for inner and outer lanes
        final List<MarkupSegment> leftLaneInnerOffsetSegments = MarkupSegmentUtils.offsetCurve(segments, leftLaneInnerOffset);
        final List<MarkupSegment> leftLaneOuterOffsetSegments = MarkupSegmentUtils.offsetCurve(segments, leftLaneOuterOffset);

        final CircularCurveImpl conveyorCurve = new CircularCurveImpl(segments);
        //arc lengths on the lane curves of the points at the leading and trailing offsets
        double innerLeadingArcLength = findSegmentIndex(leadingOffset, conveyorCurve, leftLaneInnerOffsetSegments);
        double outerLeadingArcLength = findSegmentIndex(leadingOffset, conveyorCurve, leftLaneOuterOffsetSegments);
        double innerTrailingArcLength = findSegmentIndex(trailingOffset, conveyorCurve, leftLaneInnerOffsetSegments);
        double outerTrailingArcLength = findSegmentIndex(trailingOffset, conveyorCurve, leftLaneOuterOffsetSegments);

        final List<MarkupSegment> innerSubCurve = MarkupSegmentUtils.subCurve(leftLaneInnerOffsetSegments, innerTrailingArcLength, innerLeadingArcLength);
        final List<MarkupSegment> outerSubCurve = MarkupSegmentUtils.subCurve(leftLaneOuterOffsetSegments, outerTrailingArcLength, outerLeadingArcLength);

        //bridge the two ends of the lane sub-curves
        final MarkupSegmentLine trailingBridge = MarkupSegmentUtils.line(outerSubCurve.get(0).getStart(null), innerSubCurve.get(0).getStart(null));
        final MarkupSegmentLine leadingBridge = MarkupSegmentUtils.line(innerSubCurve.get(innerSubCurve.size() - 1).getEnd(null), outerSubCurve.get(outerSubCurve.size() - 1).getEnd(null));
        //closed outline: inner curve, leading bridge, reversed outer curve, trailing bridge
        final List<MarkupSegment> cOuter = MarkupSegmentUtils.reverse(outerSubCurve);
        this.segments = new ArrayList<>();
        this.segments.addAll(innerSubCurve);
        MarkupSegmentUtils.append(this.segments, leadingBridge);
        this.segments.addAll(cOuter);
        MarkupSegmentUtils.append(this.segments, trailingBridge);
    }

    /**
     * Turns a centre-line offset into an arc length on the centre curve, takes the point there,
     * and returns the arc-length offset of the nearest point on the given lane; the parameter
     * receives leading as well as trailing offsets.
     */
    private double findSegmentIndex(double trailingOffset, CircularCurveImpl conveyorCurve, List<MarkupSegment> leftLaneInnerOffsetSegments) {
        final double arcLength = MarkupSegmentUtils.toArcLength(conveyorCurve, trailingOffset);
        final Point point = conveyorCurve.getPointAtOffset(arcLength, null);
        return MarkupSegmentUtils.offsetOfNearestPoint(leftLaneInnerOffsetSegments, point);
    }
}
