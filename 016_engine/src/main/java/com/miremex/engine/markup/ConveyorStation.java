package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station is a part of a conveyor path of a certain length that ends at the station's offset along the path.
 *
 * @param <T> the target agent type
 */
public abstract class ConveyorStation<T extends Agent> extends ConveyorPathPart<T> {
    private static final long serialVersionUID = 9029088080410190179L;

    /**
     * Length is kept in meters, while offsets along the path are in pixels.
     */
    private double length;
    private List<MarkupSegment> outlineSegments;

    /**
     * Creates a station and adds it to the path. Initializes this station with zero length.
     *
     * @param path the path to create a station on.
     */
    public ConveyorStation(ConveyorPath<? extends T> path) {
        super(path);
    }

    /**
     * Creates a station with specified length, and adds it to the path
     *
     * @param path the path to create a station on.
     * @param offset the offset along the path, in pixels
     * @param length the length in meters
     */
    public ConveyorStation(ConveyorPath<? extends T> path, double offset, double length) {
        this(path, ShapeDrawMode.SHAPE_DRAW_2D3D, true, offset, length);
    }

    /**
     * Creates a station with specified location and length.
     *
     * @param path the path to create a station on.
     * @param drawMode the drawMode flag
     * @param enabled {@code true} if the station is enabled, and {@code false} otherwise.
     * @param offset the offset along the path, in pixels
     * @param length the length in meters
     */
    public ConveyorStation(ConveyorPath<? extends T> path, ShapeDrawMode drawMode, boolean enabled, double offset, double length) {
        super(path, drawMode, enabled, offset);
        this.length = length;
    }

    /**
     * Sets network this element belongs to.
     *
     * @param network to which network this station belongs to
     */
    @Override
    public void setNetwork(ConveyorNetwork network) {
        // Only assigns the field.
        this.network = network;
    }


    /**
     * Returns the length of station
     *
     * @param lengthUnits the lengthUnits to express the result in.
     * @return the length of the station
     */
    public double getLength(LengthUnits lengthUnits) {
        // The stored meters are converted to the requested units.
        return LengthUnits.METER.convertTo(length, lengthUnits);
    }

    /**
     * Sets the length in specified units.
     *
     * @param lengthMeters the length, in the specified units
     * @param lengthUnits the units of length param.
     */
    public void setLength(double lengthMeters, LengthUnits lengthUnits) {
        requireNotInitialized();
        // The value is in lengthUnits, whatever the parameter name, and is stored in meters after
        // the modifiability check.
        this.length = lengthUnits.convertTo(lengthMeters, LengthUnits.METER);
    }

    @Override
    public double getNearestPoint(Point sourcePoint, Point destPoint) {
        // The station is not hit-testable: distance is 0, there is no random point, and contains
        // is always false.
        return 0;
    }

    @Override
    public Point randomPointInside(Random randomGenerator, Point destPoint) {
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
    protected void addDrawProperties(List<String> propertyNames, List<String> propertyValues) {
        super.addDrawProperties(propertyNames, propertyValues);

        if (isChanged(PresentationProperties.SHAPE)) {
            // The outline is built on first need and reused for later SHAPE changes.
            if (outlineSegments == null) buildOutline();
            PresentationProperties.add(propertyNames, propertyValues, "d", SegmentUtils.toPathString(outlineSegments));
            PresentationProperties.add(propertyNames, propertyValues, "3d-d", SegmentUtils.to3dPathString(outlineSegments));
            PresentationProperties.add(propertyNames, propertyValues, "3d-area", SegmentUtils.to3dPathString(outlineSegments));
            // Height is taken from the conveyor's base rather than the station's own.
            PresentationProperties.add(propertyNames, propertyValues, "3d-z", conveyor.getBaseZ());
        }
    }

    private void buildOutline() {
        double lineWidth = conveyor.getLineWidth();
        // The station ends at its offset and extends backward by its length. If the scale gives 10
        // pixels per meter, a 2 m station at offset 100 covers offsets 80 to 100.
        double offsetStart = scale.toPixels(length, LengthUnits.METER);
        offsetStart = getOffset() - offsetStart;
        List<MarkupSegment> segmentList = new ArrayList<>();
        for (int i = 0; i < conveyor.getSegmentCount(); i++) {
            segmentList.add(conveyor.getSegment(i));
        }
        double offsetEnd = getOffset();
        // The two edges lie 0.8 line widths to either side of the centerline, so the outline is
        // 1.6 line widths across, wider than the conveyor.
        List<MarkupSegment> outlineSegments1 = SegmentUtils.offsetSegments(segmentList, lineWidth * 0.8);
        List<MarkupSegment> outlineSegments2 = SegmentUtils.offsetSegments(segmentList, -lineWidth * 0.8);
        CircularCurveImpl curve = new CircularCurveImpl(segmentList);

        double outlineStart1 = pointAlongCurve(offsetStart, curve, outlineSegments1);
        double outlineEnd1 = pointAlongCurve(offsetEnd, curve, outlineSegments1);

        outlineSegments1 = SegmentUtils.subSegments(outlineSegments1, outlineStart1, outlineEnd1);

        double outlineStart2 = pointAlongCurve(offsetStart, curve, outlineSegments2);
        double outlineEnd2 = pointAlongCurve(offsetEnd, curve, outlineSegments2);

        outlineSegments2 = SegmentUtils.subSegments(outlineSegments2, outlineStart2, outlineEnd2);

        // Joins the two edges at start and end. Together with the reversed second edge they form
        // one closed loop, so both edge lists must be non-empty.
        MarkupSegmentLine segmentToCloseTop = SegmentUtils.createLine(outlineSegments2.get(0).getStart(null), outlineSegments1.get(0).getStart(null));
        MarkupSegmentLine segmentToCloseBottom = SegmentUtils.createLine(outlineSegments1.get(outlineSegments1.size() - 1).getEnd(null), outlineSegments2.get(outlineSegments2.size() - 1).getEnd(null));
        List<MarkupSegment> otherBottomOutlineSegments = SegmentUtils.reverse(outlineSegments2);

        this.outlineSegments = new ArrayList<>();
        outlineSegments.addAll(outlineSegments1);
        SegmentUtils.addSegment(outlineSegments, segmentToCloseBottom);
        outlineSegments.addAll(otherBottomOutlineSegments);
        SegmentUtils.addSegment(outlineSegments, segmentToCloseTop);
    }

    private double pointAlongCurve(double offsetPoint, CircularCurveImpl circularCurve, List<MarkupSegment> outlineSegments) {
        // Maps a centerline offset to its point and then to that point's offset on the outline,
        // since the two lengths differ on bends. The cast selects the Iterable overload.
        double lengthOfPath = SegmentUtils.toCurveOffset(circularCurve, offsetPoint);
        offsetPoint = SegmentUtils.offsetOfPoint((Iterable<MarkupSegment>) outlineSegments, circularCurve.getPointAtOffset(lengthOfPath, null));
        return offsetPoint;
    }
}
