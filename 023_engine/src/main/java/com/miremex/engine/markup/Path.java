/*
 * Models a directed or two-way link between two Nodes, with its geometry held in an embedded
 * CircularCurve. The curve's initialization checks and errors are routed back to this path, so the
 * curve counts as initialized exactly when the path is frozen. Segments and end nodes must be set
 * before freezing, and checkOwner then initializes the curve. Geometric queries delegate to the
 * curve and add the network height to the z coordinate. Drawing takes two routes: draw paints in
 * 2D with a Graphics2D, while createElements and addToWorld produce 3D draw commands that are
 * rebuilt when the color or width flags are dirty.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.PathCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Random;

/**
 * A node network path.
 *
 */
public class Path extends NetworkMarkupElement implements IPath<Node> {

    private static final long serialVersionUID = -5644504854285254364L;
	
	private Node source;
    private Node target;
    /**
     * Anonymous CircularCurve whose hooks map "initialized" to the path's frozen state. As a
     * result, curve edits such as addSegment need an unfrozen path, and curve queries need a
     * frozen one. Its errors are built by the path, so they describe the path rather than the bare
     * curve.
     */
    private final CircularCurve curve = new CircularCurve() {
        private static final long serialVersionUID = 5783980319575335873L;

		@Override
        void checkInitialized() {
            Path.this.checkFrozen();
        }

        @Override
        void checkNotInitialized() {
            Path.this.checkNotFrozen();
        }

		@Override
		RuntimeException error(String message) {
			return Path.this.error(message);
		}
		
		@Override
		RuntimeException error(String msg, Object... args) {
			return Path.this.formatError(msg, args);
		}
    };
    private PathDrawingType drawingType = AgentConstants.PATH_DASHEDLINE;
    private Paint lineColor = UtilitiesColor.markupDefaultNetwork;
    private float lineWidth = 2f;
    /**
     * Defaults to false, so a path built with the no-argument constructor draws direction arrows.
     */
    private boolean bidirectional;

    public Path() {}
    /**
     * Create a path with given drawing parameters.
     * @param agent The agent this path belongs to
     * @param drawMode drawing mode
     * @param visible {@code true} if the path must be visible
     * @param bidi If the path is two-directional
     * @param drawingType The path drawing type
     * @param color The path color
     * @param lineWidth The path line width
     * @param source Starting node
     * @param target Ending node
     * @param segments Path segments
     */
    public Path(Agent agent, ShapeDrawMode drawMode, boolean visible, boolean bidi, PathDrawingType drawingType,
                Paint color, double lineWidth, Node source, Node target, MarkupSegment... segments) {
        super(agent, drawMode, visible);
        this.bidirectional = bidi;
        this.drawingType = drawingType;
        this.lineColor = color;
        this.lineWidth = (float) lineWidth;
        // Segments go into the curve before initialize(), while the path is still unfrozen and
        // curve edits are still allowed.
        for (MarkupSegment seg: segments) {
            curve.addSegment(seg);
        }
        // Setting the nodes registers this path as a connection on each of them.
        setSource(source);
        setTarget(target);
        initialize();
    }

    @Override
    void prepareError() {
        setLineColor(UtilitiesColor.red);
    }

    @Override
    void checkOwner() {
        super.checkOwner();
        // The curve is initialized only after the inherited owner checks pass; from then on its
        // checkInitialized calls succeed.
        curve.initialize();
    }

    @Override
    public void setBidirectional(boolean bidi) {
        checkNotFrozen();
        this.bidirectional = bidi;
    }

    @Override
    public boolean isBidirectional() {
        return bidirectional;
    }

    @Override
    public void setSource(Node source) {
        checkNotFrozen();
        // Reassigning the same node returns early, so the node never sees a remove followed by a
        // re-add.
        if (this.source == source) return;
        // Detaches from the previous node so that node no longer lists this path among its
        // connections.
        if (this.source != null)
            this.source.removeConnection(this);
        this.source = source;
        if (this.source != null) {
            if (this.source == target)
                formatError("Error: source is the same as target for %s", getQualifiedName());
            this.source.addConnection(this);
        }
    }

    @Override
    public Node getSource() {
        return source;
    }

    @Override
    public void setTarget(Node target) {
        checkNotFrozen();
        if (this.target == target) return;
        if (this.target != null)
            this.target.removeConnection(this);
        this.target = target;
        if (this.target != null) {
            if (this.target == source)
                formatError("Error: source is the same as target for %s", getQualifiedName());
            this.target.addConnection(this);
        }
    }

    @Override
    public Node getTarget() {
        return target;
    }

    @Override
    public Node getOtherNode(Node node) {
        // Any node that is not the source yields the source; for example, passing a node unrelated
        // to this path returns the source.
        return source == node ? target : source;
    }

    public PathDrawingType getDrawingType() {
        return drawingType;
    }
    
    public void setDrawingType(PathDrawingType type) {
        checkNotFrozen();
        this.drawingType = type;
    }

    public void setLineColor(Color color) {
        // Only marks the fill flag and has no frozen check, so the color can change on a frozen
        // path and addToWorld re-emits just the base color command.
        this.lineColor = color;
        markDirty(FLAG_FILL);
    }
    
    @Override
    public void setLineColor(Paint color) {
    	this.lineColor = color;
    	markDirty(FLAG_FILL);
    }

    @Override
    public Color getLineColor() {
        // Returns null when the paint is a Texture or any other non-Color Paint.
        return lineColor instanceof Color ? (Color) lineColor : null;
    }

    @Override
    public Texture getLineTexture() {
        return lineColor instanceof Texture ? (Texture) lineColor : null;
    }
    
    @Override
    public void setLineWidth(double lineWidth) {
        this.lineWidth = (float) lineWidth;
        // The width lives in the path draw command, so the layer flag makes addToWorld rebuild
        // that command.
        markDirty(FLAG_LAYER);
    }

    @Override
    public double getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean contains(double x, double y) {
        // A squared tolerance of 1e-8 means a distance of 1e-4, which is effectively an exact hit
        // on the curve.
        return containsSq(x, y, 1e-8);
    }

    public boolean contains(double x, double y, double distance) {
        // The distance is squared here so the curve can compare squared distances without taking
        // square roots.
        return containsSq(x, y, Utilities.sqr(distance));
    }

    public boolean containsSq(double x, double y, double distanceSq) {
    	return curve.containsSq(x, y, distanceSq);
    }

    public void startDrawing(double x, double y, double z) {
        curve.startDrawing(x, y, z);
    }

    public void lineTo(double x, double y, double z) {
        curve.lineTo(x, y, z);
    }

    public void arcTo(double x, double y, double z, double bulge, double segmentLength, double tolerance) {
        curve.arcTo(x, y, z, bulge, segmentLength, tolerance);
    }

    public void addSegment(MarkupSegment segment) {
        curve.addSegment(segment);
    }

    @Override
    public int getSegmentCount() {
        return curve.getSegmentCount();
    }

    @Override
    public MarkupSegment getSegment(int i) {
        return curve.getSegment(i);
    }

    public Iterator<MarkupSegment> iterator() {
        return curve.iterator();
    }

    // Curve points are relative to the network's z level,
    // so the network height is applied to them.
    @Override
    public Point getStartPoint(Point dest) {
        dest = curve.getStartPoint(dest);
        addNetworkHeight(dest);
        return dest;
    }

    @Override
    public Point getStartPoint() {
        Point p = curve.getStartPoint(null);
        addNetworkHeight(p);
        return p;
    }

    @Override
    public Point getEndPoint(Point dest) {
        dest = curve.getEndPoint(dest);
        addNetworkHeight(dest);
        return dest;
    }

    @Override
    public Point getEndPoint() {
        Point p = curve.getEndPoint(null);
        addNetworkHeight(p);
        return p;
    }

    @Override
    public Position getStartPosition(Position dest) {
        Position p = curve.startPosition(dest);
        addNetworkHeight(p);
        return p;
    }

    public Position getStartPosition() {
        Position p = curve.startPosition(null);
        addNetworkHeight(p);
        return p;
    }

    @Override
    public Position getEndPosition(Position dest) {
        Position p = curve.endPosition(dest);
        addNetworkHeight(p);
        return p;
    }

    public Position getEndPosition() {
        Position p = curve.endPosition(null);
        addNetworkHeight(p);
        return p;
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    final public double length() {
        return curve.length();
    }

    @Override
    final public double length(LengthUnits units) {
        checkFrozen();
        // Requires a frozen path because the conversion reads the space, which is reached through
        // the owner.
        return getSpace().toLengthUnits(length(), units);
    }

    final public Point getPointAtOffset(double offset, Point dest) {
        // The offset is in pixels, measured along the curve from its start.
        dest = curve.getPointAtOffset(offset, dest);
        addNetworkHeight(dest);
        return dest;
    }

    final public Point getPointAtOffset(double offset, LengthUnits units, Point dest) {
        return getPointAtOffset(getSpace().toPixels(offset, units), dest);
    }

    @Override
    final public Position getPositionAtOffset(double offset, Position dest) {
        dest = curve.getPositionAtOffset(offset, dest);
        addNetworkHeight(dest);
        return dest;
    }

    @Override
    final public Position getPositionAtOffset(double offset, LengthUnits units, Position dest) {
        return getPositionAtOffset(getSpace().toPixels(offset, units), dest);
    }

    @Override
    public double getNearestPoint(double x, double y, Point dest) {
    	// Unlike the 3D overload, this leaves the network height off the result.
    	return curve.getNearestPoint(x, y, dest);
    }

    @Override
    public double getNearestPoint(double x, double y, double z, Point dest) {
        double offset = curve.getNearestPoint(x, y, z, dest);
        addNetworkHeight(dest);
        return offset;
    }

    public double getNearestPointOnRay(double x, double y, double z, double angle, Point dest) {
        double offset = curve.getNearestPointOnRay(x, y, z, angle, dest);
        addNetworkHeight(dest);
        return offset;
    }

    public double getNearestPointOnRay(double x, double y, double z, double angle, LengthUnits units, Point dest) {
        double offset = getNearestPointOnRay(x, y, z, angle, dest);
        // Only the returned offset is converted to the given units; dest stays in pixel
        // coordinates.
        return getSpace().toLengthUnits(offset, units);
    }

    @Override
    final public Point randomPointInside(Random rnd, Point dest) {
        // Picks a uniform offset in [0, length] along the curve.
        double offset = Utilities.uniform(0, length(), rnd);
        if (dest == null) {
            dest = new Point();
        }
        // Unlike randomPositionInside, this calls the curve directly and adds no network height.
        curve.pointAtOffset(offset, dest);
        return dest;
    }

    final public Position randomPositionInside(Random rnd, Position dest) {
        double offset = Utilities.uniform(0, length(), rnd);
        if (dest == null) {
            dest = new Position();
        }
        curve.getPositionAtOffset(offset, dest);
        addNetworkHeight(dest);
        return dest;
    }

    public Path3D toPath3D() {
        return curve.toPath3D();
    }

    @Override
    public Position getPosition(int num, int count, Position dest) {
        double offset = 0;

        // Spreads count positions evenly, counting from the end. For length 100 and count 3: num 0
        // gives offset 0, which lands at the end point; num 1 lands at 50; num 2 gives offset 100,
        // which lands at the start. An out-of-range num, or count of 1 or less, leaves offset 0,
        // so the result is the end point.
        if (num >= 0 && count > 1 && num < count) {
            offset = num * length() / (count - 1);
        }
        return getPositionAtOffset(length() - offset, dest);
    }

    @Override
    public Position getPosition(double num, double count, Position dest) {
        double offset = 0;

        // Counts from the start, clamping num to count. For length 100 and count 4: num 1 gives
        // 25, and num 6 is clamped to 4, giving 100. A negative num or a count of 0 or less gives
        // the start point.
        if (count > 0) {
            if (num >= 0)
                offset = (num > count ? count : num) * length() / count;
        }
        return getPositionAtOffset(offset, dest);
    }

    @Override
    public void draw(Panel p, Graphics2D g, AffineTransform transform, boolean dimmed) {
        checkFrozen();

        if (!checkEnabled(dimmed)) {
            return;
        }
        
        // With no paint or zero width, nothing is drawn at all, including the arrows and the node
        // markers.
        if (lineColor == null || lineWidth == 0) {
            return;
        }

        Path2D path = curve.getPath2D();
        LineArrowGeometry.applyTransform(g, transform);

        // culling
        if (p != null && p.isAnimationParameterEnabled(12)) {
            Rectangle clip = LineArrowGeometry.clipRectangle(g);
            if (clip != null) {
                // The curve bounds are grown by lineWidth on every side so thick strokes near the
                // edge are not culled. With width 2 and bounds (10,10,50,0), the test rectangle is
                // (8,8,54,4).
                final double innerR = lineWidth + lineWidth;
                final Rectangle2D bounds = curve.getBounds();
                if (!clip.intersects(bounds.getX() - lineWidth,
                        bounds.getY() - lineWidth,
                        bounds.getWidth() + innerR,
                        bounds.getHeight() + innerR)) {
                    return;
                }
            }
        }

        LineArrowGeometry.drawPath(g, path, this.drawingType, lineWidth, lineColor);

        // draw the arrows
        if (!this.isBidirectional()) {
            // Lines wider than 5 get thin arrows, 2 wide, in a contrasting color; thinner lines
            // use their own width for the arrows. In the default case the arrows keep the current
            // graphics color unless the line is large.
            boolean isLarge = lineWidth > 5;
            float l = isLarge ? 2f : lineWidth;
            Color arrowColor = g.getColor();
            switch (drawingType) {
                case PATH_ROAD:
                    arrowColor = isLarge ? UtilitiesColor.white : UtilitiesColor.gray;
                    break;
                case PATH_RAILROAD:
                    arrowColor = isLarge ? UtilitiesColor.darkGray : UtilitiesColor.gray;
                    l = 2; // Fixed width for railroad path
                    break;
                case PATH_CONVEYOR:
                    arrowColor = isLarge ? UtilitiesColor.white : UtilitiesColor.gray;
                    break;
                default:
                    if (isLarge) arrowColor = UtilitiesColor.white;
                    break;
            }
            LineArrowGeometry.applyColor(g, arrowColor);
            LineArrowGeometry.applyStroke(g, l, Presentable.LINE_STYLE_SOLID, false);
            // Draws one arrow per segment, so a multi-segment path shows its direction along each
            // piece.
            for (MarkupSegment seg : curve) {
            	LineArrowGeometry.drawArrow(g, seg, 3.0);
            }
            // Restores the line paint after the arrow color so the node markers below are filled
            // with the path's paint.
            LineArrowGeometry.applyPaint(g, lineColor);
        }

        // Marks a visible source with a 2×2 square centered on the first segment's start. The
        // translate is undone afterwards so the transform is left as it was.
        if (source != null && source.isVisible()) {
            MarkupSegment firstSegment = curve.getFirstSegment();
            g.translate(firstSegment.getStartX(), firstSegment.getStartY());
            g.fillRect(-1, -1, 2, 2);
            g.drawRect(-1, -1, 2, 2);
            g.translate(-firstSegment.getStartX(), -firstSegment.getStartY());
        }
        // Marks a visible target the same way, at the end of the last segment.
        if (target != null && target.isVisible()) {
            MarkupSegment lastSegment = curve.getLastSegment();
            g.translate(lastSegment.getEndX(), lastSegment.getEndY());
            g.fillRect(-1, -1, 2, 2);
            g.drawRect(-1, -1, 2, 2);
            g.translate(-lastSegment.getEndX(), -lastSegment.getEndY());
        }
    }

    @Override
    @MireMexInternalAPI
    public void update3D(Panel p, boolean dimmed) {
        // Registers in 3D only when the draw mode includes a 3D view.
        if (!getDrawMode().has3D()) {
            return;
        }
        registerIn3D(p, dimmed);
    }
    
    @Override
    int getElementCount() {
        // Reserves two slots after the inherited elements; the count must stay in step with
        // createElements.
        return super.getElementCount() + 2;
    }
    
    @Override
    DrawCommand[] createElements() {
        DrawCommand[] elements = super.createElements();
        // The inherited elements fill indices up to nc - 1, so the path command goes at nc and the
        // base color command at nc + 1.
        int nc = super.getElementCount();
        elements[nc] = createPathDrawable();
        elements[nc + 1] = createBaseColorDrawable();
        return elements;
    }
    
    private DrawCommand createBaseColorDrawable() {
    	return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, lineColor);
    }

    private DrawCommand createPathDrawable() {
    	// Captures the current curve, width and paint when called, so a later color or width
    	// change needs a fresh command, which addToWorld supplies.
    	return new PathCommand(this, curve, drawingType, false, 0, (float) getLineWidth(), lineColor, null);
    }
       
    @Override
    void addToWorld(RenderVisitor v) {
        super.addToWorld(v);
        // Emits only the commands whose inputs are marked dirty: the width flag rebuilds the path,
        // and the fill flag rebuilds the base color.
        if (isFlagSet(FLAG_LAYER)) {
        	v.draw(createPathDrawable());
        }
        if (isFlagSet(FLAG_FILL)) {
            v.draw(createBaseColorDrawable());
        }
    }

    /**
     * Transform element placing the path at the network's z level.
     */
    @Override
    RotationCommand createTransformElement() {
        return new RotationCommand(this, 0, 0, getNetworkZ(), 1, 1, 1, 0.0);
    }
}
