package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.MarkerCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * <p>An ellipse that corresponds to the <code>Oval</code> shape.</p>
 * <p>The circle is the ellipse of two equal axes (<code>radiusX = radiusY</code>).</p>
 */
public class ShapeOval extends ShapeLineFill {
    /**
     * Ellipse around the shape location. radiusX and radiusY are semi-axes, applied before scaleX
     * and scaleY.
     */
    private static final long serialVersionUID = -5229880724546087559L;
    /**
     * <p>Ellipse semi-axis along X. By default, the value of the property is set to 50.</p>
     * <p>The size of the semi-axis also depends on the X-scale value which you set for the shape.</p>
     */
    protected double radiusX = 50;
    /**
     * <p>Ellipse semi-axis along Y. By default, the value of the property is set to 50.</p>
     * <p>The size of the semi-axis also depends on the Y-scale value which you set for the shape.</p>
     */
    protected double radiusY = 50;

    /**
     * <p>In MireMex,  all standard presentation shapes have the constructors listed below
     * that ensure the shape objects are created correctly and may be accessed by java code.</p>
     */
    public ShapeOval() {
    }

    /**
     * <p>In MireMex,  all standard presentation shapes have the constructors listed below that ensure the shape objects are created correctly and may be accessed by java code.
     * This constructor lets you define the shape color, as well as its dimensions and location.</p>
     * <p>Most MireMex shape objects use DrawMode property to select drawing mode.
     * Use the constructors with a parameter of the <code>{@link ShapeDrawMode}</code> enumeration type value to specify the drawing mode.
     * <code>{@link ShapeDrawMode#draw2DMode}</code> mode is used by default.</p>
     *
     * @param x          <code>double</code>—Circle's x-coordinate.
     * @param y          <code>double</code>—Circle's y-coordinate.
     * @param rotation   <code>double</code>—Shape's rotation angle, in radians.
     * @param lineColor  <code>{@link Paint}</code>—Color of the circle outline.
     * @param fillColor  <code>{@link Paint}</code>—Color of circle fill.
     * @param radiusX    <code>double</code>—The semi-axis of the ellipse along X axis (in pixels).
     * @param radiusY    <code>double</code>—The semi-axis of the ellipse along Y axis (in pixels).
     * @param lineWidth  <code>double</code>—Width of the outline.
     * @param lineStyle  <code>{@link LineStyle}</code>—Type of the outline.
     * @param clickable  <code>boolean</code>—A flag notifying whether the figure can be clicked.
     */
    public ShapeOval(boolean clickable,
                     double x, double y,
                     double rotation,
                     Paint lineColor,
                     Paint fillColor,
                     double radiusX,
                     double radiusY,
                     double lineWidth, LineStyle lineStyle) {
        // 2D form: z and zHeight are zero.
        this(draw2DMode, clickable, x, y, 0, rotation, lineColor, fillColor, radiusX, radiusY, 0, lineWidth, lineStyle);
    }

    /**
     * <p>In MireMex,  all standard presentation shapes have the constructors listed below that ensure the shape objects are created correctly and may be accessed by java code.
     * This constructor lets you define the shape color, as well as its dimensions and location.</p>
     * <p>Most MireMex shape objects use DrawMode property to select drawing mode.
     * Use the constructors with a parameter of the <code>{@link ShapeDrawMode}</code> enumeration type value to specify the drawing mode.
     * <code>{@link ShapeDrawMode#draw2DMode}</code> mode is used by default.</p>
     *
     * @param drawMode   <code>{@link ShapeDrawMode}</code>—Drawing mode. Use this parameter to select between fast 2D and advanced 3D drawing mode.
     * @param x          <code>double</code>—Circle's x-coordinate.
     * @param y          <code>double</code>—Circle's y-coordinate.
     * @param z          <code>double</code>—Circle's z-coordinate.
     * @param rotation   <code>double</code>—Shape's rotation angle, in radians.
     * @param lineColor  <code>{@link Paint}</code>—Color of the circle outline.
     * @param fillColor  <code>{@link Paint}</code>—Color of circle fill.
     * @param radiusX    <code>double</code>—The semi-axis of the circle (in pixels).
     * @param radiusY    <code>double</code>—The semi-axis of the ellipse along Y axis (in pixels).
     * @param zHeight    <code>double</code>—The height of the shape in 3D mode.
     * @param lineWidth  <code>double</code>—Width of the outline.
     * @param lineStyle  <code>{@link LineStyle}</code>—Type of the outline.
     * @param clickable  <code>boolean</code>—A flag notifying whether the figure can be clicked.
     */
    public ShapeOval(ShapeDrawMode drawMode, boolean clickable,
                     double x, double y, double z,
                     double rotation,
                     Paint lineColor,
                     Paint fillColor,
                     double radiusX,
                     double radiusY,
                     double zHeight,
                     double lineWidth, LineStyle lineStyle) {
        setDrawMode(drawMode);
        this.clickable = clickable;
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotation = rotation;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.zHeight = zHeight;
        // Stored as float, so the width keeps only float precision.
        this.lineWidth = (float) lineWidth;
        this.lineStyle = lineStyle;
    }

    /**
     * <p>Sets the semi-axis of the ellipse along X.</p>
     * <p>The size of the semi-axis also depends on the X-scale value which you set for the shape.</p>
     */
    public void setRadiusX(double radiusX) {
        if (radiusX == this.radiusX) return;
        this.radiusX = radiusX;
        setFlags(FLAG_MATERIAL);
    }

    /**
     * <p>Returns a semi-axis of the ellipse along X.</p>
     */
    public double getRadiusX() {
        return radiusX;
    }

    /**
     * <p>Sets {@link #radiusX} and {@link #radiusY} of the circle.</p>
     */
    public void setRadius(double radius) {
        // Skipped only when both semi-axes already equal the value. Otherwise both are
        // overwritten, which makes a circle.
        if (radius == this.radiusX && radius == this.radiusY) return;
        this.radiusX = radius;
        this.radiusY = radius;
        setFlags(FLAG_MATERIAL);
    }

    /**
     * <p>Sets the semi-axis of the ellipse along Y.</p>
     * <p>The size of the semi-axis also depends on the Y-scale value which you set for the shape.</p>
     */
    public void setRadiusY(double radiusY) {
        if (radiusY == this.radiusY) return;
        this.radiusY = radiusY;
        setFlags(FLAG_MATERIAL);
    }

    /**
     * <p>Returns a semi-axis of the ellipse along Y.</p>
     */
    public double getRadiusY() {
        return radiusY;
    }

    @Override
    public Point randomPointInside(Random rnd) {
        double x1, y1;
        // Rejection sampling. Points in the square [-1,1]×[-1,1] are redrawn until they fall
        // inside the unit circle, which gives a uniform point in the disk; about π/4 ≈ 78.5% of
        // draws are accepted. Scaling by the semi-axes keeps the point uniform over the ellipse.
        do {
            x1 = Utilities.uniform(-1.0, 1.0, rnd);
            y1 = Utilities.uniform(-1.0, 1.0, rnd);
        } while (Utilities.getLengthSq(x1, y1) > 1.0);
        // The point starts in local coordinates with the shape's own z. transformPoint then
        // applies rotation, scale and position.
        Point p = new Point(radiusX * x1, radiusY * y1, z);
        LineArrowGeometry.transformPoint(p, x, y, rotation, scaleX, scaleY);
        return p;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickAt(double xMouse, double yMouse, boolean presentationIsPlaying) {
        // dirty is cleared, so a shape that cannot take clicks never reports a hit.
        if (!this.canHandleClick(presentationIsPlaying)) {
            dirty = false;
            return false;
        }
        // converting to local coordinates
        double xClick = LineArrowGeometry.toLocalX(xMouse, yMouse, x, y, rotation, scaleX);
        double yClick = LineArrowGeometry.toLocalY(xMouse, yMouse, x, y, rotation, scaleY);
        // now checking if shapeOval was clicked
        dirty = LineArrowGeometry.containsInEllipse(xClick, yClick, radiusX, radiusY);
        return dirty ? onClick(xClick, yClick) : false;
    }

    @Override
    public boolean contains(double xMouse, double yMouse) {
        // Unlike onClickAt, this hit test ignores whether the shape can handle clicks.
        return LineArrowGeometry.containsInEllipse(
                LineArrowGeometry.toLocalX(xMouse, yMouse, this.x, this.y, this.rotation, this.scaleX),
                LineArrowGeometry.toLocalY(xMouse, yMouse, this.x, this.y, this.rotation, this.scaleY),
                this.radiusX, this.radiusY);
    }

    @Override
    public void draw(com.miremex.engine.presentation.Panel drawPanel, Graphics2D g, AffineTransform affineTransform, boolean presentationIsPlaying) {
        if (!isActive(presentationIsPlaying)) return;
        LineArrowGeometry.drawOval(drawPanel, g, affineTransform,
                x, y, rotation, scaleX, scaleY, lineColor, fillColor, radiusX, radiusY, lineWidth, lineStyle);
    }

    @Override
    public ShapeOval clone() {
        return (ShapeOval) super.clone();
    }

    @Override
    protected final int partCount() {
        // One marker part is added after the parent's parts. These overrides are final, so
        // subclasses cannot change that layout.
        return super.partCount() + 1;
    }

    @Override
    protected final DrawCommand[] collectParts() {
        DrawCommand[] cmd = super.collectParts();
        cmd[super.partCount()] = resetFlags();
        return cmd;
    }

    @Override
    protected final void updateParts(RenderVisitor v) {
        super.updateParts(v);
        if (hasFlags(FLAG_MATERIAL)) {
            v.draw(resetFlags());
        }
    }

    DrawCommand resetFlags() {
        // The outline is drawn only when it has width or, in 3D, height.
        Paint l = (this.lineWidth > 0 || this.zHeight > 0) ? this.lineColor : null, f = this.fillColor;
        double rx = this.radiusX;
        double ry = this.radiusY;
        // A zero or negative semi-axis draws nothing at all.
        if (rx <= 0 || ry <= 0) {
            l = f = null;
        } else if (EngineUtils.isPaintSet(l) && (rx <= this.lineWidth / 2 || ry <= this.lineWidth / 2)) {
            f = null;
        }
        return new MarkerCommand(this, rx, ry, EngineUtils.segmentCount(rx, ry), this.lineWidth, this.zHeight, l, f);
    }

	@Override
	protected void addSVGAttributes(java.util.List<String> names, java.util.List<String> values, boolean publicOnly) {
		super.addSVGAttributes(names, values, publicOnly);
		addSVGAttribute(names, values, "radius-x", radiusX);
		addSVGAttribute(names, values, "radius-y", radiusY);
	}
}
