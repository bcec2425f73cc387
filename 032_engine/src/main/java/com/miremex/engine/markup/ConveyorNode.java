/*
 * Base class for a conveyor junction, a point where conveyor paths meet. It keeps its position,
 * its paint and the list of connected paths, which becomes read-only once initialization
 * completes. It computes transfer positions between an entrance and an exit path by straight
 * interpolation. It builds its outline by walking the connected path ends in angle order. It
 * creates internal transition paths that copy a source path's size and forward agent edge events
 * to the node's abstract hooks. For placing agents it keeps a lazily built cache of positions at
 * the node's point with random headings.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.ShapeAttributes;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

public abstract class ConveyorNode<T extends Agent> extends ConveyorMarkupElement<T> implements INode<ConveyorNode<?>, ConveyorPath<?>> {

    private static final long serialVersionUID = -5413080275530911173L;

    protected double x;
    protected double y;
    protected double z;

    // fill paint, none by default
    protected Paint fillPaint = null;
    // line paint
    protected Paint linePaint = UtilitiesColor.markupDefaultNetwork;

    /** The node's routing data in its network. */
    transient PathNode<ConveyorNode<?>> neighbours = new PathNode<>();

    protected ConveyorNode() {
    }

    protected ConveyorNode(Agent space, ShapeDrawMode drawMode, boolean aboveAgents) {
        super(space, drawMode, aboveAgents);
    }

    protected ConveyorNode(Agent space, ShapeDrawMode drawMode, boolean aboveAgents, double x, double y, double z) {
        super(space, drawMode, aboveAgents);
        setXYZ(x, y, z);
    }

    protected ConveyorNode(Agent space, ShapeDrawMode drawMode, boolean aboveAgents, double x, double y, double z, Paint fillColor, Paint lineColor) {
        super(space, drawMode, aboveAgents);
        setXYZ(x, y, z);
        this.fillPaint = fillColor;
        this.linePaint = lineColor;
    }

    @Override
    public ConveyorNetwork getNetwork() {
        return super.getNetwork();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public final double getZ() {
        return z;
    }

    /**
     * Fills the given point, or a new one when null, with the raw coordinates and then applies the
     * element transform. The result is in transformed space, not the raw x, y, z.
     */
    public Point getXYZ(Point point) {
        if (point == null) {
            point = new Point();
        }
        point.setLocation(x, y, z);
        applyTransform(point);
        return point;
    }

    public void setXYZ(double x, double y, double z) {
        // Coordinates are fixed at initialization; setting them later throws.
        requireNotInitialized();
        this.x = x;
        this.y = y;
        this.z = z;
    }


    @Override
    void freeze() {
        super.freeze();
    }

    // ----------------------------
    // Connections
    // ----------------------------

    @MireMexCustomSerialization
    protected transient List<ConveyorPath<?>> connections = new ArrayList<>();

    public List<ConveyorPath<?>> getIncomingPaths() {
        // A path counts as incoming when this node is its target. A loop path whose source and
        // target are both this node appears in both this list and the outgoing one.
        return connections.stream()
                .filter(c -> c.getTarget() == this)
                .collect(Collectors.toList());
    }

    public List<ConveyorPath<?>> getOutgoingPaths() {
        return connections.stream()
                .filter(c -> c.getSource() == this)
                .collect(Collectors.toList());
    }

    @Override
    public int getConnectionsCount() {
        return connections.size();
    }

    @Override
    public ConveyorPath<?> getConnection(int index) {
        return connections.get(index);
    }

    public List<ConveyorPath<?>> getConnections() {
        return connections;
    }

    public void addConnection(ConveyorPath<?> path, PathEndType end) {
        // The end type is not stored; direction is recovered later from each path's source and
        // target. Calling this after initialization throws, because the list is then unmodifiable.
        connections.add(path);
    }

    boolean removeConnection(ConveyorPath<?> path) {
        return connections.remove(path);
    }

    // ----------------------------
    // Drawable
    // ----------------------------

    @Override
    public Color getLineColor() {
        // Returns null when the line paint is a texture or unset; `getLineTexture` covers the
        // texture case.
        return (linePaint instanceof Color) ? (Color) linePaint : null;
    }

    @Override
    public Texture getLineTexture() {
        return (linePaint instanceof Texture) ? (Texture) linePaint : null;
    }

    public void setLineColor(Color color) {
        setLineColor((Paint) color);
    }

    @Override
    public void setLineColor(Paint paint) {
        // Equal paints return early, so `STROKE` is only marked changed on a real change and
        // `appendAttributes` emits it only then.
        if (Objects.equals(paint, linePaint)) {
            return;
        }
        linePaint = paint;
        markChanged(ShapeAttributes.STROKE);
    }

    @Override
    public Color getFillColor() {
        return (fillPaint instanceof Color) ? (Color) fillPaint : null;
    }

    @Override
    public Texture getFillTexture() {
        return (fillPaint instanceof Texture) ? (Texture) fillPaint : null;
    }

    public void setFillColor(Color color) {
        setFillColor((Paint) color);
    }

    @Override
    public void setFillColor(Paint paint) {
        if (Objects.equals(paint, fillPaint)) {
            return;
        }
        fillPaint = paint;
        markChanged(ShapeAttributes.FILL);
    }

    @Override
    public Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentContinuous.class;
    }

    @Override
    @MireMexInternalAPI
    public Position getTransferPositionByPercent(
        ConveyorPath<?> entrancePath,
        ConveyorPath<?> exitPath,
        double percentagePosition,
        boolean isStart,
        Position position
    ) {
        if (position == null) {
            position = new Position();
        }
        // The end of each path that touches this node is chosen: its start when the node is the
        // path's source, otherwise its end.
        if (entrancePath.getSource() == this) {
            entrancePath.getStartPoint(position);
        } else {
            entrancePath.getEndPoint(position);
        }
        double x1 = position.x;
        double y1 = position.y;
        if (exitPath.getSource() == this) {
            exitPath.getStartPoint(position);
        } else {
            exitPath.getEndPoint(position);
        }

        // The point is a straight interpolation between the two path ends. Example: entrance end
        // (0,0), exit start (10,0) and percentage 0.3 give (3,0) with rotation atan2(0,10) = 0.
        // The z value is the node's own, and vertical rotation is reset to 0.
        double dx = position.x - x1;
        double dy = position.y - y1;

        position.x = x1 + percentagePosition * dx;
        position.y = y1 + percentagePosition * dy;
        position.z = getZ();
        position.rotation = Math.atan2(dy, dx);
        position.verticalRotation = 0.0;
        applyTransform(position);
        return position;
    }

    /** Fails unless the node's connections and position are settled (the node is initialized). */
    void ensureUpdated() {
        requireInitialized();
    }

    /** Derives the node's radius from its connections; nodes with a radius compute it here. */
    protected void updateRadius() {
    }

    /** The connections are settled: the node derives its radius from them. */
    @Override
    protected void onInitialized() {
        super.onInitialized();
        updateRadius();
    }

    abstract void onLeadingEdgeEnter(T object);

    abstract void onTrailingEdgeEnter(T object);

    abstract void onLeadingEdgeExit(T object);

    abstract void onTrailingEdgeExit(T object);

    @MireMexInternalAPI
    protected class ConveyorTransitionPath extends ConveyorPath<T> {

        private static final long serialVersionUID = 5628644909648500963L;

        private final ConveyorPath<?> sourcePath;
        private final boolean leading;

        @MireMexInternalAPI
        ConveyorTransitionPath(ConveyorPath<?> sourcePath, boolean leading) {
            this.sourcePath = sourcePath;
            this.leading = leading;
        }

        ConveyorPath<?> getConnectedPath() {
            return sourcePath;
        }

        @Override
        public double getGap(LengthUnits units) {
            return sourcePath.getGap(units);
        }

        @Override
        public void setGap(double gap, LengthUnits units) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double getWidth(LengthUnits units) {
            return sourcePath.getWidth(units);
        }

        @Override
        public void setWidth(double width, LengthUnits units) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double getLineWidth() {
            return sourcePath.getLineWidth();
        }

        @Override
        public void setLineWidth(double lineWidth) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onLeadingEdgeEnter(T object) {
            // A leading transition forwards only the enter events to the node, and a trailing one
            // only the exit events. An agent crossing both transitions therefore triggers each
            // node hook once.
            if (leading) {
                ConveyorNode.this.onLeadingEdgeEnter(object);
            }
        }

        @Override
        public void onTrailingEdgeEnter(T object) {
            if (leading) {
                ConveyorNode.this.onTrailingEdgeEnter(object);
            }
        }

        @Override
        public void onLeadingEdgeExit(T object) {
            if (!leading) {
                ConveyorNode.this.onLeadingEdgeExit(object);
            }
        }

        @Override
        public void onTrailingEdgeExit(T object) {
            if (!leading) {
                ConveyorNode.this.onTrailingEdgeExit(object);
            }
        }
    }

    @MireMexInternalAPI
    protected ConveyorTransitionPath createTransitionPath(
        ConveyorPath<?> sourcePath,
        MarkupSegmentLine segment,
        double maxSpeed,
        ConveyorType type,
        boolean leading
    ) {
        // The steps run in a fixed order: owner, draw mode, shared presentation settings, speed in
        // metres per second, the single segment, type, then `initialize()`, and only after that
        // the network.
        ConveyorTransitionPath path = new ConveyorTransitionPath(sourcePath, leading);
        path.setOwner(getSpace());
        path.setDrawMode(getDrawMode());
        path.presentationSettings = this.presentationSettings;
        path.setMaxSpeed(maxSpeed, SpeedUnits.MPS);
        path.addSegment(segment);
        path.setType(type);
        path.initialize();
        path.setNetwork(getNetwork());
        return path;
    }

    // ----------------------------
    // Rendering
    // ----------------------------

    protected List<MarkupSegment> segments;

    @Override
    protected void completeInitialization() {
        super.completeInitialization();
        if (connections instanceof ArrayList) {
            ((ArrayList<?>) connections).trimToSize();
        }
        // After trimming, connections become a read-only view, so `addConnection` and
        // `removeConnection` throw from here on.
        connections = Collections.unmodifiableList(connections);
    }

    protected double get3dZHeight() {
        // The 3D height is an eighth of the widest connected line. Example: widths 2 and 4 give
        // 0.5; a node without connections gives 0.
        return getConnections().stream()
                .mapToDouble(c -> c.getLineWidth())
                .max().orElse(0.0) / 8.0;
    }

    @Override
    protected void appendAttributes(List<String> domList, List<String> svgList) {
        super.appendAttributes(domList, svgList);
        // Only attributes flagged as changed are written, so unchanged position, paint or z values
        // are not re-sent.
        if (isChanged(ShapeAttributes.POSITION)) {
            ShapeAttributes.appendPosition(domList, svgList, getX(), getY());
        }
        if (isChanged(ShapeAttributes.FILL)) {
            ShapeAttributes.appendAttribute(domList, svgList, "fill", fillPaint);
        }
        if (isChanged(ShapeAttributes.STROKE)) {
            ShapeAttributes.appendAttribute(domList, svgList, "stroke", linePaint);
        }
        if (isChanged(ShapeAttributes.Z_POSITION)) {
            ShapeAttributes.appendAttribute(domList, svgList, "3d-z", getBaseZ() + getZ());
            ShapeAttributes.appendAttribute(domList, svgList, "3d-z-height", get3dZHeight());
        }
    }

    private Position toLocal(Position p) {
        // Shifts the position in place so it is relative to the node's raw x, y, z.
        p.x -= x;
        p.y -= y;
        p.z -= z;
        return p;
    }

    protected List<MarkupSegment> buildSegments(List<MarkupSegment> segments) {
        Point origin = new Point(0.0, 0.0);
        Comparator<Position> anglesComparator = new Comparator<Position>() {
            // Orders by descending angle around the origin, because the difference is p2 minus p1.
            // Two ends at the same angle compare equal and share one map key.
            public int compareAngles(Position p1, Position p2) {
                return (int) Math.signum(angleFrom(p2, origin) - angleFrom(p1, origin));
            }

            private double angleFrom(Position p, Point o) {
                // Angles are mapped into [0, 2π) and near-zero values snap to 0. Example: (0,-1)
                // gives atan2 = -π/2, which becomes 3π/2.
                double angle = Math.atan2(p.y - o.y, p.x - o.x);
                if (MarkupGeometry.isZero(angle)) {
                    angle = 0.0;
                } else if (angle < 0.0) {
                    angle += 2.0 * Math.PI;
                }
                return angle;
            }

            @Override
            public int compare(Position a, Position b) {
                return compareAngles(a, b);
            }
        };
        TreeMap<Position, ConveyorPath<?>> angleMap = new TreeMap<>(anglesComparator);

        getIncomingPaths().forEach(e -> {
            // Incoming paths are keyed by their end position and outgoing ones by their start,
            // both made relative to the node.
            Position p1 = e.getEndPosition();
            angleMap.put(toLocal(p1), e);
        });
        getOutgoingPaths().forEach(e -> {
            Position p1 = e.getStartPosition();
            toLocal(p1);
            // normally we need a (rotation + angle) position, however, positions are sorted only by angle
            p1.rotation -= Math.PI;
            angleMap.put(p1, e);
        });

        angleMap.keySet().forEach(p -> {
        });

        Point p1 = new Point();
        Point q2 = new Point();
        Point q1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        Point q3 = new Point();
        Point origin3D = new Point();
        // Each path end is paired with the next one in angle order, and the last wraps to the
        // first. With a single end, `posTo` is `posFrom` itself.
        int size = angleMap.size();
        Position[] positions = angleMap.keySet().toArray(new Position[0]);
        for (int i = 0; i < size; i++) {
            Position posFrom = positions[i];
            Position posTo = positions[(i + 1) % size];
            double w = angleMap.get(posFrom).getLineWidth() / 2.0;
            // For each end, the offset points lie half the line width to its left and right. Each
            // offset also gets a companion pushed 10 units along the end's rotation. Only `q2`,
            // `p1`, `p3`, `p2` and `q3` are used below.
            computeCorners(posFrom, q2, origin3D, w, false);
            computeCorners(posFrom, p1, p3, w, true);
            w = angleMap.get(posTo).getLineWidth() / 2.0;
            computeCorners(posTo, p2, q3, w, false);
            computeCorners(posTo, q1, origin3D, w, true);
            // A straight cap across `posFrom` joins its two edges. A curve then runs from its
            // right edge to the left edge of `posTo`, shaped by the two pushed points.
            MarkupGeometry.addSegment(segments, MarkupGeometry.line(q2, p1));
            MarkupGeometry.addCurve(segments, p1, p3, p2, q3);
        }
        return segments;
    }

    private void computeCorners(Position pos, Point p1, Point p2, double w, boolean toRight) {
        computeOffsetPoint(p1, pos, w, toRight);
        offsetPoint(p2, pos, p1);
    }

    private static Point computeOffsetPoint(Point p, Position pos, double w, boolean toRight) {
        // Left or right is the rotation minus or plus 90 degrees. Example: rotation 0 and w 2
        // place the right point at (x, y+2) and the left at (x, y-2).
        double angle = pos.rotation + (toRight ? 1 : -1) * Math.PI / 2.0;
        double dx = Math.cos(angle);
        double dy = Math.sin(angle);
        p.x = pos.x + w * dx;
        p.y = pos.y + w * dy;
        p.z = pos.z;
        return p;
    }

    private static Point offsetPoint(Point p, Position pos, Point o) {
        double dx = Math.cos(pos.rotation);
        double dy = Math.sin(pos.rotation);
        double d = 10.0;
        p.x = o.x + d * dx;
        p.y = o.y + d * dy;
        p.z = o.z;
        return p;
    }

    // ----------------------------
    // JavaShape
    // ----------------------------

    @Override
    public double getNearestPoint(Point refPoint, Point nearestPoint) {
        // The nearest point is always the node's own transformed location; the squared distance to
        // it is returned.
        return getXYZ(nearestPoint).distanceSq(refPoint);
    }

    @Override
    public Point randomPointInside(Random random, Point point) {
        return getXYZ(point);
    }

    @Override
    public Position getPosition(int posNumber, int totalPositions, Position position) {
        return getPositionWrapped(posNumber, totalPositions, position);
    }

    Position getPositionWrapped(int posNumber, int totalPositions, Position position) {
        // Wraps the position number into range. The cache index is then taken modulo the cache
        // length, since the cache may hold more entries than requested.
        if (posNumber >= totalPositions) {
            posNumber = posNumber % totalPositions;
        }
        Position[] cache = buildPositionCache(totalPositions);
        return cache[posNumber % cache.length].clone(position);
    }

    private static final int maxCachedPositions = 1000;

    private Position[] positionCache = null;

    private Position[] buildPositionCache(int totalPositions) {
        // The requested size is clamped to 1000 when it is non-positive or larger. Example:
        // requesting 5 when 1000 are cached reuses the cache, and position 7 maps to entry 7 % 5 =
        // 2.
        if (totalPositions <= 0 || totalPositions > maxCachedPositions) {
            totalPositions = maxCachedPositions;
        }
        Position[] cache = positionCache;
        if (cache == null || cache.length < totalPositions) {
            cache = new Position[totalPositions];
            for (int i = 0; i < cache.length; i++) {
                Position pos = new Position();
                // Each cached position sits at the node's point with a uniform random heading in
                // [0, 2π) drawn from the space. Vertical rotation is NaN.
                randomPointInside(pos);
                pos.rotation = getSpace().uniform(2.0 * Math.PI);
                pos.verticalRotation = Double.NaN;
                cache[i] = pos;
            }
            positionCache = cache;
        }
        return cache;
    }

    @Override
    public boolean contains(double x, double y) {
        // A node has no area, so no point is ever inside it.
        return false;
    }

}
