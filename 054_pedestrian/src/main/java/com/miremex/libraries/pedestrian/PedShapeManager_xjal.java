/*
 * Converts pedestrian markup drawn on a ground into model geometry in meters and caches the
 * results per markup object. Markup kinds include target lines, area nodes, pathways,
 * flow-statistics lines, service points and lines, attractors and queue paths. Lengths are divided
 * by the ground's pixels per meter, taken from the ground's space scale or from settings.
 * Attractors are instead scaled by the ground's animation scale. Most kinds share one pattern: get
 * reads a map and on a miss calls add, which calls create and stores the result, while remove
 * drops the entry. Pathway maps exist only after doCreate or setupPlainVariables_xjal runs, and
 * most create methods need the settings parameter set first.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.markup.Pathway;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeType;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent subclass whose only parameter is settings; the rest of its state is the per-markup caches
 * below.
 */
public class PedShapeManager_xjal extends Agent {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 156123195127117941L;
    @MireMexInternalCodegenAPI
    private static String[] parameterNameCache;

    /**
     * Animation length to meters; for example 50 pixels on a ground with 10 pixels per meter gives
     * 5.0.
     */
    protected double toModel(Ground ground, double length) {
        return length / pixelsPerMeter(ground);
    }

    /**
     * Inverse of toModel: 5.0 meters at 10 pixels per meter gives 50 pixels.
     */
    protected double toAnimation(Ground ground, double length) {
        return length * pixelsPerMeter(ground);
    }

    /**
     * Obstacle lines are built fresh on every call and never stored in any map here.
     */
    protected PedLine createLine(Ground ground, Obstacle obstacle) {
        PedLine line = new PedLine(obstacle.getX1(), obstacle.getY1(),
                obstacle.getX2(), obstacle.getY2());
        PedShapeFactory.scale(line, 1.0 / pixelsPerMeter(ground));
        return line;
    }

    /**
     * Creates polyline from given target line
     */
    protected PolyLine createPolyline(TargetLine targetLine) {
        // The scale divisor comes from settings, so settings must be non-null before this runs.
        PolyLine polylineModel = PedShapeFactory.toPolyline(targetLine);
        PedShapeFactory.scale(polylineModel, 1.0 / settings.pixelsPerMeter(targetLine.getGround()));
        return polylineModel;
    }

    /**
     * Pathway maps, forward and reversed, are null until initPathwayMaps assigns them, so any
     * pathway method called earlier fails with NullPointerException.
     */
    private Map<Pathway, List<PedPathwayLocation>> pathwayLocations;
    private Map<Pathway, List<PedLine>> pathwayLines;
    private Map<Pathway, List<PedPathwayLocation>> reversedPathwayLocations;
    private Map<Pathway, List<PedLine>> reversedPathwayLines;

    private HashMap<Shape, PedLine> shapeLines;
    private HashMap<Shape, PathFeature> shapeLocations;
    private HashMap<Shape, PolyLine> shapePolylines;
    private HashMap<Shape, PedPoint2D> shapePoints;
    private HashMap<Obstacle, PedLine> obstacleLines;
    /**
     * Shared by target lines, flow statistics and area nodes, all keyed by their markup shape.
     */
    private HashMap<MarkupShape, PathFeature> markupLocations = new HashMap<MarkupShape, PathFeature>();
    private HashMap<MarkupShape, PedLine> flowStatisticsLines = new HashMap<MarkupShape, PedLine>();
    /**
     * Shared by target lines and area nodes.
     */
    private HashMap<MarkupShape, PolyLine> markupPolylines = new HashMap<MarkupShape, PolyLine>();
    private HashMap<ServicePoint, PedPoint2D> servicePointPoints = new HashMap<ServicePoint, PedPoint2D>();
    private HashMap<ServiceLine, PedLine> serviceLines = new HashMap<ServiceLine, PedLine>();
    private HashMap<Attractor, GroundPointLocation> attractorLocations = new HashMap<Attractor, GroundPointLocation>();
    private HashMap<QueuePath, PedQueuePath> queuePaths = new HashMap<QueuePath, PedQueuePath>();
    private HashMap<QueueSerpentine, PedSerpentinePath> serpentinePaths = new HashMap<QueueSerpentine, PedSerpentinePath>();

    /**
     * put replaces any entry already stored for this target line, so calling add again rebuilds
     * the polyline.
     */
    protected PolyLine addPolyline(TargetLine targetLine) {
        final PolyLine modelPolyline = createPolyline(targetLine);
        markupPolylines.put(targetLine, modelPolyline);
        return modelPolyline;
    }

    protected void removePolyline(TargetLine targetLine) {
        markupPolylines.remove(targetLine);
    }

    protected PolyLine getPolyline(TargetLine targetLine) {
        PolyLine res = markupPolylines.get(targetLine);
        if (res == null)
            res = addPolyline(targetLine);
        return res;
    }

    protected PathFeature addLocation(TargetLine targetLine) {
        PathFeature res = createLocation(targetLine);
        markupLocations.put(targetLine, res);
        return res;
    }

    protected void removeLocation(TargetLine targetLine) {
        markupLocations.remove(targetLine);
    }

    /**
     * Lazily builds and caches the location on the first lookup of this target line.
     */
    protected PathFeature getLocation(TargetLine targetLine) {
        PathFeature res = markupLocations.get(targetLine);
        if (res == null)
            res = addLocation(targetLine);
        return res;
    }

    /**
     * Calls createPolyline directly rather than getPolyline, so the location gets its own polyline
     * instead of the one held in markupPolylines.
     */
    protected PathFeature createLocation(TargetLine targetLine) {
        PolyLine model = createPolyline(targetLine);
        PedGround_xjal markupGround = settings.getOrCreateGround(targetLine.getGround());
        return new PedTargetLocation(markupGround, model);
    }

    protected PathFeature addLocation(PedFlowStatistics pedFlowStatistics) {
        PathFeature res = createLocation(pedFlowStatistics);
        markupLocations.put(pedFlowStatistics, res);
        return res;
    }

    protected void removeLocation(PedFlowStatistics pedFlowStatistics) {
        markupLocations.remove(pedFlowStatistics);
    }

    protected PathFeature getLocation(PedFlowStatistics pedFlowStatistics) {
        PathFeature res = markupLocations.get(pedFlowStatistics);
        if (res == null)
            res = addLocation(pedFlowStatistics);
        return res;
    }

    /**
     * Uses createLine directly, so the line inside the LineFeature is not the one held in
     * flowStatisticsLines.
     */
    protected PathFeature createLocation(PedFlowStatistics shape) {
        PedLine line = createLine(shape);
        PedGround_xjal ground = settings.getOrCreateGround(shape.getGround());
        return new LineFeature(ground, line);
    }

    protected PedLine addLine(PedFlowStatistics shape) {
        PedLine res = createLine(shape);
        flowStatisticsLines.put(shape, res);
        return res;
    }

    protected void removeLine(PedFlowStatistics shape) {
        flowStatisticsLines.remove(shape);
    }

    protected PedLine getLine(PedFlowStatistics shape) {
        PedLine res = flowStatisticsLines.get(shape);
        if (res == null)
            res = addLine(shape);
        return res;
    }

    /**
     * Scaled by the static pixelsPerMeter of the ground's space, not by settings.
     */
    protected PedLine createLine(PedFlowStatistics shape) {
        PedLine model = PedShapeFactory.toLine(shape);
        PedShapeFactory.scale(model, 1.0 / pixelsPerMeter(shape.getGround()));
        return model;
    }

    protected PolyLine addPolyline(AreaNode areaNode) {
        final PolyLine modelPolyline = createPolyline(areaNode);
        markupPolylines.put(areaNode, modelPolyline);
        return modelPolyline;
    }

    protected void removePolyline(AreaNode areaNode) {
        markupPolylines.remove(areaNode);
    }

    protected PolyLine getPolyline(AreaNode areaNode) {
        PolyLine res = markupPolylines.get(areaNode);
        if (res == null)
            res = addPolyline(areaNode);
        return res;
    }

    protected PolyLine createPolyline(AreaNode areaNode) {
        PolyLine model = PedShapeFactory.toPolyline(areaNode);
        PedShapeFactory.scale(model, 1.0 / settings.pixelsPerMeter(areaNode.getGround()));
        return model;
    }

    protected PathFeature addLocation(AreaNode areaNode) {
        PathFeature res = createLocation(areaNode);
        markupLocations.put(areaNode, res);
        return res;
    }

    protected void removeLocation(AreaNode areaNode) {
        markupLocations.remove(areaNode);
    }

    protected PathFeature getLocation(AreaNode areaNode) {
        PathFeature res = markupLocations.get(areaNode);
        if (res == null)
            res = addLocation(areaNode);
        return res;
    }

    /**
     * Like the target-line variant, this builds a fresh polyline instead of reading
     * markupPolylines.
     */
    protected PathFeature createLocation(AreaNode areaNode) {
        PolyLine model = createPolyline(areaNode);
        PedGround_xjal markupGround = settings.getOrCreateGround(areaNode.getGround());
        return new PedAreaLocation(markupGround, model);
    }

    /**
     * The reverse flag selects which of the two maps receives the list, so forward and reversed
     * results for the same pathway are cached separately.
     */
    protected List<PedPathwayLocation> addLocations(Pathway pathway, boolean reverse) {
        List<PedPathwayLocation> res = createLocations(pathway, reverse);
        if (reverse)
            reversedPathwayLocations.put(pathway, res);
        else
            pathwayLocations.put(pathway, res);
        return res;
    }

    protected void removeLocations(Pathway pathway, boolean reverse) {
        if (reverse)
            reversedPathwayLocations.remove(pathway);
        else
            pathwayLocations.remove(pathway);
    }

    /**
     * On a miss the freshly added list is returned directly.
     */
    protected List<PedPathwayLocation> getLocations(Pathway pathway, boolean reverse) {
        final List<PedPathwayLocation> res;
        if (reverse)
            res = reversedPathwayLocations.get(pathway);
        else
            res = pathwayLocations.get(pathway);
        if (res == null)
            return addLocations(pathway, reverse);
        return res;
    }

    /**
     * Turns each pathway segment into a location holding both the original segment and a copy
     * shortened at both ends by an offset from the ground's navigation mesh. Lines come from
     * getLines, so the cached line list for the same direction is filled as a side effect.
     */
    protected List<PedPathwayLocation> createLocations(Pathway wiggleWay, boolean reverse) {
        List<PedLine> modelLines = getLines(wiggleWay, reverse);
        List<PedPathwayLocation> locations = new ArrayList<PedPathwayLocation>(modelLines.size());
        PedGround_xjal ground = settings.getOrCreateGround(wiggleWay.getGround());
        PedGroundNavigationMesh_xjal gm = ground.getNavigationMesh();
        double minimalOffset = gm.obstacleMinOffset;
        double defaultOffset = gm.obstacleDefaultOffset;
        for (PedLine modelLine : modelLines) {
            double off = defaultOffset;

            double len = modelLine.getLength();

            // Segments too short for the default offset at both ends fall back to the minimal
            // offset. The 1e-05 tolerance treats an exact fit as too short: with defaultOffset
            // 0.5, a segment of length 1.0 uses minimalOffset.
            if (len < 2.0 * defaultOffset + 1e-05)
                off = minimalOffset;

            // If even the minimal offset does not fit, no shortening is applied. With
            // minimalOffset 0.2, a length of 0.3 fails 0.3 < 0.40001, so off becomes 0.0; a length
            // of 0.8 keeps 0.2.
            if (len < 2.0 * off + 1e-05)
                off = 0.0;

            // a1 is computed from end 0 toward end 1 and a2 from end 1 toward end 0, both with
            // distance off.
            PedPoint2D a1 = GeometryHelper.pointOnSegment(modelLine.getPoint(0), modelLine.getPoint(1), off);
            PedPoint2D a2 = GeometryHelper.pointOnSegment(modelLine.getPoint(1), modelLine.getPoint(0), off);

            PedLine moved = new PedLine(a1, a2);
            // The location keeps the unshortened modelLine alongside the shortened one.
            PedPathwayLocation location = new PedPathwayLocation(ground, modelLine, moved);
            locations.add(location);
        }
        return locations;
    }

    protected PedLine addLine(ServiceLine serviceLine) {
        final PedLine modelLine = createLine(serviceLine);
        serviceLines.put(serviceLine, modelLine);
        return modelLine;
    }

    protected void removeLine(ServiceLine serviceLine) {
        serviceLines.remove(serviceLine);
    }

    protected PedLine getLine(ServiceLine serviceLine) {
        PedLine res = serviceLines.get(serviceLine);
        if (res == null)
            res = addLine(serviceLine);
        return res;
    }

    protected PedPoint2D addPoint(ServicePoint servicePoint) {
        final PedPoint2D modelPoint = createPoint(servicePoint);
        servicePointPoints.put(servicePoint, modelPoint);
        return modelPoint;
    }

    protected void removePoint(ServicePoint servicePoint) {
        servicePointPoints.remove(servicePoint);
    }

    protected PedPoint2D getPoint(ServicePoint servicePoint) {
        PedPoint2D res = servicePointPoints.get(servicePoint);
        if (res == null)
            res = addPoint(servicePoint);
        return res;
    }

    /**
     * Creates point from service point
     */
    protected PedPoint2D createPoint(ServicePoint servicePoint) {
        // The owner cast throws ClassCastException if the service point's owner is not a
        // ServiceBase, and settings must be set for the scale lookup.
        PedPoint2D point = PedShapeFactory.toPoint(servicePoint);
        ServiceBase serviceBase = (ServiceBase) servicePoint.getOwner();
        PedShapeFactory.scale(point, 1.0 / settings.pixelsPerMeter(serviceBase.getGround()));
        return point;
    }

    /**
     * Creates line from given service line
     */
    protected PedLine createLine(ServiceLine serviceLine) {
        PedLine line = PedShapeFactory.toLine(serviceLine);
        // Ground is taken from the line's owner, and the static pixelsPerMeter is used rather than
        // settings.
        Ground ground = serviceLine.getOwner().getGround();
        PedShapeFactory.scale(line, 1.0 / pixelsPerMeter(ground));
        return line;
    }

    /**
     * Builds a ground target carrying the attractor itself and its orientation.
     */
    protected GroundPointLocation createLocation(Attractor attractor) {
        Ground ground = attractor.getOwner().getGround();
        PedGround_xjal markupGround = settings.getOrCreateGround(ground);
        PedPoint2D location = PedShapeFactory.toPoint(attractor);
        // Scales by the ground's animation scale instead of pixelsPerMeter, unlike the other point
        // and line conversions.
        PedShapeFactory.scale(location, 1.0 / markupGround.getAnimationScale());
        return new PedGroundTarget(markupGround, location, attractor, attractor.getOrientation());
    }

    protected GroundPointLocation addLocation(Attractor attractor) {
        final GroundPointLocation model = createLocation(attractor);
        attractorLocations.put(attractor, model);
        return model;
    }

    protected void removeLocation(Attractor attractor) {
        attractorLocations.remove(attractor);
    }

    protected GroundPointLocation getLocation(Attractor attractor) {
        GroundPointLocation res = attractorLocations.get(attractor);
        if (res == null)
            res = addLocation(attractor);
        return res;
    }

    /**
     * Same split by direction as addLocations, but for the raw segment lists.
     */
    protected List<PedLine> addLines(Pathway wiggleWay, boolean reverse) {
        List<PedLine> res = createLines(wiggleWay, reverse);
        if (reverse)
            reversedPathwayLines.put(wiggleWay, res);
        else
            pathwayLines.put(wiggleWay, res);
        return res;
    }

    protected void removeLines(Pathway wiggleWay, boolean reverse) {
        if (reverse)
            reversedPathwayLines.remove(wiggleWay);
        else
            pathwayLines.remove(wiggleWay);
    }

    protected List<PedLine> getLines(Pathway wiggleWay, boolean reverse) {
        List<PedLine> res;
        if (reverse)
            res = reversedPathwayLines.get(wiggleWay);
        else
            res = pathwayLines.get(wiggleWay);
        if (res == null)
            res = addLines(wiggleWay, reverse);
        return res;
    }

    /**
     * Direction rule: forward keeps segment order and each segment's end points. Reverse swaps
     * each segment's two end points and reverses the list order. Both branches must change
     * together or the cached forward and reversed lists stop being mirror images.
     */
    protected List<PedLine> createLines(Pathway wiggleWay, boolean reverse) {
        // The cast requires every segment of the pathway to be a MarkupSegmentLine, otherwise
        // ClassCastException. Example of reverse: segments A(p to q) and B(q to r) become [B(r to
        // q), A(q to p)].
        List<PedLine> lines = new ArrayList<PedLine>(wiggleWay.getSegmentCount());
        for (MarkupSegment markupLine : wiggleWay.getSegments()) {
            PedLine modelLine = PedShapeFactory.toLine((MarkupSegmentLine) markupLine);
            PedShapeFactory.scale(modelLine, 1.0 / pixelsPerMeter(wiggleWay.getGround()));
            if (reverse) {
                PedPoint2D[] points = modelLine.getPoints();
                PedPoint2D temp = points[0];
                points[0] = points[1];
                points[1] = temp;
            }
            lines.add(modelLine);
        }
        if (reverse)
            Collections.reverse(lines);
        return lines;
    }

    /**
     * No scaling happens here; the markup queue path itself is passed on together with the ground
     * resolved from its owner.
     */
    protected PedQueuePath createQueuePath(QueuePath queuePath) {
        ServiceWLine markupQueuePath = queuePath.getOwner();
        Ground ground = markupQueuePath.getGround();
        PedGround_xjal markupGround = settings.getOrCreateGround(ground);
        return new PedQueuePath(markupGround, queuePath);
    }

    protected PedQueuePath getQueuePath(QueuePath queuePath) {
        PedQueuePath res = queuePaths.get(queuePath);
        if (res == null)
            res = addQueuePath(queuePath);
        return res;
    }

    protected PedQueuePath addQueuePath(QueuePath queuePath) {
        PedQueuePath res = createQueuePath(queuePath);
        queuePaths.put(queuePath, res);
        return res;
    }

    /**
     * Only forgets the cached wrapper; a later getQueuePath builds a new one.
     */
    protected void removeQueuePath(QueuePath queuePath) {
        queuePaths.remove(queuePath);
    }

    /**
     * Creates line from the first two given points
     */
    protected PedLine createLine(Ground aGround, Point[] point) {
        // Throws ArrayIndexOutOfBoundsException if fewer than two points are given; extra points
        // are ignored.
        PedLine pedLine = new PedLine(point[0].x, point[0].y, point[1].x, point[1].y);
        PedShapeFactory.scale(pedLine, 1.0 / settings.pixelsPerMeter(aGround));

        return pedLine;
    }

    /**
     * Reads the ground's space scale expressed in meters, so the result depends on the space the
     * ground belongs to.
     */
    static double pixelsPerMeter(Ground ground) {
        Agent space = ground.getSpace();
        return space.getScale().pixelsPerUnit(LengthUnits.METER);
    }

    /**
     * Serpentine queues use their own map, so the same pattern never mixes them with plain queue
     * paths.
     */
    protected PedSerpentinePath createQueuePath(QueueSerpentine queuePath) {
        ServiceWLine markupQueuePath = queuePath.getOwner();
        Ground ground = markupQueuePath.getGround();
        PedGround_xjal markupGround = settings.getOrCreateGround(ground);
        return new PedSerpentinePath(markupGround, queuePath);
    }

    protected PedSerpentinePath getQueuePath(QueueSerpentine queuePath) {
        PedSerpentinePath res = serpentinePaths.get(queuePath);
        if (res == null)
            res = addQueuePath(queuePath);
        return res;
    }

    protected PedSerpentinePath addQueuePath(QueueSerpentine queuePath) {
        PedSerpentinePath res = createQueuePath(queuePath);
        serpentinePaths.put(queuePath, res);
        return res;
    }

    protected void removeQueuePath(QueueSerpentine queuePath) {
        serpentinePaths.remove(queuePath);
    }

    @MireMexInternalCodegenAPI
     public boolean isLoggingToDB(LoggingType loggingType) {
         // Reports no database logging for every logging type.
         return false;
     }
     
     @MireMexInternalCodegenAPI
     protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
     @MireMexInternalCodegenAPI
     protected static final int _SHAPE_NEXT_ID_xjal = 1;
     
     @MireMexInternalCodegenAPI
     private static Map<String, IElementDescriptor> elementDescriptorCache = null;
     
     @Override
     @MireMexInternalCodegenAPI
     public Map<String, IElementDescriptor> getElementDesciptors() {
         // The descriptor map is static, built on the first call from the superclass descriptors
         // and then reused by every instance.
         if(elementDescriptorCache == null) {
             elementDescriptorCache = createElementDescriptors(super.getElementDesciptors(), PedShapeManager_xjal.class);
         }
         return elementDescriptorCache;
     }

     public PedShapeManager_xjal(Engine engine, Agent owner, AgentList<? extends PedShapeManager_xjal> ownerPopulation) {
         super(engine, owner, ownerPopulation);
     }
    
     public PedShapeManager_xjal() {
         super();
     }

     /**
      * Assigns settings directly and marks parameters as set, so set_settings callbacks do not run
      * for this value.
      */
     public PedShapeManager_xjal(PedSettings settings) {
         markParametersAreSet();
         this.settings = settings;
     }

     @MireMexInternalCodegenAPI
     public boolean isPublicPresentationDefined() {
         return false;
     }
    
     @MireMexInternalCodegenAPI
     public boolean isEmbeddedAgentPresentationVisible(Agent agent)
     {
         final Agent a = agent;
         return super.isEmbeddedAgentPresentationVisible(a);
     }
    
     @Override
     @MireMexInternalCodegenAPI
     public void instantiateBaseStructure_xjal() {
         super.instantiateBaseStructure_xjal();
     }
     
     @MireMexInternalCodegenAPI
     private static void initStaticState() {}
    
     @MireMexInternalCodegenAPI
     private void initPresentation() {
     }

     @Override
     @MireMexInternalCodegenAPI
     public void doCreate() {
         super.doCreate();
         // Pathway maps must be created before setupInitialConditions_xjal so that pathway
         // conversions made during setup find them.
         initPathwayMaps();
         setupInitialConditions_xjal(PedShapeManager_xjal.class);
     }
    
     @MireMexInternalCodegenAPI
     public void setupPlainVariables_xjal() {
         // Assigns new maps, discarding any pathway lines and locations cached before this call.
         initPathwayMaps();
     }
    
     @MireMexInternalCodegenAPI
     private void initPathwayMaps() {
         pathwayLocations = new HashMap<Pathway, List<PedPathwayLocation>>();
         pathwayLines = new HashMap<Pathway, List<PedLine>>();
         reversedPathwayLocations = new HashMap<Pathway, List<PedPathwayLocation>>();
         reversedPathwayLines = new HashMap<Pathway, List<PedLine>>();
     }
    
    
     @MireMexInternalCodegenAPI
     public void setupExt_xjal(AgentExtension ext) {
         // The speed is applied only when the extension implements both spatial-metrics and
         // space-type interfaces.
         if((ext != null)&& ((ext instanceof ExtAgentWithSpatialMetrics)&& (ext instanceof ExtWithSpaceType))) {
             ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666,MPS);
         }
     }
    
    
     /**
      * Used by most create methods for ground lookup and scale; null by default.
      */
     public PedSettings settings;
    
    
     @MireMexInternalCodegenAPI
     public void onOwnerChanged_xjal() {
         super.onOwnerChanged_xjal();
     }
    
     @MireMexInternalCodegenAPI
     public PedSettings _settings_DefaultValue_xjal() {
         return null;
     }
    
     public void set_settings(PedSettings value ) { 
    
         // Reference equality check: assigning the same object triggers no callbacks.
         if (value == settings) {
             return;
         }
         PedSettings oldValue = settings;
         settings = value;
         // The change hook receives the previous value, then onChange notifies the agent.
         onChange_settings_xjal(oldValue);
         onChange();
     }
    
    
     protected void onChange_settings() {
         onChange_settings_xjal(settings);
     }
    
     @MireMexInternalCodegenAPI
     protected void onChange_settings_xjal(PedSettings oldValue) {
     }
    
     @MireMexInternalCodegenAPI
     public void doStart() { 
         super.doStart();
     }
    
     public PedSettings get_PedSettings() {
         // Looks only at the owner agent and is unrelated to the settings field; returns null when
         // the owner is not a PedSettings.
         Agent ow = getOwner();
         if (ow instanceof PedSettings) {
             return (PedSettings)ow;
         }
         return null;
     }
    
     public AgentList<? extends PedShapeManager_xjal> getPopulation() {
         final AgentList<? extends PedShapeManager_xjal> agentList = super.getPopulation();
         return agentList;
     }
    
     public List<? extends PedShapeManager_xjal> agentsInRange(double r) {
         List<? extends PedShapeManager_xjal> agents = super.agentsInRange(r);
         return agents;
     }

     @Override
     public void setParametersToDefaultValues() {
         super.setParametersToDefaultValues();
         settings = _settings_DefaultValue_xjal();
     }
    
     @Override
     public boolean setParameter(String name, Object value, boolean doCallOnChanged) {
         switch (name) {
             case "settings": {
                 // doCallOnChanged selects between set_settings with its callbacks and a silent
                 // assignment. A value that is not a PedSettings throws ClassCastException.
                 if (doCallOnChanged) {
                     set_settings((PedSettings) value);
                 } else {
                     this.settings = (PedSettings) value;
                 }
                 return true;
         }
         }
         // Names other than settings are handled by the superclass.
         return super.setParameter(name, value, doCallOnChanged);
     }
    
     @Override
     @SuppressWarnings("unchecked")
     public <T extends Object> T getParameter(String name) {
         switch (name) {
             case "settings": {
                 return (T) this.settings;
         }
         }
         return super.getParameter(name);
     }
    
     @Override
     public String[] getParameterNames() {
         // Static cache built once: the superclass names followed by "settings".
         if (parameterNameCache == null) {
             List<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
             parameterNames.add( "settings");
             parameterNameCache =  parameterNames.toArray(new String[parameterNames.size()]);
         }
    
         return parameterNameCache;
     }
    
     protected static final int presentation = 0;
     protected static final int icon = -1;
     @MireMexInternalCodegenAPI
     protected static final int[] _presentation_content =  new int[]{};

     @Override
     @MireMexInternalCodegenAPI
     public Object getPersistentShape(int externalId) {
         switch (externalId) {
         // The presentation group has no persistent shape object, so id 0 yields null.
         case presentation:
             break;
         default:
             return super.getPersistentShape(externalId);
         }
         return null;
     }
    
     @Override
     @MireMexInternalCodegenAPI
     public int[] getShapeGroupContent(int groupId) {
         switch (groupId) {
         case presentation:
             // Empty array: the presentation group holds no shapes.
             return _presentation_content;
         default:
             return super.getShapeGroupContent(groupId);
         }
     }
    
     @Override
     @MireMexInternalCodegenAPI
     public ShapeType getShapeType(int externalId) {
         switch (externalId) {
         // The icon id (-1) and the presentation id (0) are both reported as shape groups.
         case -1:
             return SHAPE_GROUP;
         case presentation:
             return SHAPE_GROUP;
         default:
             return super.getShapeType(externalId);
         }
     }
    
     @MireMexInternalCodegenAPI
     private void drawSettingsParameter(Panel panel, Graphics2D g, boolean redraw) {
         // Draws only on a full draw, not on redraw, at the fixed 100,100 position.
         if (!redraw) {
             drawParameter(panel, g, 100, 100, 10, 0, "settings", settings, 0);
         }
     }
    
     @Override
     @MireMexInternalCodegenAPI
     public void drawModelElements(Panel panel, Graphics2D g, boolean redraw, boolean isShowAsWithDimensions) {
         // Always passes true for isShowAsWithDimensions, ignoring the caller's argument.
         super.drawModelElements(panel, g, redraw, true);

         drawSettingsParameter(panel, g, redraw);
     }
    
     @MireMexInternalCodegenAPI
     private boolean inspectSettingsAt(Panel panel, double x, double y, boolean redraw) {
         if (!redraw) {
             // Hit test uses the same 100,100 position where drawSettingsParameter draws the
             // parameter.
             if (modelElementContains(x, y, 100,100)) {
                 panel.addInspect(100, 100, (Agent)this, "settings");
                 return true;
             }
         }
         return false;
     }
    
     @Override
     @MireMexInternalCodegenAPI
     public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean redraw, boolean isShowAsWithDimensions) {
         // A click on the settings parameter is consumed here before the superclass sees it.
         if (inspectSettingsAt(panel, x, y, redraw)) return true;
         return super.onClickModelAt(panel, x, y, button, redraw, true);
     }
    
}
