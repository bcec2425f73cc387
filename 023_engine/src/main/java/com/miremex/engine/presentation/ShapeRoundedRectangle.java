package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * This class implements rounded rectangle shape
 */
public class ShapeRoundedRectangle extends ShapeRectangle {

	private static final long serialVersionUID = 4394714541615853260L;

	/**
	 * Radius of the rounded corner
	 */
	protected double radius = 10;

	/**
	 * Instantiates a new ShapeRoundedRectangle with default values.
	 */
	public ShapeRoundedRectangle() {
		super();
		// The parent's default constructor does not set a draw mode, so it is set here.
		setDrawMode(draw2DMode);
	}
	
	/**
	 * Instantiates a new ShapeRoundedRectangle with the specified values.
	 * 
	 * @param clickable whether the shape is clickable
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param width width
	 * @param height height
	 * @param radius radius for rounded corner
	 * @param lineWidth stroke size
	 * @param lineStyle line style
	 */
	public ShapeRoundedRectangle(boolean clickable, double x, double y, double rotation,
								 Paint lineColor, Paint fillColor,
								 double width, double height, double radius, double lineWidth, LineStyle lineStyle)
	{
		super(draw2DMode, clickable, x, y, 0, rotation, lineColor, fillColor, width, height, 0, lineWidth, lineStyle);
		this.radius = radius;
	}

	/**
	 * Sets the value of the radius.
	 * 
	 * @param radius the new radius
	 */
	public void setRadius(double radius)
	{
		this.radius = radius;
	}

	/**
	 * Gets the value of the radius.
	 * 
	 * @return the radius
	 */
	public double getRadius()
	{
		return radius;
	}

	/**
	 * Generates a random point inside the shape's area with current absolute values.
	 * 
	 * @param r the Random instance to use
	 * @return random point inside or on the border of the shape
	 */	
	@Override
	public Point randomPointInside(Random r){		
		double x, y;
		// Rejection sampling: points are drawn from the bounding box until one falls inside the
		// rounded outline, so the cut corners are never returned. A shape with one nonpositive
		// size gives a point on its line, and the origin when both sizes are zero or less.
		if (width > 0 && height > 0) {
			do{
				x = Utilities.uniform(0, width, r);
				y = Utilities.uniform(0, height, r);		
			}
			while(!LineArrowGeometry.roundedRectangleContains(x, y, width, height, radius));
		} else if (width > 0) {
			x = Utilities.uniform(0, width, r);
			y = 0;
		} else if (height > 0) {
			x = 0;
			y = Utilities.uniform(0, height, r);
		} else {
			x=y=0;
		}
		
		// Built with two coordinates, so the shape's z is not carried over.
		Point p = new Point(x,y);
		LineArrowGeometry.toGlobal(p, this.x, this.y, rotation, scaleX, scaleY);
		return p;
	}

	/**
	 * Handles a click at the given point.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickAt(double clickX, double clickY, boolean autoForward) {
		if(!canHandleClick(autoForward)) {
			dirty = false;
			return false;
		}
		
		double dX = LineArrowGeometry.toLocalX(clickX, clickY, x, y, rotation, scaleX);
		double dY = LineArrowGeometry.toLocalY(clickX, clickY, x, y, rotation, scaleY);
		
		// The hit test follows the rounded corners, so a click in a cut-off corner of the bounding
		// box misses.
		dirty = LineArrowGeometry.roundedRectangleContains(dX, dY, width, height, radius);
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
	public boolean contains(double x, double y){
		double dX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, rotation, scaleX);
		double dY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, rotation, scaleY);
		return LineArrowGeometry.roundedRectangleContains(dX, dY, width, height, radius);
	}

	/**
	 * Draws the rounded rectangle when the shape is active.
	 */
	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform affineTransform, boolean activeCurrentTab) {
		
		if(!isActive(activeCurrentTab)) return;
		
		LineArrowGeometry.drawRoundedRectangle(panel, g, affineTransform, x, y, rotation, scaleX, scaleY, lineColor, fillColor, 
							width, height, radius, lineWidth, lineStyle);
	}

	@Override
	public final ShapeRoundedRectangle clone() {
		// Final here, so subclasses cannot override clone again.
		return (ShapeRoundedRectangle) super.clone();
	}
}
