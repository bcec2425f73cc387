package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Area3D;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.ScaledStrokeCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * A rectangle shape.
 */
public class ShapeRectangle extends ShapeLineFill implements Area3D {

	private static final long serialVersionUID = 273402989619174572L;

	/** The width. */
	protected double width = 50;

	/** The height. */
	protected double height = 50;

	/**
	 * Instantiates a new ShapeRectangle with default values.
	 */
	public ShapeRectangle() {
	}

	/**
	 * Instantiates a new ShapeRectangle with the specified values.
	 * 
	 * @param clickable whether the shape is clickable
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param width width
	 * @param height height
	 * @param lineWidth stroke size
	 * @param lineStyle line style
	 */
	@MireMexLegacyAPI
	public ShapeRectangle(boolean clickable, double x, double y, double rotation,
						  Paint lineColor, Paint fillColor,
						  double width, double height, double lineWidth, LineStyle lineStyle)
	{
		// Legacy form: default draw mode, with z and zHeight both 0.
		this(draw2DMode, clickable, x, y, 0, rotation,
			 lineColor, fillColor, width, height, 0, lineWidth, lineStyle);
	}
	
	/**
	 * Instantiates a new ShapeRectangle with the specified values.
	 * 
	 * @param drawMode specified draw mode
	 * @param clickable whether the shape is clickable
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param z z-coordinate
	 * @param width width
	 * @param height height
	 * @param lineWidth stroke size
	 * @param lineStyle line style
	 */
	public ShapeRectangle(ShapeDrawMode drawMode, boolean clickable, double x, double y, double z, double rotation,
						  Paint lineColor, Paint fillColor,
						  double width, double height, double heightZ, double lineWidth, LineStyle lineStyle)
	{
		setDrawMode(drawMode);
		
		//fields initializer
		this.clickable = clickable;
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotation;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.width = width;
		this.height = height;
		this.zHeight = heightZ;
		// Stored as float, so precision beyond float is lost.
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}
	
	/**
	 * Sets the width.
	 * 
	 * @param width the new width
	 */
	public void setWidth(double width) {
		// Only a real change raises FLAG_MATERIAL, which updateParts uses to redraw the rectangle.
		// setHeight and setSize follow the same rule.
		if(width == this.width) return;
		this.width = width;
		this.setFlags(FLAG_MATERIAL);
	}

	/**
	 * Gets the width.
	 * 
	 * @return the width
	 */
	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * Sets the height.
	 * 
	 * @param height the new height
	 */
	public void setHeight(double height) {
		if(height == this.height) return;
		this.height = height;
		this.setFlags(FLAG_MATERIAL);
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	@Override
	public double getHeight() {
		return height;
	}
	
	/**
	 * Gets the center point in absolute coordinates.
	 * 
	 * @return the geometric center of the shape
	 */
	public Point getCenter() {
		// The center is taken in the shape's own frame, at (25, 25) for the default 50 by 50 size.
		// It is then moved through position, rotation and scale, and its z is the shape's z.
		Point center = new Point(width/2, height/2, z);
		LineArrowGeometry.toGlobal(center, x, y, rotation, scaleX, scaleY);
		return center;
	}
	
	/**
	 * Gets the 3D center point in absolute coordinates.
	 * 
	 * @return the geometric center of the shape
	 */
	public Point getCenter3D() {
		// The 3D center also sits half of zHeight above z.
		Point center = new Point(width / 2, height / 2, zHeight / 2);
		LineArrowGeometry.toGlobal3D(center, x, y, z, rotation, scaleX, scaleY, scaleZ);
		return center;
	}

	/**
	 * Sets the size of the shape.
	 * 
	 * @param width the new width
	 * @param height the new height
	 */
	public void setSize(double width, double height) {
		if(width == this.width && height == this.height) return;
		this.width = width;
		this.height = height;
		this.setFlags(FLAG_MATERIAL);
	}
	
	/**
	 * Sets the size of the box.
	 * 
	 * @param width the new width
	 * @param height the new height
	 * @param heightZ the new heightZ
	 */
	public void setSize(double width, double height, double heightZ) {
		if(width == this.width && height == this.height && heightZ == this.zHeight) return;
		this.width = width;
		this.height = height;
		this.zHeight = heightZ;
		this.setFlags(FLAG_MATERIAL);
	}

	/**
	 * Generates a random point inside the shape's area with current absolute values.
	 * 
	 * @param r the Random instance to use
	 * @return random point inside or on the border of the shape
	 */
	@Override
	public Point randomPointInside(Random r) {
		// Sampled in the local frame from [0, width] by [0, height], then transformed like
		// getCenter. Its z is the shape's z.
		Point point = new Point(Utilities.uniform(0, width, r), Utilities.uniform(0, height, r), z);
		LineArrowGeometry.toGlobal(point, x, y, rotation, scaleX, scaleY);
		return point;
	}

	/**
	 * Handles a click at the given point.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickAt(double clickX, double clickY, boolean autoForward) {
		if(!canHandleClick(autoForward)) {
			// dirty is cleared so a refused click leaves no hit recorded on this shape.
			dirty = false;
			return false;
		}

		double dX = LineArrowGeometry.toLocalX(clickX, clickY, x, y, rotation, scaleX);
		double dY = LineArrowGeometry.toLocalY(clickX, clickY, x, y, rotation, scaleY);

		// The hit test and onClick both receive local coordinates, with position, rotation and
		// scale removed.
		dirty = LineArrowGeometry.rectangleContains(dX, dY, width, height);
		if (dirty)
			return onClick(dX, dY);
		else
			return false;
	}

	/**
	 * Checks if point is inside the shape or placed on it's border.
	 * @return true if point lies on or inside the shape, false otherwise
	 */
	@Override
	public boolean contains(double x, double y) {
		double dX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double dY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		return LineArrowGeometry.rectangleContains(dX, dY, width, height);
	}
	
	/**
	 * Draws the rectangle when the shape is active.
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform affineTransform, boolean activeCurrentTab) {
		
		if(!isActive(activeCurrentTab)) return;
		
		LineArrowGeometry.drawRectangle(panel, g, affineTransform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, width, height, lineWidth, lineStyle);
	}

	@Override
	public ShapeRectangle clone() {
		return (ShapeRectangle) super.clone();
	}


	@Override
	protected int partCount() {
		// One rectangle part more than the parent. collectParts writes it into the slot right
		// after the parent's parts.
		return super.partCount() + 1;
	}

	@Override
	protected DrawCommand[] collectParts() {
		DrawCommand[] parts = super.collectParts();
		// Relies on the array from super.collectParts having room for the extra part counted by
		// partCount.
		parts[super.partCount()] = createRectangleCommand();
		return parts;
	}

	@Override
	protected void updateParts(RenderVisitor visitor) {
		super.updateParts(visitor);

		// The rectangle command is rebuilt only after a change flagged by FLAG_MATERIAL, such as a
		// new size.
		if (hasFlags(FLAG_MATERIAL)) {
			visitor.draw(createRectangleCommand());
		}
	}

	private DrawCommand createRectangleCommand() {
		// A zero or negative line width means no outline. The fill is dropped when the outline is
		// set and the line is at least as wide as the shape's width or height, e.g. a 50 by 3
		// rectangle with line width 4.
		Paint lineColor = lineWidth > 0 ? this.lineColor : null;
		Paint fillColor = this.fillColor;
		// if the line takes entire area, use only it
		if(EngineUtils.isPaintSet(lineColor) && (width <= lineWidth || height <= lineWidth))
			fillColor = null;

		return new ScaledStrokeCommand(this, width, height, lineWidth, zHeight, lineColor, fillColor);
	}

	@Override
	protected void addSVGAttributes(java.util.List<String> names, java.util.List<String> values, boolean publicOnly) {
		super.addSVGAttributes(names, values, publicOnly);
		addSVGAttribute(names, values, "width", width);
		addSVGAttribute(names, values, "height", height);
	}
}
