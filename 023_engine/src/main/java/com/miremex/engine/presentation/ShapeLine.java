package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.Segment3D;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.ArrowCommand;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * A straight segment from (x, y, z) to (x + dx, y + dy, z + dz). The end is stored only as an
 * offset, so moving the start moves the whole line. zHeight is reported as the z offset.
 */
public class ShapeLine extends Shape3D implements Segment3D {
	private static final long serialVersionUID = 1474417084060224451L;
	@MireMexCustomSerialization
	private transient Presentable contextPresentable; 

	protected Paint paint = UtilitiesColor.BLACK;
	protected double dx = 50;
	protected double dy = 50;
	protected double dz = 0;
	protected double zHeight = 0;
	protected float lineWidth = 1;
	protected LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;
	protected LineArrowSettings arrows = LineArrowSettings.NO_ARROW;


	public ShapeLine() {
	}


	/**
	 * Creates a line.
	 * @param clickable Whether the line is clickable or not
	 * @param x The x-coordinate of the start point of the line
	 * @param y The y-coordinate of the start point of the line
	 * @param paint The paint fill line
	 * @param ex The displacement in x direction
	 * @param ey The displacement in y direction
	 * @param edgeWidth The edge width in pixels
	 * @param lineStyle The line style pattern
	 */
	public ShapeLine(boolean clickable, double x, double y, Paint paint, double ex, double ey, double edgeWidth, LineStyle lineStyle) {
		// The 2D form fixes z, dz and height at 0 and uses the 2D draw mode.
		this(draw2DMode, clickable, x, y, 0, paint, ex, ey, 0.0, edgeWidth, 0, lineStyle);
	}

	/**
	 * Creates a line 3D.
	 * @param drawMode The drawing mode of the line
	 * @param clickable Whether the line is clickable or not
	 * @param x The x-coordinate of the start point of the line
	 * @param y The y-coordinate of the start point of the line
	 * @param z The z-coordinate of the start point of the line
	 * @param paint The paint fill line
	 * @param dx The displacement in x direction
	 * @param dy The displacement in y direction
	 * @param dz The displacement in z direction
	 * @param edgeWidth The edge width in pixels
	 * @param height The height of vertical (3D) line
	 * @param lineStyle The line style pattern
	 */
	public ShapeLine(ShapeDrawMode drawMode, boolean clickable, double x, double y, double z, Paint paint, double dx, double dy, double dz, double edgeWidth, double height, LineStyle lineStyle) {
		setDrawMode(drawMode);
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.z = z;
		this.paint = paint;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		// The width is kept as a float, so any precision beyond float is dropped, both here and in
		// setLineWidth.
		this.lineWidth = (float)edgeWidth;
		this.zHeight = height;
		this.lineStyle = lineStyle;
	}

	/**
	 * Creates a line 3D with arrows.
	 */
	public ShapeLine(ShapeDrawMode drawMode, boolean clickable, double x, double y, double z, Paint paint, double dx, double dy, double dz, double edgeWidth, double height, LineStyle lineStyle, LineArrowStyle sourceArrowStyle,
			double sourceArrowOffset, double sourceArrowSize, double sourceArrowAngle, LineArrowStyle targetArrowStyle, double targetArrowOffset, double targetArrowSize, double targetArrowAngle) {
		setDrawMode(drawMode);
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.z = z;
		this.paint = paint;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.lineWidth = (float)edgeWidth;
		this.zHeight = height;
		this.lineStyle = lineStyle;
		// A settings object owned by this shape is created, so the shared NO_ARROW instance never
		// carries these arrow values.
		this.arrows = new LineArrowSettings(this, 
				sourceArrowStyle, (float)sourceArrowOffset, (float)sourceArrowSize, (float)sourceArrowAngle, 
				targetArrowStyle, (float)targetArrowOffset, (float)targetArrowSize, (float)targetArrowAngle);
	}

	public void setColor(Color color) {
		setColor((Paint)color);
	}

	public void setColor(Paint paint) {
		Paint old = this.paint;
		// Equal paints, two nulls included, change nothing and raise no redraw flags.
		if(EngineUtils.equalsNullable(paint, old))
			return;
		this.paint = paint;

		// In this class FLAG_CLIP makes updateParts resend the base-color command.
		setFlags(FLAG_CLIP);

		// When samePaint holds for the old and new paint, the geometry command is resent too,
		// since that command also carries the paint.
		if(samePaint(old, paint))
			setFlags(FLAG_MATERIAL);
	}

	public Color getColor() {
		// Returns null when the paint is a Texture or any other non-Color Paint; getTexture covers
		// textures.
		return paint instanceof Color ? (Color)paint : null;
	}

	public Texture getTexture() {
		return paint instanceof Texture ? (Texture)paint : null;
	}

	/**
	 * Exact double comparison; an unchanged value skips the geometry refresh.
	 */
	public void setDx(double dx) {
		if (this.dx == dx)
			return;
		this.dx = dx;
		setFlags(FLAG_MATERIAL);
	}

	@Override
	public double getDx() {
		return dx;
	}

	public void setDy(double dy) {
		if (this.dy == dy)
			return;
		this.dy = dy;
		setFlags(FLAG_MATERIAL);
	}

	@Override
	public double getDy() {
		return dy;
	}

	public void setDz(double dz) {
		if (this.dz == dz)
			return;
		this.dz = dz;
		setFlags(FLAG_MATERIAL);
	}

	@Override
	public double getDz() {
		return dz;
	}

	/**
	 * Stored as an offset from the current x: x = 10 and endX = 60 give dx = 50. A later change of
	 * x moves the end as well.
	 */
	public void setEndX(double endX) {
		setDx(endX - x);
	}

	@Override
	public double getEndX() {
		return x + dx;
	}

	public void setEndY(double endY) {
		setDy(endY - y);
	}

	@Override
	public double getEndY() {
		return y + dy;
	}

	public void setEndZ(double endZ) {
		setDz(endZ - z);
	}

	@Override
	public double getEndZ() {
		return z + dz;
	}

	@Override
	public double getZOffset() {
		return zHeight;
	}

	public void setZHeight(double zHeight) {
		if (this.zHeight == zHeight)
			return;
		this.zHeight = zHeight;
		setFlags(FLAG_MATERIAL);
	}

	public double getZHeight() {
		return zHeight;
	}

	@Override
	public Point randomPointInside(Random r) {
		// The point lies on the segment in local coordinates: d = 0.5 and dx = dy = 50 give (25,
		// 25, 0) before position, rotation and scale are applied. zHeight plays no part.
		double d = Utilities.uniform(r);
		Point p = new Point(d * dx, d * dy, d * dz);
		LineArrowGeometry.transformPoint(p, x, y, z, rotation, scaleX, scaleY, scaleZ);
		return p;
	}

	/**
	 * Returns the length of the line.
	 */
	public double length() {
		// Uses all three offsets and no scale, so a line with dz set is longer than its 2D
		// drawing.
		return Utilities.getLength(dx, dy, dz);
	}

	/**
	 * Same as {@link #length()}.
	 */
	@MireMexLegacyAPI
	public double getLength() {
		return length();
	}

	public void setLineWidth(double val) {
		float fval = (float)val;
		// Compared after the float cast, so a value that rounds to the current width changes
		// nothing.
		if (fval == this.lineWidth)
			return;
		this.lineWidth = fval;
		setFlags(FLAG_MATERIAL);
	}
	
	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}


	/*
	 * Line arrow access methods.
	 */
	public void setBeginArrowStyle(LineArrowStyle style) {
		resetFlags();
		arrows.setStartStyle(style);
	}

	public void setBeginArrowOffset(double offset) {
		resetFlags();
		arrows.setStartOffset(offset);
	}

	public void setBeginArrowLength(double length) {
		resetFlags();
		arrows.setStartLength(length);
	}

	public void setBeginArrowWidth(double width) {
		resetFlags();
		arrows.setStartWidth(width);
	}

	public void setEndArrowStyle(LineArrowStyle style) {
		resetFlags();
		arrows.setEndStyle(style);
	}

	public void setEndArrowOffset(double offset) {
		resetFlags();
		arrows.setEndOffset(offset);
	}

	public void setEndArrowLength(double length) {
		resetFlags();
		arrows.setEndLength(length);
	}

	public void setEndArrowWidth(double width) {
		resetFlags();
		arrows.setEndWidth(width);
	}

	private void resetFlags() {
		// NO_ARROW is shared by every line without arrows. It is replaced before the first arrow
		// change, so setters alter this shape's own copy rather than the shared default.
		if (arrows == LineArrowSettings.NO_ARROW)
			arrows = new LineArrowSettings(this);
	}

	public LineArrowStyle getBeginArrowStyle() {
		return arrows.startStyle;
	}

	public float getBeginArrowOffset() {
		return arrows.startOffset;
	}

	public float getBeginArrowLength() {
		return arrows.startLength;
	}

	public float getBeginArrowWidth() {
		return arrows.startWidth;
	}

	public LineArrowStyle getEndArrowStyle() {
		return arrows.endStyle;
	}

	public float getEndArrowOffset() {
		return arrows.endOffset;
	}

	public float getEndArrowLength() {
		return arrows.endLength;
	}

	public float getEndArrowWidth() {
		return arrows.endWidth;
	}
	/* End of line arrow access methods. */


	@Override
	public boolean onClickAt(double px, double py, boolean handled) {
		// A click this shape cannot handle also clears dirty.
		if (!canHandleClick(handled)) {
			dirty = false;
			return false;
		}
		
		// The click is brought into the line's local frame by undoing position, rotation and
		// scale. Hit testing then uses dx and dy only; dz is ignored.
		double unrotatedX = LineArrowGeometry.toLocalX(px, py, x, y, rotation, scaleX);
		double unrotatedY = LineArrowGeometry.toLocalY(px, py, x, y, rotation, scaleY);
		// check if clicked point belongs to line
		if(dirty = LineArrowGeometry.isNearLine(unrotatedX, unrotatedY, dx, dy, lineWidth + 2)) {
			return onClick(unrotatedX, unrotatedY);
		}

		return false;
	}

	@Override
	public boolean contains(double px, double py) {
		double unrotatedX = LineArrowGeometry.toLocalX(px, py, x, y, rotation, scaleX);
		double unrotatedY = LineArrowGeometry.toLocalY(px, py, x, y, rotation, scaleY);
		// Uses the bare lineWidth as tolerance, so contains can be false where onClickAt still
		// reports a hit.
		return LineArrowGeometry.isNearLine(unrotatedX, unrotatedY, dx, dy, lineWidth);
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform t, boolean exitMarkerVisible) {
		if (!isActive(exitMarkerVisible))
			return;

		// The 2D drawing ignores z, dz and zHeight.
		UtilitiesDrawing.drawLineWithArrows(panel, g, t, x, y, rotation, scaleX, scaleY, paint, dx, dy, lineWidth, lineStyle, arrows);
	}

	@Override
	public ShapeLine clone() {
		return (ShapeLine)super.clone();
	}

	@Override
	protected Shape cloneInGroup(ShapeGroup group) {
		ShapeLine clone = (ShapeLine)super.cloneInGroup(group);
		if (arrows != LineArrowSettings.NO_ARROW) {
			clone.arrows = new LineArrowSettings(clone, arrows.startStyle, arrows.startOffset, arrows.startLength, arrows.startWidth,
					arrows.endStyle, arrows.endOffset, arrows.endLength, arrows.endWidth);
		}
		return clone;
	}

	@Override
	protected int partCount() {
		// Two parts follow the parent's. collectParts fills exactly those two slots, so both
		// methods must change together.
		return super.partCount() + 2;
	}

	@Override
	protected DrawCommand[] collectParts() {
		DrawCommand[] cmd = super.collectParts();
		// Slots start right after the parent's parts: geometry at this index, color after it.
		int idx = super.partCount();

		// Geometry
		cmd[idx++] = createGeometryProperty();

		// Color
		cmd[idx] = createColorProperty();

		return cmd;
	}

	@Override
	protected void updateParts(RenderVisitor draw) {
		super.updateParts(draw);

		// FLAG_MATERIAL resends geometry and FLAG_CLIP resends color; each setter chooses which
		// part is rebuilt by the flag it raises.
		if (hasFlags(FLAG_MATERIAL))
			draw.draw(createGeometryProperty());

		if (hasFlags(FLAG_CLIP))
			draw.draw(createColorProperty());
	}

	private DrawCommand createColorProperty() {
		return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, paint);
	}

	private DrawCommand createGeometryProperty() {

		// The command captures the current offsets, arrow values and paint, so it must be rebuilt
		// after any of them change.
		return new ArrowCommand(this, zHeight, lineWidth, dx, dy, dz, 
				arrows.startStyle, arrows.startOffset, arrows.startLength, arrows.startWidth, 
				arrows.endStyle, arrows.endOffset, arrows.endLength, arrows.endWidth, paint);
	}

	@Override
	protected void addSVGAttributes(java.util.List<String> names, java.util.List<String> values, boolean publicOnly) {
		super.addSVGAttributes(names, values, publicOnly);
		addSVGAttribute(names, values, "dx", dx);
		addSVGAttribute(names, values, "dy", dy);
		addSVGAttribute(names, values, "dz", dz);
		addSVGAttribute(names, values, "line-color", getColor());
		addSVGAttribute(names, values, "line-width", (double) lineWidth);
	}

	// Methods to support code generation ---------------------------------------------------------

	@Override
	public Presentable getPresentable() { 
		// Falls back to the reference set through setContextReference_xjal. That field is
		// transient, so default serialization does not restore it.
		Presentable main = super.getPresentable();
		return main != null ? main : contextPresentable;
	}

	@Override
	@MireMexInternalAPI
	public void setContextReference_xjal(Presentable contextPresentable) {
		this.contextPresentable = contextPresentable;
	}

}
