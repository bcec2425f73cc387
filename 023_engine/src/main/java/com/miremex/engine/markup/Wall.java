package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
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

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class Wall extends AbstractWall {

	private static final long serialVersionUID = -1734189566556441330L;
	/**
	 * The curve delegates its frozen-state checks and its errors to the wall, so failures report
	 * the wall's state and messages.
	 */
	private final CircularCurve curve = new CircularCurve() {
		private static final long serialVersionUID = 5783980319575335873L;

		@Override
		void checkInitialized() {
			Wall.this.checkFrozen();
		}

		@Override
		void checkNotInitialized() {
			Wall.this.checkNotFrozen();
		}

		@Override
		RuntimeException error(String message) {
			return Wall.this.error(message);
		}

		@Override
		RuntimeException error(String format, Object... args) {
			return Wall.this.formatError(format, args);
		}
	};

	public Wall() {
	}

	public Wall(Agent owner, ShapeDrawMode mode, boolean isVisible, WallFillingType fillingType, Paint paint, double lineWidth, double height, MarkupSegment... segments) {
		super(owner, mode, isVisible, fillingType, paint, lineWidth, height);
		for (MarkupSegment segment : segments) {
			this.curve.addSegment(segment);
		}
		initialize();
	}

	@Override
	void checkOwner() {
		super.checkOwner();
		// The segments added in the constructor are finalized here, after the superclass checks.
		curve.initialize();
	}

	@Override
	public boolean contains(double x, double y) {
		// 1e-08 is a squared radius, which is a 1e-4 distance tolerance.
		return containsSq(x, y, 1e-08);
	}

	/**
	 * Checks whether this curve contains specified point within a circle of given radius
	 *
	 * @param px     x coordinate of the point in local coordinates of the origin layer
	 * @param py     y coordinate of the point in local coordinates of the origin layer
	 * @param radius radius of the search circle
	 * @return true if this curve crosses the circle with given center and radius, false otherwise
	 */
	public boolean contains(double px, double py, double radius) {
		return containsSq(px, py, Utilities.sqr(radius));
	}

	/**
	 * Checks whether this curve contains specified point within a circle of given radius^2
	 *
	 * @param px x coordinate of the point in local coordinates of the origin layer
	 * @param py y coordinate of the point in local coordinates of the origin layer
	 * @param r2 the squared radius of the search circle
	 * @return true if this curve crosses the circle with given center and radius^2, false otherwise
	 */
	public boolean containsSq(double px, double py, double r2) {
		return curve.containsSq(px, py, r2);
	}

	public void startDrawing(double x, double y, double z) {
		curve.startDrawing(x, y, z);
	}

	public void lineTo(double x, double y, double z) {
		curve.lineTo(x, y, z);
	}

	public void arcTo(double x, double y, double z, double radius, double fromAngle, double toAngle) {
		curve.arcTo(x, y, z, radius, fromAngle, toAngle);
	}

	public void addSegment(MarkupSegment segment) {
		curve.addSegment(segment);
	}

	public int getSegmentCount() {
		return curve.getSegmentCount();
	}

	public MarkupSegment getSegment(int i) {
		return curve.getSegment(i);
	}

	public Iterator<MarkupSegment> iterator() {
		return curve.iterator();
	}

	public final double length() {
		return curve.length();
	}

	public double getNearestPoint(double px, double py, Point p) {
		return curve.getNearestPoint(px, py, p);
	}

	public double getNearestPoint(double px, double py, double pz, Point p) {
		return curve.getNearestPoint(px, py, pz, p);
	}

	public Path3D toPath3D() {
		return this.curve.toPath3D();
	}

	@Override
	public void draw(Panel parentPanel, Graphics2D g2, AffineTransform at, boolean selectionDisabled) {
		checkFrozen();
		if (!checkEnabled(selectionDisabled)) {
			return;
		}
		// A wall with no paint or zero line width draws nothing.
		if (paint == null || lineWidth == 0) {
			return;
		}
		Path2D path = curve.getPath2D();
		LineArrowGeometry.applyTransform(g2, at);
		if (parentPanel != null && parentPanel.isAnimationParameterEnabled(12)) {
			// skip drawing when the wall bounds lie outside the clip
			Rectangle clip = LineArrowGeometry.getClipRectangle(g2);
			if (clip != null) {
				// The bounds are widened by lineWidth on each side so the stroke still counts near
				// the edges. With lineWidth 2, the box grows by 2 on each side and by 4 in width
				// and height.
				double d = lineWidth * 2f;
				Rectangle2D b = curve.getBounds();
				if (!clip.intersects(b.getX() - lineWidth, b.getY() - lineWidth, b.getWidth() + d, b.getHeight() + d)) {
					return;
				}
			}
		}
		// The path is closed before the switch so both the fill and the outline use the closed
		// shape.
		if (curve.isClosed()) {
			path.closePath();
		}
		switch (fillingType) {
			case WALL_FILL_NONE:
				drawOutline(g2, path);
				break;
			case WALL_FILL_SOLID:
				// Only closed walls are filled. Open walls get just the outline in every filling
				// type.
				if (curve.isClosed()) {
					LineArrowGeometry.applyPaint(g2, paint);
					g2.fill(path);
				}
				drawOutline(g2, path);
				break;
			case WALL_FILL_HATCHING:
				if (curve.isClosed()) {
					Rectangle bounds = path.getBounds();
					LineArrowGeometry.fillHatched(parentPanel, g2, path, paint, 1, bounds.x, bounds.y,
							bounds.width, bounds.height);
				}
				drawOutline(g2, path);
				break;
		}
	}

	private void drawOutline(Graphics2D offscreenGraphics, Path2D path) {
		LineArrowGeometry.applyPaint(offscreenGraphics, paint);
		LineArrowGeometry.applyStroke(offscreenGraphics, lineWidth, Presentable.LINE_STYLE_SOLID, true);
		offscreenGraphics.draw(path);
	}

	@MireMexInternalAPI
	@Override
	public void update3D(Panel parentPanel, boolean isDataDynamic) {
		if (!getDrawMode().has3D()) {
			return;
		}
		registerIn3D(parentPanel, isDataDynamic);
	}

	@Override
	int getElementCount() {
		// Adds two slots: base color, then segment renderer. This count must match what
		// createElements writes.
		return super.getElementCount() + 2;
	}

	@Override
	DrawCommand[] createElements() {
		DrawCommand[] elements = super.createElements();
		int offset = super.getElementCount();
		elements[offset++] = createBaseColorProperty();
		elements[offset] = createSegmentRenderer();
		return elements;
	}

	@Override
	DrawCommand createBaseColorProperty() {
		return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, paint);
	}

	private DrawCommand createSegmentRenderer() {
		boolean simple = true;
		// The renderer is simple only when there is a fill color and every segment starts and ends
		// at the first segment's z. This reads segment 0, so it expects at least one segment.
		if (getFillColor() != null) {
			int count = curve.getSegmentCount();
			double floorLevel = curve.getSegment(0).getStartZ();
			for (int i = 0; i < count; i++) {
				if (floorLevel != curve.getSegment(i).getStartZ() || floorLevel != curve.getSegment(i).getEndZ()) {
					simple = false;
					break;
				}
			}
		} else {
			simple = false;
		}
		return new PathCommand(this, curve, null, simple, zHeight, (float) getLineWidth(), paint, getFillColor());
	}

	@Override
	RotationCommand createTransformElement() {
		// The wall is raised by the ground's z when a ground is present. Otherwise it sits at 0.
		double height = 0;
		Ground ground = getGround();
		if (ground != null) {
			height += ground.getZ();
		}
		return new RotationCommand(this, 0, 0, height, 1, 1, 1, 0);
	}

	@Override
	void addToWorld(RenderVisitor visitor) {
		super.addToWorld(visitor);
		// When the layer flag is set, the segment renderer is rebuilt from the current curve and
		// fill settings.
		if (isFlagSet(FLAG_LAYER)) {
			visitor.draw(createSegmentRenderer());
		}
	}

}
