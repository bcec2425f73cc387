package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.RulerStyles;
import com.miremex.engine.internal.scene.BoundingBox;
import com.miremex.engine.internal.scene.ColorNode;
import com.miremex.engine.internal.scene.MarkupShapeNode;
import com.miremex.engine.internal.scene.SceneContainer;
import com.miremex.engine.internal.scene.SceneNode;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the intersection between roads.
 *
 * @see Road
 */
public class Intersection extends AbstractRoadConnectableElement {
    /**
     * Serialized form; roadEnds, dataSource and the drawing caches are transient and are not part
     * of it.
     */
    private static final long serialVersionUID = -6412114235027299404L;

    /**
     * Don't use.
     */
    public Intersection() {
    }

    /**
     * Filled from the roads' connection points by createConnections or addConnectionPoints. A
     * road's outgoing point becomes an incoming point here.
     */
    private final List<RoadConnectionPoint> incomingConnectionPoints = new ArrayList<>();
    private final List<RoadConnectionPoint> outgoingConnectionPoints = new ArrayList<>();
    /** Includes both incoming and outgoing points. */
    private final List<RoadConnectionPoint> connectionPoints = new ArrayList<>();


    /**
     * Keyed by (incoming, outgoing) pair. Insertion order is kept, so iteration follows the order
     * in which setGuideline was called.
     */
    private final Map<Pair<RoadConnectionPoint, RoadConnectionPoint>, List<MarkupSegment>> guidelines =
            new LinkedHashMap<>();
    /**
     * Drawing iterates this list, not the map, so it holds every list passed to setGuideline.
     */
    private final List<List<MarkupSegment>> guidelineSegmentLists = new ArrayList<>();

    /**
     * Keyed by the very guideline list stored in guidelineSegmentLists, so draw can find the
     * signal of the connector behind a drawn path.
     */
    private final Map<List<MarkupSegment>, RoadLanesConnector> laneConnectorsByGuideline =
            new LinkedHashMap<>();

    /**
     * Not final: createConnections replaces it with an unmodifiable view, after which add calls on
     * it fail.
     */
    private List<RoadLanesConnector> laneConnectors = new ArrayList<>();
    private final List<MarkupSegment> areaSegments = new ArrayList<>();

    @MireMexCustomSerialization
    private transient RoadBasicDataSource dataSource;

    private boolean laneConnectorsVisible = false;

    /**
     * Set to null at the end of createConnections; only valid while the element is still being
     * built.
     */
    protected transient List<RoadEnd> roadEnds = new ArrayList<>();

    /**
     * Creates an intersection to connect two roads.
     * The main property of intersection is the list of connected roads.
     *
     * @param owner the Agent, which contains this element in its presentation.
     * @param drawMode presentation mode in which this element is drawn.
     * @param isVisible if true, markup element will be drawn by default
     * @param laneConnectorsVisible if {@code true}, then lane connectors are drawn above an intersection area.
     * @param roadEnds connected roads.
     * @param laneConnectors connections between lanes of connected roads.
     */
    public Intersection(Agent owner, ShapeDrawMode drawMode, boolean isVisible, boolean laneConnectorsVisible, RoadEnd[] roadEnds, RoadLanesConnector... laneConnectors) {
        // The roads and lane connectors are copied in before initialize() runs.
        super(owner, drawMode, isVisible);
        this.laneConnectorsVisible = laneConnectorsVisible;
        Collections.addAll(this.roadEnds, roadEnds);
        Collections.addAll(this.laneConnectors, laneConnectors);
        initialize();
    }

    /**
     * If {@code true}, then lane connectors are drawn.
     */
    public void showLaneConnectors(boolean laneConnectorsVisible) {
        this.laneConnectorsVisible = laneConnectorsVisible;
    }

    /**
     * Creates an intersection to connect two roads.
     * The main property of intersection is the list of connected roads.
     *
     * @param owner the Agent, which contains this element in its presentation.
     * @param drawMode presentation mode in which this element is drawn.
     * @param isVisible if true, markup element will be drawn by default
     * @param laneConnectorsVisible if {@code true}, then lane connectors are drawn above an intersection area.
     */
    public Intersection(Agent owner, ShapeDrawMode drawMode, boolean isVisible, boolean laneConnectorsVisible, Road road1, RoadEnd.Type roadEnd1,
                            Road road2, RoadEnd.Type roadEnd2, RoadLanesConnector... laneConnectors) {
        this(owner, drawMode, isVisible, laneConnectorsVisible,
                new RoadEnd[]{new RoadEnd(road1, roadEnd1), new RoadEnd(road2, roadEnd2)}, laneConnectors);
    }

    /**
     * Only appends two road ends; any ends added earlier stay.
     */
    public void setRoads(Road road1, RoadEnd.Type roadEnd1, Road road2, RoadEnd.Type roadEnd2) {
        addRoad(road1, roadEnd1);
        addRoad(road2, roadEnd2);
    }

    @MireMexInternalLibraryAPI
    public void setDataSource(RoadBasicDataSource dataSource) {
        // Write-once: a second call with the same source is ignored, and a different source after
        // one is set is an error.
        if (dataSource == null) {
            formatError(ErrorMessages.PARAMETER_IS_NULL, "dataSource");
        }
        if (dataSource == this.dataSource) {
            return;
        }
        if (this.dataSource != null) {
            formatError(ErrorMessages.VALUE_ALREADY_SET, dataSource);
        }
        this.dataSource = dataSource;
    }

    /**
     * Until a data source is set, this reports 0 and getCars reports an empty list.
     */
    public int nCars() {
        return dataSource == null ? 0 : dataSource.nCars();
    }

    public List<Agent> getCars() {
        return dataSource == null ? Collections.<Agent>emptyList() : dataSource.getCars();
    }

    /**
     * Adds all connection points to this markup element for internal usage.
     *
     * @param groupsOfMirroredPoints groups of points whose connected copies are added to this element.
     */
    protected void addConnectionPoints(RoadConnectionPoint[][] groupsOfMirroredPoints) {
        // Each given point is replaced by a connected copy owned by this element and filed by its
        // direction. Unlike createConnections, connectionPoints here follows input order, not
        // incoming-then-outgoing.
        for (RoadConnectionPoint[] roadConnectionPoints : groupsOfMirroredPoints) {
            for (RoadConnectionPoint connectionPointFactory : roadConnectionPoints) {
                RoadConnectionPoint cp = connectionPointFactory.createConnectedPoint(this);
                if (cp.isIncoming()) {
                    incomingConnectionPoints.add(cp);
                } else {
                    outgoingConnectionPoints.add(cp);
                }
                this.connectionPoints.add(cp);
            }
        }
    }

    /**
     * Callback, which is triggered after the connections are checked.
     */
    protected void onConnectionsValidated() {
    }

    /**
     * Callback, which is triggered when all guidelines are specified.
     */
    protected void onGuidelinesReady() {
    }

    /**
     * Also rejects an empty point list, since neither flag gets set.
     */
    protected void checkConnectionPoints() {
        boolean foundIncomingCP = false;
        boolean foundOutgoingCP = false;

        for (RoadConnectionPoint cp : connectionPoints) {
            foundIncomingCP |= cp.isIncoming();
            foundOutgoingCP |= !cp.isIncoming();

            if (foundIncomingCP && foundOutgoingCP) {
                return;
            }
        }
        error("The road element should have at least one incoming and at " +
                "least one outgoing road connection point.");
    }

    /** Creates a default guideline between two connection points. */
    @MireMexInternalLibraryAPI
    public static List<MarkupSegment> generateDefaultGuideline(RoadConnectionPoint from, RoadConnectionPoint to) {
        // One connecting segment between the two direction segments, so it starts and ends where
        // setGuideline expects.
        return Collections.<MarkupSegment>singletonList(
                MarkupUtils.createConnectingSegment(from.getDirectionSegment(), to.getDirectionSegment()));
    }

    @MireMexInternalLibraryAPI
    public void setGuideline(RoadConnectionPoint incomingCP, RoadConnectionPoint outgoingCP, List<MarkupSegment> guideline) {
        // Both points must be copies owned by this element, and each must have the stated
        // direction.
        if (incomingCP.getOwner() != this) {
            error("Incoming connection point should belong to markup element.");
        }
        if (outgoingCP.getOwner() != this) {
            error("Outgoing connection point should belong to markup element.");
        }
        if (!incomingCP.isIncoming()) {
            error("Incoming connection point is not incoming.");
        }
        if (outgoingCP.isIncoming()) {
            error("Outgoing connection point is not outgoing.");
        }

        if (guideline == null || guideline.isEmpty()) {
            throw error("Guideline should contain at least one segment.");
        }

        // Endpoints are compared in the XY plane only, with a 1e-3 tolerance; z differences are
        // ignored.
        Point incomingConnectionPointPosition = incomingCP.getDirectionSegment().getStart(new Point());
        Point incomingGuidelineStart = guideline.get(0).getStart(new Point());
        if (incomingGuidelineStart.distance2D(incomingConnectionPointPosition) > 1e-3) {
            formatError("Guideline should start at incoming connection point: %s, %s",
                    incomingGuidelineStart, incomingConnectionPointPosition);
        }

        Point outgoingConnectionPointPosition = outgoingCP.getDirectionSegment().getStart(new Point());
        Point outgoingGuidelineEnd = guideline.get(guideline.size() - 1).getEnd(new Point());
        if (outgoingGuidelineEnd.distance2D(outgoingConnectionPointPosition) > 1e-3) {
            formatError("Guideline should end at outgoing connection point: %s, %s",
                    outgoingGuidelineEnd, outgoingConnectionPointPosition);
        }

        Pair<RoadConnectionPoint, RoadConnectionPoint> connection = new Pair<>(incomingCP, outgoingCP);
        // A second call for the same pair replaces the map entry, while the list below gets the
        // new guideline appended.
        guidelines.put(connection, guideline);
        guidelineSegmentLists.add(guideline);
    }

    /**
     * Returns the list of incoming connection points.
     */
    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getIncomingConnectionPoints() {
        return incomingConnectionPoints;
    }

    /**
     * Returns the list of outgoing connection points.
     */
    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getOutgoingConnectionPoints() {
        return outgoingConnectionPoints;
    }

    /**
     * Matches by identity with the road-side point this copy was made from; null if none matches.
     */
    @MireMexInternalLibraryAPI
    public RoadConnectionPoint getConnectionPoint(RoadConnectionPoint originalPoint) {
        RoadConnectionPoint res = null;
        for (RoadConnectionPoint point : connectionPoints) {
            if (point.getConnectedPoint() == originalPoint) {
                res = point;
                break;
            }
        }
        return res;
    }

    /**
     * If {@code isIncoming}, then road element finds incoming connection point which is connected to outgoing
     * connection point of the given {@code road} with the given {@code laneIndex}. If {@code isIncoming} is
     * {@code false} all the same happens for outgoing connection point of the element and incoming connection
     * point of the given {@code road}.
     *
     * This method doesn't check if the position is valid. Therefore if result is {@code null}, then caller doesn't know
     * if road/lane don't exist or nothing is connected to them.
     */
    @MireMexInternalLibraryAPI
    public RoadConnectionPoint getConnectionPoint(boolean isIncoming, Road road, int laneIndex) {
        // Road ownership is compared by identity, and the first match in connectionPoints order
        // wins.
        RoadConnectionPoint res = null;
        for (RoadConnectionPoint point : connectionPoints) {
            if (point.isIncoming() == isIncoming &&
                    point.getConnectedPoint().getOwner() == road &&
                    road.getLaneIndex(point.getConnectedPoint()) == laneIndex) {
                res = point;
                break;
            }
        }
        return res;
    }

    /** Convenience method. */
    @MireMexInternalLibraryAPI
    public void setGuideline(RoadConnectionPoint incomingCP, RoadConnectionPoint outgoingCP) {
        setGuideline(incomingCP, outgoingCP, generateDefaultGuideline(incomingCP, outgoingCP));
    }

    @MireMexInternalLibraryAPI
    public Map<Pair<RoadConnectionPoint, RoadConnectionPoint>, List<MarkupSegment>> getGuidelines() {
        return guidelines;
    }

    @Override
    @MireMexInternalLibraryAPI
    public List<RoadConnectionPoint> getConnectionPoints() {
        return this.connectionPoints;
    }

    @Override
    void checkRoadsConnected() {
        super.checkRoadsConnected();

        // Also guards computeOutline, which divides by the number of road ends.
        if (roadEnds.isEmpty()) {
            error("This markup should connect at least one road");
        }
    }


    @Override
    protected void createConnections() {
        super.createConnections();
        Map<Road, List<RoadConnectionPoint>> incomingPointsByRoad = new HashMap<>();
        Map<Road, List<RoadConnectionPoint>> outgoingPointsByRoad = new HashMap<>();

        for (RoadEnd end : roadEnds) {
            Road road = end.getRoad();

            List<RoadConnectionPoint> connectedIncomingPoints = new ArrayList<>();
            // Points leaving the road at this end enter the intersection, hence road outgoing to
            // incoming.
            List<RoadConnectionPoint> incomingPoints = road.getOutgoingConnectionPoints(end.getType());
            for (RoadConnectionPoint point : incomingPoints) {
                RoadConnectionPoint connectedPoint = point.createConnectedPoint(this);
                incomingConnectionPoints.add(connectedPoint);
                connectedIncomingPoints.add(connectedPoint);
            }

            List<RoadConnectionPoint> connectedOutgoingPoints = new ArrayList<>();
            List<RoadConnectionPoint> outgoingPoints = road.getIncomingConnectionPoints(end.getType());
            for (RoadConnectionPoint point : outgoingPoints) {
                RoadConnectionPoint connectedPoint = point.createConnectedPoint(this);
                outgoingConnectionPoints.add(connectedPoint);
                connectedOutgoingPoints.add(connectedPoint);
            }

            // Lane indices in lane connectors refer to positions in these lists, in the order the
            // road returned its points. If a road is listed twice, the later end's lists replace
            // the earlier ones.
            incomingPointsByRoad.put(road, connectedIncomingPoints);
            outgoingPointsByRoad.put(road, connectedOutgoingPoints);
        }

        // Resulting order: all incoming points, then all outgoing points.
        connectionPoints.addAll(incomingConnectionPoints);
        connectionPoints.addAll(outgoingConnectionPoints);


        // Create guidelines from the user provided connectors:
        for (RoadLanesConnector laneConnector : laneConnectors) {
            List<RoadConnectionPoint> incomingPoints;
            List<RoadConnectionPoint> outgoingPoints;

            RoadConnectionPoint ip;
            RoadConnectionPoint op;

            try {
                // road1 is looked up among incoming points and road2 among outgoing points. A road
                // missing from roadEnds gives a null list (NullPointerException), and a bad lane
                // gives IndexOutOfBoundsException; both are reported as the same error.
                incomingPoints = incomingPointsByRoad.get(laneConnector.road1);
                outgoingPoints = outgoingPointsByRoad.get(laneConnector.road2);

                ip = incomingPoints.get(laneConnector.road1Lane);
                op = outgoingPoints.get(laneConnector.road2Lane);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                throw formatError("Roads/lanes not found: %s", laneConnector);
            }

            List<MarkupSegment> guideline = (laneConnector.guideline != null)
                            ? laneConnector.guideline
                            : generateDefaultGuideline(ip, op);

            setGuideline(ip, op, guideline);
            // Only guidelines made from lane connectors get an entry here, so only they can be
            // colored by a signal.
            laneConnectorsByGuideline.put(guideline, laneConnector);
        }

        // Runs after guidelines are set, so an error about point directions is raised after any
        // guideline errors.
        checkConnectionPoints();

        // Subclasses see onGuidelinesReady before onConnectionsValidated.
        onGuidelinesReady();

        onConnectionsValidated();

        // Build the outline of the intersection area from the connected road ends:
        computeOutline(areaSegments, roadEnds);

        // Must stay after computeOutline, which still reads roadEnds. After this line the
        // connector list is read-only and roadEnds is null.
        laneConnectors = Collections.unmodifiableList(laneConnectors);
        roadEnds = null;
    }

    /**
     * Specifies that a given road is a part of this intersection.
     * This method should be called before the element is initialized.
     *
     * @param road road for connection.
     * @param side which {@code road} is a part of this road intersection: starts at this intersection or ends at it.
     */
    public void addRoad(Road road, RoadEnd.Type side) {
        // roadEnds is only read by createConnections, so ends must be added before it runs.
        requireNotInitialized();
        roadEnds.add(new RoadEnd(road, side));
    }

    /**
     * Specifies that a given _lane_ of a road is a part of this road intersection.
     * This method should be called before the element is initialized.
     *
     * Lane from the first road is connected to lane from the second road. A default guideline is generated.
     *
     * @param road1 road, which is connected to the intersection.
     * @param road1Lane index of lane of the {@code road}.
     * @param road2 road, which is connected to the intersection.
     * @param road2Lane index of lane of the {@code road}.
     */
    public void addConnection(Road road1, int road1Lane, Road road2, int road2Lane) {
        requireNotInitialized();
        // road1Lane indexes the lanes that enter the intersection from road1; road2Lane indexes
        // those that leave it into road2.
        laneConnectors.add(new RoadLanesConnector(road1, road1Lane, road2, road2Lane));
    }

    /**
     * Specifies that a given _lane_ of a road is a part of this road intersection.
     * This method should be called before the element is initialized.
     *
     * Lane from the first road is connected to lane from the second road, using a set of user defined guidelines.
     *
     * @param guideline guideline should be consistent with the position of connection points:
     *      * guideline start point should be the same as corresponding incoming connection point position
     *      * guideline end point should be the same as corresponding outgoing connection point position
     */
    public void addConnection(Road road1, int road1Lane, Road road2, int road2Lane, MarkupSegment... guideline) {
        requireNotInitialized();
        // The guideline is checked against the connection points only later, in createConnections
        // via setGuideline.
        laneConnectors.add(new RoadLanesConnector(road1, road1Lane, road2, road2Lane, guideline));
    }

    /**
     * Specifies that a given _lane_ of a road is a part of this road intersection.
     * This method should be called before the element is initialized.
     *
     * Lane from the first road is connected to lane from the second road, using a set of user defined guidelines.
     *
     * @param guideline guideline should be consistent with the position of connection points:
     *      * guideline start point should be the same as corresponding incoming connection point position
     *      * guideline end point should be the same as corresponding outgoing connection point position
     */
    public void addConnection(Road road1, int road1Lane, Road road2, int road2Lane, List<MarkupSegment> guideline) {
        requireNotInitialized();
        laneConnectors.add(new RoadLanesConnector(road1, road1Lane, road2, road2Lane, guideline));
    }

    /**
     * Returns the live mutable list before createConnections and an unmodifiable view after it.
     */
    public List<RoadLanesConnector> getLanesConnectors() {
        return this.laneConnectors;
    }

    @Override
    public void draw(Panel p, java.awt.Graphics2D g, AffineTransform transform, boolean isZ3) {

        if (!shouldDraw(isZ3)) return;
        // Built once from areaSegments; later changes to areaSegments are not reflected.
        if (areaPath == null) {
            areaPath = RulerStyles.createPath(areaSegments);
        }
        RulerStyles.setPaint(g, MarkupUtils.getBasePaint(roadNetwork));
        RulerStyles.setStroke(g, 1, LineStyle.LINE_STYLE_SOLID, false);
        g.fill(areaPath);

        if (laneConnectorsVisible) {
            // Cached on the first visible draw; guidelines set afterwards are not drawn.
            if (guidelinePaths == null) {
                guidelinePaths = new HashMap<>();

                for (List<MarkupSegment> guideline : guidelineSegmentLists) {
                    guidelinePaths.put(guideline, RulerStyles.createPath(guideline));
                }
            }

            double zoom = p.getZoom();
            float width = 1f;
            // Keeps the line near one or two screen pixels. For zoom ≤ 1 the width is 1; for 1 <
            // zoom ≤ 3 it is 1/zoom (zoom 2 gives 0.5); above 3 it is 2/zoom (zoom 4 gives 0.5).
            if (zoom > 1) {
                width = (float) (zoom > 3 ? (1d + 1d) / zoom : 1d / zoom);
            }

            RulerStyles.setStroke(g, width, LineStyle.LINE_STYLE_SOLID, false);
            for (List<MarkupSegment> path : guidelinePaths.keySet()) {
                Color pathColor = Color.white;
                // White unless signal animation is on and the guideline came from a connector that
                // has a signal.
                if (roadNetwork.isSignalStateAnimationVisible()) {
                    RoadLanesConnector rc = laneConnectorsByGuideline.get(path);
                    if (rc != null && rc.getSignal() != null) {
                        pathColor = rc.getSignal().getColor();
                    }
                }

                g.setColor(pathColor);
                g.draw(guidelinePaths.get(path));
                // Draw arrows on each given guideline:
                for (MarkupSegment segment : path) {
                    // Arrow size scales with width, so it stays constant on screen: width 0.5
                    // gives an arrow size of 2.
                    RulerStyles.drawArrow(g, segment, width, 4 * width, true);
                }
            }
        }
    }

    /**
     * Appends to path and returns it. With no ends, 1d/size is infinite and the center becomes
     * NaN.
     */
    private List<MarkupSegment> computeOutline(final List<MarkupSegment> path, final List<RoadEnd> ends) {
        final int size = ends.size();
        final Point center = new Point();
        for (int i = 0; i < size; ++i) {
            Position pos = getEndPosition(ends.get(i));
            center.x += pos.x;
            center.y += pos.y;
        }
        center.x *= 1d / size;
        center.y *= 1d / size;

        // Orders road ends by descending angle around the center
        Comparator<RoadEnd> cmp = new Comparator<RoadEnd>() {
            @Override
            public int compare(RoadEnd o1, RoadEnd o2) {
                Position pos1 = getEndPosition(o1);
                Position pos2 = getEndPosition(o2);
                pos1.sub(center);
                pos2.sub(center);
                // Sorted in descending angle, so consecutive ends are neighbours around the
                // center; the cast yields only -1, 0 or 1.
                double res = Math.signum(angleOf(pos2) - angleOf(pos1));
                return (int) res;
            }

            private double angleOf(Position pos) {
                double res = Math.atan2(pos.y, pos.x);
                // Snapping near-zero angles to 0 keeps a slightly negative atan2 result from being
                // moved to almost 2π, which would put that end at the other end of the order.
                if (MarkupUtils.isNearZero(res)) {
                    res = 0;
                } else if (res < 0) {
                    res += 2 * Math.PI;
                }
                return res;
            }
        };

        List<RoadEnd> sorted = new ArrayList<>(ends);
        Collections.sort(sorted, cmp);

        Point leftInner2 = new Point();
        Point leftInner1 = new Point();
        Point rightInner1 = new Point();
        Point rightInner2 = new Point();
        Point leftOuter2 = new Point();
        Point rightOuter2 = new Point();
        // Receives second points that are not used in the outline
        Point scratchOuter = new Point();

        for (int i = 0; i < size; ++i) {
            RoadEnd end1 = sorted.get(i);
            // Wraps around, so the last end pairs with the first; with a single end, it pairs with
            // itself.
            RoadEnd end2 = sorted.get((i + 1) % size);

            // Each call writes a point on the edge at the road end into its second argument, and
            // that point moved 10 units along the end's direction into its third.
            computeEdgePoints(end1, leftInner1, scratchOuter, false);
            computeEdgePoints(end1, leftInner2, leftOuter2, true);
            computeEdgePoints(end2, rightInner2, rightOuter2, false);
            computeEdgePoints(end2, rightInner1, scratchOuter, true);

            Road road = end1.getRoad();
            // A two-way road with a median of nonzero width and no color or texture gets a notch
            // at lane index 0 on both sides of the median, instead of a straight edge across the
            // road end.
            if (road.getForwardLanesCount() != 0 &&
                    road.getBackwardLanesCount() != 0 &&
                    road.getMedianStripColor() == null &&
                    road.getMedianStripTexture() == null &&
                    MarkupUtils.getMedianStripWidth(road) != 0) {
                Point o1 = new Point();
                Point o2 = new Point();
                Point o3 = new Point();
                Point o4 = new Point();
                computeLanePoints(end1, o1, o2, 0, false);
                computeLanePoints(end1, o3, o4, 0, true);

                MarkupUtils.addSegment(path, MarkupUtils.createStraightSegment(leftInner1, o1));
                MarkupUtils.addPolyline(path, o1, o2, o3, o4);
                MarkupUtils.addSegment(path, MarkupUtils.createStraightSegment(o3, leftInner2));
            } else {
                MarkupUtils.addSegment(path, MarkupUtils.createStraightSegment(leftInner1, leftInner2));
            }

            // Joins end1's left edge to end2's right edge, using the four points computed above.
            MarkupUtils.addPolyline(path, leftInner2, leftOuter2, rightInner2, rightOuter2);
        }

        return path;
    }

    /**
     * Computes corner points for a given lane of given {@code RoadEnd}.
     *
     * @param outerPoint lane point, which is shifted sideways from the road center.
     * @param innerPoint point, which is shifted from {@code outerPoint} along the direction of the road end.
     */
    private void computeLanePoints(RoadEnd end, Point outerPoint, Point innerPoint, int laneIndex, boolean isLeft) {
        // Sideways offset is half the median width plus laneIndex lane widths. A median of 2, lane
        // width 3.5 and laneIndex 2 give 1 + 7 = 8.
        double laneWidth = roadNetwork.getLaneWidth();
        double totalWidth = MarkupUtils.getMedianStripWidth(end.getRoad());
        double innerWidth = totalWidth / 2d;
        Position basePoint = getEndPosition(end);
        offsetPoint(outerPoint, basePoint, innerWidth + laneIndex * laneWidth, isLeft);
        offsetPointAlong(innerPoint, basePoint, outerPoint);
    }

    /**
     * Returns position vector which corresponds to the center of given road end. The
     * rotation points from the road into the intersection.
     */
    private static Position getEndPosition(RoadEnd end) {
        Road road = end.getRoad();
        Position basePoint;
        // A BEGIN end takes the start of the first segment and turns it by π. An END end takes the
        // end of the last segment unchanged.
        if (end.getType() == RoadEnd.Type.BEGIN) {
            basePoint = road.getSegment(0).getStart((Position) null);
            // Reverse the direction so that it points into the intersection.
            basePoint.rotation += Math.PI;
        } else {
            basePoint = road.getSegment(road.getSegmentCount() - 1).getEnd((Position) null);
        }
        return basePoint;
    }

    /**
     * Computes outer and inner points of the lane which is adjacent to this {@code RoadEnd}.
     *
     * @param outerPoint lane point, which is shifted sideways from the road center.
     * @param innerPoint point, which is shifted from {@code outerPoint} along the direction of the road end.
     */
    private void computeEdgePoints(RoadEnd end, Point outerPoint, Point innerPoint, boolean isLeft) {
        Road road = end.getRoad();
        int forwardLanesCount = road.getForwardLanesCount();
        int backwardLanesCount = road.getBackwardLanesCount();
        boolean isLeftHand = road.getRoadNetwork().getDrivingDirection() == RoadDrivingDirection.ROAD_LEFT_HAND;
        boolean isForwardEdge = end.getType() == RoadEnd.Type.BEGIN;
        // Lanes count on the given side is used as lane index to get the edge point.
        if (!(isForwardEdge ^ isLeftHand)) {
            int tmp = forwardLanesCount;
            forwardLanesCount = backwardLanesCount;
            backwardLanesCount = tmp;
        }

        int laneIndex;
        // Using the lane count as the index puts the point on the far edge of the outermost lane
        // on that side.
        if (isLeft) {
            laneIndex = backwardLanesCount;
        } else {
            laneIndex = forwardLanesCount;
        }

        computeLanePoints(end, outerPoint, innerPoint, laneIndex, isLeft);
    }

    private static Point offsetPoint(Point output, Position base, double offset, boolean isLeft) {
        // Left is +π/2 from the rotation and right is -π/2; z is copied from base.
        double angle = base.rotation + ((isLeft ? 1 : -1) * Math.PI / 2);
        double dx = Math.cos(angle);
        double dy = Math.sin(angle);
        output.x = base.x + offset * dx;
        output.y = base.y + offset * dy;
        output.z = base.z;
        return output;
    }

    // Z coordinate is taken from the point being shifted
    private static Point offsetPointAlong(Point output, Position base, Point withDirectionOf) {
        double angle = base.rotation;
        double dx = Math.cos(angle);
        double dy = Math.sin(angle);
        // Fixed distance of 10 in world units: with rotation 0, the point (5, 3) becomes (15, 3).
        double offset = 10;
        output.x = withDirectionOf.x + offset * dx;
        output.y = withDirectionOf.y + offset * dy;
        output.z = withDirectionOf.z;
        return output;
    }

    @MireMexInternalAPI
    @Override
    public void update3D(Panel container, boolean isForeground) {
        // Nothing is built when the draw mode has no 3D part.
        if (!getDrawMode().has3D()) {
            return;
        }
        updateShapes3D(container, isForeground);
    }

    @Override
    int getExtraSlotCount() {
        // Two extra slots, which getDrawables fills right after the parent's slots; these two must
        // stay in step.
        return super.getExtraSlotCount() + 2;
    }

    @Override
    SceneNode[] getDrawables() {
        SceneNode[] res = super.getDrawables();
        int base = super.getExtraSlotCount();
        res[base] = createBaseColor();
        res[base + 1] = createShapeMaterial();
        return res;
    }

    /**
     * Uses the same base paint as the 2D fill in draw.
     */
    SceneNode createBaseColor() {
        Paint pt = MarkupUtils.getBasePaint(roadNetwork);
        return new ColorNode(this, ColorNode.Kind.BASE_COLOR, pt);
    }

    /**
     * Drawn at z 0 from areaSegments, so it is only meaningful after createConnections has filled
     * them.
     */
    private SceneNode createShapeMaterial() {
        double z = 0;
        Paint pt = MarkupUtils.getBasePaint(roadNetwork);
        Paint ptRef = MarkupUtils.getSecondaryPaint(roadNetwork);
        return new MarkupShapeNode(
                this,
                z,
                areaSegments,
                Collections.emptyList(),
                1f,
                pt,
                ptRef
        );
    }

    /**
     * Transient caches; they are null after deserialization and are rebuilt on the next draw.
     */
    private transient Path2D areaPath;
    private transient Map<List<MarkupSegment>, Path2D> guidelinePaths;

    @Override
    BoundingBox createBoundingBox() {
        // Fixed unit box; it does not follow the computed outline.
        return new BoundingBox(this, 0, 0, 0, 1, 1, 1, 0);
    }

    @Override
    void addObjects(SceneContainer container) {
        super.addObjects(container);

        // The area shape is added only when drawFlags passes isFlagSet.
        if (isFlagSet(drawFlags)) {
            container.add(createShapeMaterial());
        }
    }
}
