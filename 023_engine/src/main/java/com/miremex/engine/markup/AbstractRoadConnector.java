/*
 * Base for markup elements that join several roads and link their lanes. Callers register road
 * ends and lane connections with addRoad and addConnection. prepare then wraps each road's
 * connection points in points owned by this element, resolves every lane connection to a pair of
 * them, stores a guideline for each pair, checks that both directions exist, and drops the builder
 * lists. The incoming, outgoing and combined point lists and the guideline map are shared by the
 * lookup methods and by the debug drawing, which rebuilds one polyline per guideline on every
 * draw. A data source, set once, supplies the cars on the element.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapePolyLine;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@MireMexInternalAPI
public abstract class AbstractRoadConnector extends AbstractRoadConnectableElement{

  private static final long serialVersionUID = -6412114235027299404L;

  /**
   * prepare fills incomingPoints from the roads' outgoing points and outgoingPoints from the
   * roads' incoming points; allConnectionPoints holds both.
   */
  protected final List<RoadConnectionPoint> incomingPoints = new ArrayList<>();
  protected final List<RoadConnectionPoint> outgoingPoints = new ArrayList<>();
  protected final List<RoadConnectionPoint> allConnectionPoints = new ArrayList<>();

  /**
   * Keeps one guideline per (incoming, outgoing) pair in insertion order. Setting an existing pair
   * again replaces its map entry, while guidelineSegmentLists gets every list appended, and the
   * debug drawing walks that list.
   */
  protected final Map<Pair<RoadConnectionPoint, RoadConnectionPoint>, List<MarkupSegment>>
      guidelines = new LinkedHashMap<>();
  protected final List<List<MarkupSegment>> guidelineSegmentLists = new ArrayList<>();

  /**
   * Set once through setDataSource; while it is null the element reports no cars.
   */
  @MireMexCustomSerialization
  private transient RoadBasicDataSource dataSource;

  protected static final int guidelineWidth = 10;

  /**
   * checkOwner and prepare read these builder inputs, and prepare sets both to null after use, so
   * roads and connections must be added before prepare runs.
   */
  protected transient List<RoadEnd> roadEnds = new ArrayList<>();
  protected transient List<RoadLanesConnector> laneConnectors = new ArrayList<>();

  @Deprecated
  public List<ShapePolyLine> guidelineShapePolylines = new ArrayList<>();

  /**
   * Creates an empty AbstractRoadConnector.
   */
  public AbstractRoadConnector() {
  }

  /**
   * Copies the given road ends and lane connectors into the builder lists; checkOwner later
   * requires at least two road ends in total.
   */
  public AbstractRoadConnector(Agent owner, ShapeDrawMode drawMode, boolean branch,
                               RoadEnd[] ends, RoadLanesConnector... connectors) {
    super(owner, drawMode, branch);
    Collections.addAll(roadEnds, ends);
    Collections.addAll(laneConnectors, connectors);
  }

  @MireMexInternalAPI
  public void setDataSource(RoadBasicDataSource dataSource) {
    if (dataSource == null) {
      throw formatError(UiMessages.argumentIsNull, "dataSource");
    }
    if (dataSource == this.dataSource) {
      return;
    }
    if (this.dataSource != null) {
      throw formatError(UiMessages.dataSourceAlreadySet, dataSource);
    }

    this.dataSource = dataSource;
  }

  /**
   * Returns 0 until a data source is set, so it does not fail.
   */
  public int nCars() {
    return dataSource == null ? 0 : dataSource.nCars();
  }

  public List<Agent> getCars() {
    return dataSource == null ? Collections.emptyList() : dataSource.getCars();
  }

  /**
   * Wraps each given point in a point owned by this element and files the new point by its own
   * direction, so one side may mix both directions; every new point also goes into
   * allConnectionPoints.
   */
  protected void addConnectionPoints(RoadConnectionPoint[][] points) {
    for (RoadConnectionPoint[] side : points) {
      for (RoadConnectionPoint point : side) {
        RoadConnectionPoint connectedPoint = point.createConnectedPoint(this);
        if (connectedPoint.isIncoming()) {
          incomingPoints.add(connectedPoint);
        } else {
          outgoingPoints.add(connectedPoint);
        }
        allConnectionPoints.add(connectedPoint);
      }
    }
  }

  protected void afterConnectionsBuilt() {
  }

  protected void resetFlags() {
  }

  /**
   * Stops scanning once both directions have been seen, so an empty list or a one-direction list
   * reaches the error. Example: with two incoming points followed by one outgoing point, the
   * method returns on the third point.
   */
  protected void validateConnectionPoints() {
    boolean hasOutgoing = false;
    boolean hasIncoming = false;
    for (RoadConnectionPoint connectionPoint : allConnectionPoints) {
      if (connectionPoint.isIncoming()) {
        hasIncoming = true;
      } else {
        hasOutgoing = true;
      }
      if (hasOutgoing && hasIncoming) return;
    }
    error("The road element should have at least one incoming and at least one outgoing" +
        " road connection point.");
  }

  /**
   * Builds a single arc from the incoming point's direction segment to the outgoing one's;
   * setGuideline uses it when a connection gives no explicit guideline.
   */
  public static List<MarkupSegment> generateDefaultGuideline(
      RoadConnectionPoint incoming, RoadConnectionPoint outgoing) {
    return Collections.singletonList(MarkupGeometry.arcBetween(
        incoming.getDirectionSegment(), outgoing.getDirectionSegment()));
  }

  /**
   * Checks that both points belong to this element and face the right way, that the guideline is
   * not empty, and that its first start and its last end lie within 1e-6 of the starts of the two
   * points' direction segments.
   */
  public void setGuideline(RoadConnectionPoint incoming, RoadConnectionPoint outgoing,
                           List<MarkupSegment> guideline) {

    if (incoming.getOwner() != this) error("Incoming connection point should belong to " +
        "markup element.");
    if (outgoing.getOwner() != this) error("Outgoing connection point should belong to " +
        "markup element.");
    if (!incoming.isIncoming()) error("Incoming connection point is not incoming.");
    if (outgoing.isIncoming()) error("Outgoing connection point is not outgoing.");
    if (guideline == null || guideline.isEmpty()) {
      throw error("Guideline should contain at least one segment.");
    }
    Point p1 = incoming.getDirectionSegment().getStart(new Point());
    Point p2 = guideline.get(0).getStart(new Point());
    if (!p2.equals(p1, 1e-6)) {
      formatError("Guideline should start at incoming connection point: %s, %s", p2, p1);
    }
    p1 = outgoing.getDirectionSegment().getStart(new Point());
    p2 = guideline.get(guideline.size() - 1).getEnd(new Point());
    if (!p2.equals(p1, 1e-6)) {
      formatError("Guideline should end at outgoing connection point: %s, %s", p2, p1);
    }

    // The pair is the map key, and the same segment list also goes into the flat list used for
    // debug drawing.
    Pair<RoadConnectionPoint, RoadConnectionPoint> points = new Pair<>(incoming, outgoing);
    guidelines.put(points, guideline);
    guidelineSegmentLists.add(guideline);
  }

  public List<RoadConnectionPoint> getIncomingConnectionPoints() {
    return incomingPoints;
  }

  public List<RoadConnectionPoint> getOutgoingConnectionPoints() {
    return outgoingPoints;
  }

  /**
   * Finds this element's point that wraps the given road point, compared by identity; returns null
   * when no point wraps it.
   */
  public RoadConnectionPoint getConnectionPoint(RoadConnectionPoint connectedPoint) {
    RoadConnectionPoint found = null;
    for (RoadConnectionPoint connectionPoint : allConnectionPoints) {
      if (connectionPoint.getConnectedPoint() == connectedPoint) {
        found = connectionPoint;
        break;
      }
    }
    return found;
  }

  /**
   * The first point that matches the direction, the owning road of its wrapped point and that
   * road's lane index wins; returns null when nothing matches. Example: INCOMING, road R and lane
   * 1 picks the incoming point that wraps lane 1 of R.
   */
  public RoadConnectionPoint getConnectionPoint(
      RoadConstants.ConnectionPointDirection direction, Road road, int laneIndex) {
    RoadConnectionPoint found = null;
    for (RoadConnectionPoint connectionPoint : allConnectionPoints) {
      if (connectionPoint.isIncoming() == (direction == RoadConstants.ConnectionPointDirection.INCOMING) &&
          connectionPoint.getConnectedPoint().getOwner() == road &&
          road.getLaneIndex(connectionPoint.getConnectedPoint()) == laneIndex) {
        found = connectionPoint;
        break;
      }
    }
    return found;
  }

  public void setGuideline(RoadConnectionPoint incoming, RoadConnectionPoint outgoing) {
    setGuideline(incoming, outgoing, generateDefaultGuideline(incoming, outgoing));
  }

  public  Map<Pair<RoadConnectionPoint, RoadConnectionPoint>,
      List<MarkupSegment>> getGuidelines() {
    return guidelines;
  }

  @Override
  public List<RoadConnectionPoint> getConnectionPoints() {
    return allConnectionPoints;
  }

  /**
   * On top of the inherited checks, a connector fails with fewer than two road ends.
   */
  @Override
  void checkOwner() {
    super.checkOwner();
    if (roadEnds.size() < 2) error("This markup should connect at least two roads");
  }

  /**
   * Each road's outgoing points become this element's incoming points and its incoming points
   * become outgoing points, grouped per road so that lane indexes can be resolved.
   */
  @Override
  protected void prepare() {
    super.prepare();

    Map<Road, List<RoadConnectionPoint>> incomingPointsByRoad = new HashMap<>();
    Map<Road, List<RoadConnectionPoint>> outgoingPointsByRoad = new HashMap<>();

    for (RoadEnd end : roadEnds) {
      Road rd = end.getRoad();

      List<RoadConnectionPoint> incoming = new ArrayList<>();
      for (RoadConnectionPoint point : rd.getOutgoingConnectionPoints(end.getType())) {
        RoadConnectionPoint connectedPoint = point.createConnectedPoint(this);
        incomingPoints.add(connectedPoint);
        incoming.add(connectedPoint);
      }

      List<RoadConnectionPoint> outgoing = new ArrayList<>();
      for (RoadConnectionPoint point : rd.getIncomingConnectionPoints(end.getType())) {
        RoadConnectionPoint connectedPoint = point.createConnectedPoint(this);
        outgoingPoints.add(connectedPoint);
        outgoing.add(connectedPoint);
      }

      incomingPointsByRoad.put(rd, incoming);
      outgoingPointsByRoad.put(rd, outgoing);
    }
    // The combined list holds incoming points first, then outgoing points.
    allConnectionPoints.addAll(incomingPoints);
    allConnectionPoints.addAll(outgoingPoints);

    for (RoadLanesConnector connector : laneConnectors) {
      RoadConnectionPoint startPoint;
      RoadConnectionPoint endPoint;
      // A road that was never added gives a null list, and a lane index past the road's points
      // gives an index error; both are reported as missing roads or lanes. Example: lane 3 on a
      // road with two outgoing points fails here.
      try {
        startPoint = incomingPointsByRoad.get(connector.startRoad).get(connector.startRoadLane);
        endPoint = outgoingPointsByRoad.get(connector.endRoad).get(connector.endRoadLane);
      } catch (NullPointerException | IndexOutOfBoundsException exc) {
        throw formatError("Roads/lanes not found: %s", connector);
      }

      if (connector.guideLine != null) setGuideline(startPoint, endPoint, connector.guideLine);
      else setGuideline(startPoint, endPoint);
    }

    // Validation runs once all points and guidelines exist, followed by the two subclass hooks in
    // this order.
    validateConnectionPoints();
    resetFlags();
    afterConnectionsBuilt();

    // The builder lists are not needed once points and guidelines are built.
    laneConnectors = null;
    roadEnds = null;
  }

  /**
   * Road ends and connections can only be added while the element is not frozen.
   */
  public void addRoad(Road road, RoadEnd.Type type) {
    checkNotFrozen();
    roadEnds.add(new RoadEnd(road, type));
  }

  public void addConnection(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane) {
    checkNotFrozen();
    laneConnectors.add(
        new RoadLanesConnector(startRoad, startRoadLane, endRoad, endRoadLane));
  }

  /**
   * A guideline given here replaces the default arc when prepare builds this connection, and it
   * must start and end on the two lane points.
   */
  public void addConnection(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane,
                            MarkupSegment ... guideLine) {
    checkNotFrozen();
    laneConnectors.add(new RoadLanesConnector(
        startRoad, startRoadLane, endRoad, endRoadLane, guideLine));
  }

  public void addConnection(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane,
                            List<MarkupSegment> guideLine) {
    checkNotFrozen();
    laneConnectors.add(new RoadLanesConnector(
        startRoad, startRoadLane, endRoad, endRoadLane, guideLine));
  }

  @Override
  public void draw(Panel panel, Graphics2D g, AffineTransform scaled, boolean forgetColor) {
    drawMarkup(panel, g, scaled, forgetColor);
  }

  /**
   * Discards the previous polylines and builds one per stored guideline, guidelineWidth wide, in
   * the network's road background colour.
   */
  @Deprecated
  public void createTemporaryVisualization() {
    guidelineShapePolylines.clear();
    for (List<MarkupSegment> guideLine : guidelineSegmentLists) {
      ShapePolyLine poly = MarkupGeometry.toPolyLine(
          guideLine, guidelineWidth, roadNetwork.getRoadBackgroundColor(), null);
      guidelineShapePolylines.add(poly);
    }
  }

  /**
   * Polylines are rebuilt on every draw, but connection points and guidelines are drawn only when
   * debug info is visible; otherwise nothing is drawn.
   */
  @Deprecated
  private void drawMarkup(Panel panel, Graphics2D g, AffineTransform scaled,
                          boolean forgetColor) {
    createTemporaryVisualization();
    if (debugInfoVisible) {

      for (RoadConnectionPoint connectionPoint : allConnectionPoints) {
        connectionPoint.draw(panel, g, scaled, true);
      }
      for (ShapePolyLine line : guidelineShapePolylines) {
        line.draw(panel, g, scaled, true);
      }
    }
  }
}
