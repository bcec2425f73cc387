/*
 * Models a multi-lane road whose lanes, outline and markings are all derived from one list of axis
 * segments. Lane counts, median strip width and axis segments are set through the constructor or
 * the setters, which call requireNotInitialized and so must run before initialization.
 * buildLaneGeometry then offsets the axis once per lane, computes the total width and creates a
 * pair of connection points at each lane's ends, indexed by lane. Later calls read that shared
 * state: draw caches 2D paths in transient fields on first use, createPresentationParts fills
 * three 3D slots after the superclass's, and roadside parts are filtered from the network lazily.
 * Traffic figures come from an optional data source, and the query methods return zero or empty
 * results while none is set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ReadOnlyIterator;
import com.miremex.engine.internal.presentation.RulerStyles;
import com.miremex.engine.internal.shapes3d.Bounds3D;
import com.miremex.engine.internal.shapes3d.ColorShape3D;
import com.miremex.engine.internal.shapes3d.RoadShape3D;
import com.miremex.engine.internal.shapes3d.Shape3D;
import com.miremex.engine.internal.shapes3d.Shape3DList;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Road extends AbstractRoadConnectableElement {

    private static final long serialVersionUID = -1857481195856280351L;

    private int forwardLanesCount;
    private int backwardLanesCount;

    /**
     * Final and mutated in place by the setters; a constructed road starts with a zero-width
     * strip, which the drawing and 3D code treat as "no median" and replace with a centre line.
     */
    private final MarkupLength medianStrip = new MarkupLength(0);
    private Paint medianStripPaint = Color.green;

    private List<MarkupSegment> axisSegments = new ArrayList<MarkupSegment>();

    /**
     * One segment list per lane, filled in buildLaneGeometry; index 0 holds the outermost lane and
     * index count-1 the lane nearest the axis, because the nearest offset is stored at the last
     * index.
     */
    private List<ArrayList<MarkupSegment>> forwardLaneSegments = new ArrayList<ArrayList<MarkupSegment>>();
    private List<ArrayList<MarkupSegment>> backwardLaneSegments = new ArrayList<ArrayList<MarkupSegment>>();

    private List<RoadConnectionPoint> forwardIncomingPoints = new ArrayList<RoadConnectionPoint>();
    private List<RoadConnectionPoint> backwardOutgoingPoints = new ArrayList<RoadConnectionPoint>();

    private List<RoadConnectionPoint> backwardIncomingPoints = new ArrayList<RoadConnectionPoint>();
    private List<RoadConnectionPoint> forwardOutgoingPoints = new ArrayList<RoadConnectionPoint>();

    /**
     * Incoming and outgoing points of the same lane share its index, and forward and backward
     * lanes reuse the same range, so the value alone does not tell the direction.
     */
    private Map<RoadConnectionPoint, Integer> laneIndexByPoint = new HashMap<>();

    @MireMexCustomSerialization
    private transient RoadDataSource dataSource;

    /**
     * Lazily built 2D drawing caches; being transient they are null again after deserialization
     * and draw rebuilds them on next use.
     */
    private transient Path2D directionsDelimitingPath;
    private transient Map<Path2D, Float> lanesDelimitingPaths;
    private transient List<Path2D> lanesDelimitingPathList;

    private transient List<StopLine> stopLines;
    private transient List<ParkingLot> parkingLots;
    private transient List<BusStop> busStops;

    /**
     * Total road width in the network's units, derived in buildLaneGeometry and zero until then.
     */
    private double width;

    /**
     * Runs from onCreated, after the superclass hook, so every setter call made before creation
     * has already taken effect when the counts and the strip width are checked.
     */
    private void validate() {
        if (axisSegments.size() == 0) {
            error("Error while creating road segment: Axis segments count cannot be 0.");
        }
        if (forwardLanesCount < 0) {
            error("Error while creating road segment: Forward lanes count cannot be negative.");
        }
        if (backwardLanesCount < 0) {
            error("Error while creating road segment: Backward lanes count cannot be negative.");
        }
        if (!medianStrip.isNotNegative()) {
            error("Error while creating road segment: Median strip width should not be negative.");
        }
    }

    public Road() {
    }

    public Road(
    		    Agent owner,
                ShapeDrawMode drawMode,
                boolean show3D,
                int forwardLanesCount, int backwardLanesCount, double medianStripWidth, Paint medianStripPaint,
                MarkupSegment... axisSegment) {
        super(owner, drawMode, show3D);
        this.forwardLanesCount = forwardLanesCount;
        this.backwardLanesCount = backwardLanesCount;
        this.medianStrip.setInMeters(medianStripWidth);
        this.medianStripPaint = medianStripPaint;

        // The varargs array is copied element by element into the existing list, keeping the list
        // the setters and getters share.
        Collections.addAll(axisSegments, axisSegment);

        initialize();
    }

    @MireMexInternalLibraryAPI
    public void setDataSource(RoadDataSource dataSource) {
        if (dataSource == null) {
            reportError(ErrorMessages.NULL_ARGUMENT, "dataSource");
        }

        // Passing the same source again is a no-op; only switching to a different source after one
        // is set reports DATA_SOURCE_ALREADY_SET.
        if (dataSource == this.dataSource)
            return;

        if (this.dataSource != null) {
            reportError(ErrorMessages.DATA_SOURCE_ALREADY_SET, dataSource);
        }
        this.dataSource = dataSource;
    }

    public double averageSpeed(boolean forward, double sector, SpeedUnits units) {
        // With no data source bound the road reports zero speed rather than failing, so it can be
        // queried before a simulation attaches one.
        return dataSource == null ? 0.0d : dataSource.averageSpeed(forward, sector, units);
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double averageSpeed(boolean forward, double sector) {
        return averageSpeed(forward, sector, SpeedUnits.MPS);
    }

    public int nCars(boolean forward) {
        return dataSource == null ? 0 : dataSource.nCars(forward);
    }

    public List<Agent> getCars(boolean forward) {
        return dataSource == null ? Collections.<Agent>emptyList() : dataSource.getCars(forward);
    }

    public void setForwardLanesCount(int forwardLanesCount) {
        requireNotInitialized();
        this.forwardLanesCount = forwardLanesCount;
    }

    public void setBackwardLanesCount(int backwardLanesCount) {
        requireNotInitialized();
        this.backwardLanesCount = backwardLanesCount;
    }

    public void setMedianStripWidth(double medianStripWidth) {
        requireNotInitialized();
        this.medianStrip.setInUnits(medianStripWidth);
    }

    public void setMedianStripWidth(double value, LengthUnits units) {
        requireNotInitialized();
        this.medianStrip.setValue(value, units);
    }

    public void addSegment(MarkupSegment segment) {
        requireNotInitialized();
        axisSegments.add(segment);
    }

    public int getSegmentCount() {
        return axisSegments.size();
    }

    public MarkupSegment getSegment(int i) {
        return axisSegments.get(i);
    }

    public Iterator<MarkupSegment> iterator() {
        // Wraps the live iterator so callers can read the axis but not remove segments through it.
        return new ReadOnlyIterator<MarkupSegment>(axisSegments.iterator());
    }

    @Override
    void onCreated() {
        super.onCreated();
        validate();
    }

    @Override
    protected void buildLaneGeometry() {
        super.buildLaneGeometry();

        //  one segment list per lane
        for (int i = 0; i < forwardLanesCount; i++) {
            forwardLaneSegments.add(new ArrayList<MarkupSegment>());
        }
        for (int i = 0; i < backwardLanesCount; i++) {
            backwardLaneSegments.add(new ArrayList<MarkupSegment>());
        }

        double medianStripWidth = MarkupUtils.medianStripWidth(this);
        double laneWidth = network.getLaneWidth();
        // For example, lane width 3.5, two forward lanes, one backward lane and a 1.0 median give
        // 3.5 * 3 + 1.0 = 11.5.
        width = laneWidth * (forwardLanesCount + backwardLanesCount) + medianStripWidth;

        //  offset each lane from the axis according to the driving direction
        double trafficSide = (network.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND ? 1 : -1);

        //  forward lanes
        double firstLane = medianStripWidth / 2 + laneWidth / 2;
        for (int order = 0; order < forwardLanesCount; ++order) {
            // Continuing the example in a right-hand network, order 0 gives 2.25 and order 1 gives
            // 5.75; the first lands at index count-1, the second at index 0.
            double shift = trafficSide * (firstLane + laneWidth * order);

            forwardLaneSegments.get(forwardLanesCount - order - 1).addAll(MarkupUtils.offset(axisSegments, shift));
        }

        //  backward lanes, reversed to run against the axis
        for (int order = 0; order < backwardLanesCount; ++order) {
            double shift = trafficSide * (-(firstLane + laneWidth * order));

            // Backward lanes get the mirrored offset and are reversed so their segments run in
            // their own driving direction, against the axis.
            backwardLaneSegments.get(backwardLanesCount - order - 1).addAll(MarkupUtils.reverse(MarkupUtils.offset(axisSegments, shift)));
        }

        // Must run after all lane lists are filled, since it reads the first and last segment of
        // each lane.
        createConnectionPoints();
    }

    /**
     * Each lane yields an incoming point at its first segment and an outgoing point at its last,
     * pairing the inner end line with a lane-wide line built by widenLine. Forward points go to
     * forwardIncomingPoints and forwardOutgoingPoints, backward ones to their own lists, all in
     * lane-index order.
     */
    private void createConnectionPoints() {
        for (int i = 0; i < forwardLanesCount; i++) {
            MarkupSegment first = forwardLaneSegments.get(i).get(0);
            MarkupSegment last = forwardLaneSegments.get(i).get(forwardLaneSegments.get(i).size() - 1);

            //  incoming
            MarkupSegmentLine incomingInnerLine = MarkupUtils.createEndLine(first, true, 2.0);
            MarkupSegmentLine incomingWhiteLine = widenLine(incomingInnerLine, network.getLaneWidth());
            RoadConnectionPoint incomingPoint = new RoadConnectionPoint(incomingWhiteLine, incomingInnerLine, this, true);
            forwardIncomingPoints.add(incomingPoint);
            laneIndexByPoint.put(incomingPoint, i);

            //  outgoing
            MarkupSegmentLine outgoingInnerLine = MarkupUtils.createEndLine(last, false, 2.0);
            MarkupSegmentLine outgoingWhiteLine = widenLine(outgoingInnerLine, network.getLaneWidth());
            RoadConnectionPoint outgoingPoint = new RoadConnectionPoint(outgoingWhiteLine, outgoingInnerLine, this, false);
            forwardOutgoingPoints.add(outgoingPoint);
            laneIndexByPoint.put(outgoingPoint, i);
        }

        for (int i = 0; i < backwardLanesCount; i++) {
            MarkupSegment first = backwardLaneSegments.get(i).get(0);
            MarkupSegment last = backwardLaneSegments.get(i).get(backwardLaneSegments.get(i).size() - 1);

            //  incoming
            MarkupSegmentLine incomingInnerLine = MarkupUtils.createEndLine(first, true, 2.0);
            MarkupSegmentLine incomingWhiteLine = widenLine(incomingInnerLine, network.getLaneWidth());
            RoadConnectionPoint incomingPoint = new RoadConnectionPoint(incomingWhiteLine, incomingInnerLine, this, true);
            backwardIncomingPoints.add(incomingPoint);
            laneIndexByPoint.put(incomingPoint, i);

            //  outgoing
            MarkupSegmentLine outgoingInnerLine = MarkupUtils.createEndLine(last, false, 2.0);
            MarkupSegmentLine outgoingWhiteLine = widenLine(outgoingInnerLine, network.getLaneWidth());
            RoadConnectionPoint outgoingPoint = new RoadConnectionPoint(outgoingWhiteLine, outgoingInnerLine, this, false);
            backwardOutgoingPoints.add(outgoingPoint);
            laneIndexByPoint.put(outgoingPoint, i);
        }
    }

    /**
     * Builds a line perpendicular to the inner line, centred on its start and one lane width long:
     * the end point is rotated a quarter turn about the start, and points at plus and minus half
     * the width along that direction become the new ends.
     */
    private static MarkupSegmentLine widenLine(MarkupSegmentLine innerLine, double width) {
        Point begin = innerLine.getStart(new Point());
        Point end = innerLine.getEnd(new Point());
        MarkupSegmentLine perpendicular = MarkupUtils.createLine(begin, MarkupUtils.rotate(end, Math.PI / 2, begin));
        return MarkupUtils.createLine(MarkupUtils.pointAt((MarkupSegment) perpendicular, width / 2), MarkupUtils.pointAt((MarkupSegment) perpendicular, -width / 2));
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getWidth() {
        return width;
    }

    public double getWidth(LengthUnits units) {
        // Converts the stored width through the element's unit converter; the no-argument getter
        // returns the raw stored value.
        return unitConverter.toLengthUnits(width, units);
    }

    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getIncomingConnectionPoints(RoadEnd.Type type) {
        // Traffic enters forward lanes at the road's begin and backward lanes at its end, so BEGIN
        // maps to forward points and END to backward ones.
        switch (type) {
            case BEGIN:
                return forwardIncomingPoints;
            case END:
                return backwardIncomingPoints;
            default:
                throw createError(ErrorMessages.UNEXPECTED_VALUE, "type", type);
        }
    }

    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getOutgoingConnectionPoints(RoadEnd.Type type) {
        // The mirror of getIncomingConnectionPoints: backward lanes leave at the begin, forward
        // lanes at the end.
        switch (type) {
            case BEGIN:
                return backwardOutgoingPoints;
            case END:
                return forwardOutgoingPoints;
            default:
                throw createError(ErrorMessages.UNEXPECTED_VALUE, "type", type);
        }
    }

    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getBeginConnectionPoints() {
        // Returns a fresh list: backward outgoing points in lane order, then forward incoming
        // points in reverse; with two forward lanes and one backward that is backward 0 out,
        // forward 1 in, forward 0 in.
        List<RoadConnectionPoint> result = new ArrayList<>();
        result.addAll(backwardOutgoingPoints);
        List<RoadConnectionPoint> tmp = new ArrayList<>();
        tmp.addAll(forwardIncomingPoints);
        Collections.reverse(tmp);
        result.addAll(tmp);
        return result;
    }

    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getEndConnectionPoints() {
        // Same layout as the begin list: forward outgoing points in lane order, then backward
        // incoming points reversed.
        List<RoadConnectionPoint> result = new ArrayList<>();
        result.addAll(forwardOutgoingPoints);
        List<RoadConnectionPoint> tmp = new ArrayList<>();
        tmp.addAll(backwardIncomingPoints);
        Collections.reverse(tmp);
        result.addAll(tmp);
        return result;
    }

    @MireMexInternalLibraryAPI
    public int getLaneIndex(RoadConnectionPoint connectionPoint) {
        Integer result = laneIndexByPoint.get(connectionPoint);
        // Returns -1 for a point this road did not create; callers needing the direction must also
        // ask isConnectionPointOnForwardDirection.
        return (result != null) ? result : -1;
    }

    @MireMexInternalLibraryAPI
    public RoadConnectionPoint getForwardIncomingConnectionPoint(int lineIndex) {
        // An out-of-range index yields null instead of an exception; the other per-lane point
        // getters follow the same rule.
        if (lineIndex >= 0 && lineIndex < forwardIncomingPoints.size()) {
            return forwardIncomingPoints.get(lineIndex);
        }
        return null;
    }

    @MireMexInternalLibraryAPI
    public boolean isConnectionPointOnForwardDirection(RoadConnectionPoint connectionPoint) {
        // Linear scans of both forward lists; any point not found there, including one from
        // another road, counts as not forward.
        return forwardIncomingPoints.contains(connectionPoint) ||
               forwardOutgoingPoints.contains(connectionPoint);
    }

    @MireMexInternalLibraryAPI
    public RoadConnectionPoint getForwardOutgoingConnectionPoint(int lineIndex) {
        if (lineIndex >= 0 && lineIndex < forwardOutgoingPoints.size()) {
            return forwardOutgoingPoints.get(lineIndex);
        }
        return null;
    }

    @MireMexInternalLibraryAPI
    public RoadConnectionPoint getBackwardIncomingConnectionPoint(int lineIndex) {
        if (lineIndex >= 0 && lineIndex < backwardIncomingPoints.size()) {
            return backwardIncomingPoints.get(lineIndex);
        }
        return null;
    }

    public void setMedianStripColor(Color color) {
        setMedianStripColor((Paint) color);
    }

    public void setMedianStripColor(Paint color) {
        medianStripPaint = color;
    }

    public Color getMedianStripColor() {
        // Returns null when the strip uses a texture or another Paint; getMedianStripTexture
        // covers the texture case.
        return (medianStripPaint instanceof Color) ? (Color) medianStripPaint : null;
    }

    public Texture getMedianStripTexture() {
        return (medianStripPaint instanceof Texture) ? (Texture) medianStripPaint : null;
    }

    @MireMexInternalLibraryAPI
    public RoadConnectionPoint getBackwardOutgoingConnectionPoint(int lineIndex) {
        if (lineIndex >= 0 && lineIndex < backwardOutgoingPoints.size()) {
            return backwardOutgoingPoints.get(lineIndex);
        }
        return null;
    }

    public int getForwardLanesCount() {
        return forwardLanesCount;
    }

    public int getBackwardLanesCount() {
        return backwardLanesCount;
    }

    @MireMexInternalLibraryAPI
    public List<MarkupSegment> getForwardLaneMarkupSegments(int laneIndex) {
        // Unlike the point getters, these throw on a bad index, since they index the lane lists
        // directly.
        return forwardLaneSegments.get(laneIndex);
    }

    @MireMexInternalLibraryAPI
    public List<MarkupSegment> getBackwardLaneMarkupSegments(int laneIndex) {
        return backwardLaneSegments.get(laneIndex);
    }

    @MireMexInternalLibraryAPI
    public List<MarkupSegment> getAxisMarkupSegments() {
        // Returns the internal list itself, unlike iterator(), which wraps it read-only.
        return axisSegments;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getMedianStripWidth() {
        return medianStrip.toPixels(this);
    }

    public double getMedianStripWidth(LengthUnits units) {
        return medianStrip.getValue(this, units);
    }

    /**
     * Maps each road-surface path to the stroke width that paints it. When both directions have
     * lanes and either the caller forces it or a non-zero strip has a null paint, each direction
     * gets its own band offset outward by half its width plus half the strip; otherwise one band
     * covers everything, offset toward the side with more lanes.
     */
    private Map<List<MarkupSegment>, Double> lanePathWidths(boolean forcePerDirections) {
        Map<List<MarkupSegment>, Double> result = new HashMap<>();

        double laneWidth = network.getLaneWidth();
        double medianStripWidth = MarkupUtils.medianStripWidth(this);
        Paint mediandPaint = (medianStripWidth != 0.0d) ? medianStripPaint : MarkupUtils.directionsDelimitingLineColor(network);
        // In right-hand networks the forward lanes are the main side, so their band takes the
        // positive offset; otherwise the backward lanes do.
        int forward = network.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND ? 1 : 0;
        int mainLanes = forward != 0 ? forwardLanesCount : backwardLanesCount;
        int oppositeLanes = forward != 0 ? backwardLanesCount : forwardLanesCount;

        boolean perDirections = mainLanes != 0 && oppositeLanes != 0 
        		&& (forcePerDirections || (mediandPaint == null && medianStripWidth != 0));
        if (perDirections) {
            double mainWidth = laneWidth * mainLanes;
            double oppositeWidth = laneWidth * oppositeLanes;

            // Example: two main and one opposite lane of 3.5 with a 1.0 strip give a 7.0 band
            // shifted 4.0 and a 3.5 band shifted -2.25.
            double mainPathShift = (mainWidth + medianStripWidth) / 2;
            double oppositePathShift = -(oppositeWidth + medianStripWidth) / 2;

            result.put(MarkupUtils.offset(axisSegments, mainPathShift), mainWidth);
            result.put(MarkupUtils.offset(axisSegments, oppositePathShift), oppositeWidth);
        } else {
            List<MarkupSegment> path = axisSegments;
            double pathWidth = laneWidth * (mainLanes + oppositeLanes) + medianStripWidth;
            // Example for the single band: two main and one opposite lane of 3.5 with no strip
            // give width 10.5 and offset 3.5 * 1 / 2 = 1.75; equal counts give offset 0 and reuse
            // the axis list itself.
            double offset = laneWidth * (mainLanes - oppositeLanes) / 2.0d;
            if (offset != 0.0d) {
                path = MarkupUtils.offset(axisSegments, offset);
            }
            result.put(path, pathWidth);
        }
        return result;
    }

    @Override
    public void draw(Panel panel, Graphics2D g, AffineTransform base, boolean pseudo) {
    	requireInitialized();

        // requireInitialized comes first so an uninitialized road is reported even when it would
        // not be drawn.
        if (!isDrawable(pseudo))
            return;

        double medianStripWidth = MarkupUtils.medianStripWidth(this);
        Paint medianPaint = (medianStripWidth != 0.0d) ? medianStripPaint : MarkupUtils.directionsDelimitingLineColor(network);

        // A centre boundary is drawn only when both directions have lanes and there is a paint for
        // it: the strip's paint when the strip is non-zero, else the network's directions line
        // colour.
        boolean shouldDrawBoundary = forwardLanesCount != 0 
        		&& backwardLanesCount != 0 && medianPaint != null;
        if (directionsDelimitingPath == null && shouldDrawBoundary) {
            directionsDelimitingPath = RulerStyles.toPath(axisSegments);
        }

        // The surface, dividers and boundary are cached once; later changes to counts or network
        // settings do not reach these transient caches.
        if (lanesDelimitingPaths == null) {
            lanesDelimitingPaths = new HashMap<>();

            Map<List<MarkupSegment>, Double> paths = lanePathWidths(false);
            for (List<MarkupSegment> path : paths.keySet()) {
                double width = paths.get(path);
                Path2D p = RulerStyles.toPath(path);
                lanesDelimitingPaths.put(p, (float) width);
            }
        }

        if (lanesDelimitingPathList == null) {
            lanesDelimitingPathList = new ArrayList<>();

            int forward = network.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND ? 1 : 0;
            int mainLanes = forward != 0 ? forwardLanesCount : backwardLanesCount;
            int oppositeLanes = forward != 0 ? backwardLanesCount : forwardLanesCount;

            // Dividers are placed on the main side with positive offsets and on the opposite side
            // with negative ones, matching lanePathWidths.
            addLaneDividers(lanesDelimitingPathList, mainLanes, true);
            addLaneDividers(lanesDelimitingPathList, oppositeLanes, false);
        }

        if (directionsDelimitingPath == null && shouldDrawBoundary) {
            directionsDelimitingPath = RulerStyles.toPath(axisSegments);
        }

        RulerStyles.applyTransform(g, base);

        // Surface bands are stroked first in the road colour with the band width, so the dividers
        // and centre line drawn afterwards sit on top.
        if (lanesDelimitingPaths != null) {
            for (Path2D path : lanesDelimitingPaths.keySet()) {
                float width = lanesDelimitingPaths.get(path);
                RulerStyles.setStroke(
                		g,
                        width,
                        Presentable.LINE_STYLE_SOLID,
                        false);
                RulerStyles.setPaint(g, MarkupUtils.roadColor(network));

                g.draw(path);
            }
        }

        for (Path2D path : lanesDelimitingPathList) {
            drawDelimitingLine(g, path, 
            		network.getLanesDelimitingLineStyle(), MarkupUtils.lanesDelimitingLineColor(network));
        }

        if (directionsDelimitingPath != null) {
            // A non-zero strip is painted as one wide line along the axis; otherwise a thinner
            // delimiting line in the network's directions style stands in for it.
            if (medianStripWidth != 0) {
                RulerStyles.drawPath(
                		g,
                        directionsDelimitingPath,
                        PathDrawingType.PATH_LINE,
                        (float)medianStripWidth,
                        medianPaint);
            } else {
                drawDelimitingLine(g, directionsDelimitingPath,
                        network.getDirectionsDelimitingLineStyle(), MarkupUtils.directionsDelimitingLineColor(network));
            }
        }
    }

    /**
     * A double style is drawn by stroking three times the line width in the line paint and then
     * overdrawing the middle with a solid stroke of one width in the road colour. With width 0.15
     * that leaves two 0.15 lines with a 0.15 gap. Dashed styles use DOUBLE_DASH or SINGLE_DASH
     * with butt caps, so the gaps stay clean.
     */
    private void drawDelimitingLine(Graphics2D g, Path2D contour, 
    		RoadLineStyle style, Paint paint) {
        boolean double_ = RoadLineStyle.DOUBLE_STYLES.contains(style);
        boolean dash = RoadLineStyle.DASHED_STYLES.contains(style);
        float innerWidth = (float)lineStyleWidth(style);
        float borderWidth = (float)(3 * lineStyleWidth(style));
        if (double_) {
            BasicStroke fillStroke = dash ?
                    new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 4.0f, DOUBLE_DASH, 0) :
                    RulerStyles.createStroke(borderWidth, Presentable.LINE_STYLE_SOLID, true);
            RulerStyles.setPaint(g, paint);
            g.setStroke(fillStroke);
            g.draw(contour);

            RulerStyles.setPaint(g,
            		MarkupUtils.roadColor(network));

            RulerStyles.setStroke(
            		g,
                    innerWidth,
                    Presentable.LINE_STYLE_SOLID,
                    true);
            g.draw(contour);
        } else {
            BasicStroke borderStroke = dash ?
                    new BasicStroke(innerWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 4.0f, SINGLE_DASH, 0) :
                    RulerStyles.createStroke(innerWidth, Presentable.LINE_STYLE_SOLID, true);
            RulerStyles.setPaint(g, paint);
            g.setStroke(borderStroke);
            g.draw(contour);
        }
    }

    /**
     * Dash pattern for double lines: 10 units drawn, 5 skipped.
     */
    public static final float[] DOUBLE_DASH = new float[] {10.0f, 5.0f};

    /**
     * Dash pattern for single lines: 5 units drawn, 10 skipped.
     */
    public static final float[] SINGLE_DASH = new float[] {5.0f, 10.f};

    @Override
    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getConnectionPoints() {
        // Begin points come first, then end points.
        List<RoadConnectionPoint> points = new ArrayList<>(2);
        points.addAll(getBeginConnectionPoints());
        points.addAll(getEndConnectionPoints());
        return points;
    }

    @Override
    @MireMexInternalAPI
    public void update3D(Panel panel, boolean animationMode) {
        // Roads whose draw mode lacks 3D skip the whole 3D update.
        if (!getDrawMode().has3D()) {
            return;
        }
        update3DPresentation(panel, animationMode);
    }

    @Override
    int getExtraPresentableCount() {
        // The three extra slots must match the three parts createPresentationParts writes after
        // the superclass's count.
        return super.getExtraPresentableCount() + 3;
    }

    @Override
    Shape3D[] createPresentationParts() {
        Shape3D[] parts = super.createPresentationParts();
        // The superclass fills the slots below its own count, so this road's parts start exactly
        // there.
        int offset = super.getExtraPresentableCount();

        parts[offset] = createDelimitersPart();
        parts[offset + 1] = createBaseColorPart();
        parts[offset + 2] = createFillColorPart();
        return parts;
    }

    private Shape3D createBaseColorPart() {
        return new ColorShape3D(this, 
        		ColorShape3D.Target.BASE_COLOR, MarkupUtils.roadColor(network));
    }

    private Shape3D createFillColorPart() {
        // With a zero strip the fill colour falls back to the directions delimiting colour,
        // matching the 2D drawing.
        return new ColorShape3D(this, 
        		ColorShape3D.Target.FILL_COLOR,
                (medianStrip.isZero() ? MarkupUtils.directionsDelimitingLineColor(network) : medianStripPaint));
    }

    /**
     * Collects the segment geometry for the 3D road: the surface bands (always split per direction
     * here), lane dividers when the network has a divider colour, and a centre curve. The centre
     * is the axis itself when a median strip exists, or a directions line at offset zero when the
     * colour is set and backward lanes exist.
     */
    private Shape3D createDelimitersPart() {
        double defaultWidth = 0.0d;

        List<MarkupSegment> dividersCurve = new ArrayList<>();
        if (MarkupUtils.lanesDelimitingLineColor(network) != null) {
            int forward = network.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND ? 1 : 0;
            int mainLanes = forward != 0 ? forwardLanesCount : backwardLanesCount;
            int oppositeLanes = forward != 0 ? backwardLanesCount : forwardLanesCount;

            addDelimiterLines(dividersCurve, mainLanes, 1);
            addDelimiterLines(dividersCurve, oppositeLanes, -1);
        }

        double centralWidth = 0.0d;
        Paint centralPaint = null;
        List<MarkupSegment> centralCurve = new ArrayList<>();

        double medianStripWidth = MarkupUtils.medianStripWidth(this);
        if (medianStripWidth != 0.0d) {
            centralWidth = medianStripWidth;
            centralPaint = medianStripPaint;
            centralCurve = axisSegments;
        } else {
            centralWidth = lineStyleWidth(network.getDirectionsDelimitingLineStyle());
            centralPaint = MarkupUtils.directionsDelimitingLineColor(network);

            if (centralPaint != null) {
                if (backwardLanesCount != 0) {
                    addDelimiterLine(centralCurve, network.getDirectionsDelimitingLineStyle(), 0);
                }
            }
        }

        return new RoadShape3D(this, defaultWidth,

                lanePathWidths(true),
                MarkupUtils.roadColor(network),

                centralCurve, centralWidth, centralPaint,

                dividersCurve,
                lineStyleWidth(network.getLanesDelimitingLineStyle()),
                MarkupUtils.lanesDelimitingLineColor(network));
    }

    private double lineStyleWidth(RoadLineStyle style) {
    	return MarkupUtils.lineWidth(network);
    }

    /**
     * Adds lanes-1 divider paths, one per inner lane boundary; zero or one lane adds none. With a
     * 1.0 strip and 3.5 lanes, three lanes give offsets 4.0 and 7.5, negated when forward is
     * false.
     */
    private void addLaneDividers(List<Path2D> curves, int lanes, boolean forward) {
        double laneWidth = network.getLaneWidth();
        double medianStripWidth = MarkupUtils.medianStripWidth(this);
        for (int i = 0; i < lanes - 1; i++) {
            double shift = medianStripWidth / 2 + laneWidth * (i + 1);
            if (!forward) {
                shift *= -1;
            }
            curves.add(RulerStyles.toPath(MarkupUtils.offset(axisSegments, shift)));
        }
    }

    /**
     * Produces lanes-1 boundary orders on one side: direction 1 with three lanes gives orders 1
     * and 2, direction -1 gives -1 and -2.
     */
    private void addDelimiterLines(List<MarkupSegment> dest, int count, int direction) {
        RoadLineStyle style = network.getLanesDelimitingLineStyle();
        for (int i = 0; i < count - 1; i++) {
            addDelimiterLine(dest, style, direction * (i + 1));
        }
    }

    /**
     * The sign of order picks the side and its magnitude the boundary counted from the strip, so
     * order 0 yields the axis itself. Dashed styles are cut into dash and gap pieces using the
     * same interval table as 2D, and double styles add two copies offset by width in opposite
     * directions instead of the single curve.
     */
    private void addDelimiterLine(List<MarkupSegment> dest, RoadLineStyle style, int order) {
        double laneWidth = network.getLaneWidth();
        double medianStripWidth = MarkupUtils.medianStripWidth(this);
        double width = (lineStyleWidth(style) + lineStyleWidth(style)) / 2;
        boolean double_ = RoadLineStyle.DOUBLE_STYLES.contains(style);
        boolean dash = RoadLineStyle.DASHED_STYLES.contains(style);
        float[] intervals = double_ ? DOUBLE_DASH : SINGLE_DASH;
        double dashLength = intervals[0];
        double spaceLength = intervals[1];
        double sign = Math.signum(order);
        double shift = sign * (medianStripWidth / 2 + laneWidth * Math.abs(order));
        List<MarkupSegment> curve = MarkupUtils.offset(axisSegments, shift);
        if (dash) {
            curve = MarkupUtils.dash(curve, dashLength, spaceLength);
        }
        if (double_) {
            List<MarkupSegment> second = MarkupUtils.offsetLines(curve, -width, true);
            List<MarkupSegment> first = MarkupUtils.offsetLines(curve, width, true);

            dest.addAll(second);
            dest.addAll(first);
        } else {
            dest.addAll(curve);
        }
    }

    @Override
    void addPresentations(Shape3DList result) {
        super.addPresentations(result);

        // After a shape change only the delimiters part is rebuilt, and after a colour change only
        // the base colour part.
        if (isChanged(SHAPE_CHANGED)) {
            result.add(createDelimitersPart());
        }
        if (isChanged(COLOR_CHANGED)) {
            result.add(createBaseColorPart());
        }
    }

    @Override
    Bounds3D createPresentationBounds() {
        // Fixed unit-sized bounds rather than bounds derived from the road's geometry.
        return new Bounds3D(this, 0, 0, 0, 1, 1, 1, 0);
    }

    /**
     * Filters the network's parts to those whose road is this very instance, sorts them by offset
     * along the road, and returns an unmodifiable copy; requires initialization because it reads
     * the network.
     */
    private <T extends AbstractRoadSidePart> List<T> sortedRoadParts(Function<RoadNetwork, List<T>> function) {
        requireInitialized();
        return Collections.unmodifiableList(
                function.apply(network).stream().filter(part -> part.getRoad() == this)
                        .sorted(Comparator.comparingDouble(AbstractRoadPart::getOffset))
                        .collect(Collectors.toList()));
    }

    public List<StopLine> getStopLines() {
        // Computed on the first call and kept in the transient field, so later calls return the
        // same list until the road is deserialized again.
        if (stopLines == null) {
            stopLines = sortedRoadParts(RoadNetwork::getStopLines);
        }
        return stopLines;
    }

    public List<ParkingLot> getParkingLots() {
        if (parkingLots == null) {
            parkingLots = sortedRoadParts(RoadNetwork::getParkingLots);
        }
        return parkingLots;
    }

    public List<BusStop> getBusStops() {
        if (busStops == null) {
            busStops = sortedRoadParts(RoadNetwork::getBusStops);
        }
        return busStops;
    }

}
