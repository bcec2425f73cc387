package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * The Curve shape allows to draw curves for the input points.
 */
public class ShapeCurve extends ShapePolyLine {

    /**
     * A curve drawn through its points, using either manually set control deltas or automatically
     * generated control points.
     */
    private static final long serialVersionUID = 5801072446732149500L;

    private boolean manualControlPoints = false;

    @Deprecated
    public ShapeCurve(
    		final boolean visible,
    		final double x, final double y,
    		final Color fill, final Color lineColor,
    		final int nPoints, final double[] xs, final double[] ys,
    		final boolean closed,
    		final double lineWidth, final LineStyle style) {
    	// This deprecated form always uses automatic control points.
    	this(visible, x, y, fill, lineColor, nPoints, false, xs, ys, closed, lineWidth, style);
    }

    public ShapeCurve(
    		final boolean visible,
    		final double x, final double y,
                      final Paint fill, final Paint lineColor,
    		final int nPoints, final boolean manualControlPoints,
    		final double[] xs, final double[] ys,
                      final boolean closed,
    		final double lineWidth, final LineStyle style) {
    	// The z coordinate is fixed at 0, and the z deltas are derived from xs and ys.
    	super(defaultDrawMode, visible, x, y, 0, fill, lineColor, nPoints, xs, ys, allocateLike(xs, ys), closed, 0, lineWidth, style);
    	this.manualControlPoints = manualControlPoints;
    }
    
	public ShapeCurve() {
		super();
        // The no-arg path sets the draw mode explicitly, as the full constructor does.
        setDrawMode(defaultDrawMode);
    }

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickAt(double clickX, double clickY, boolean isEnabled) {
        // Clearing dirty when the click cannot be handled prevents a stale hit from being kept.
        if (!canHandleClick(isEnabled)) {
            dirty = false;
            return false;
        }
        // The click is mapped back through position, rotation and scale. onClick therefore
        // receives curve-local coordinates.
        double localX = LineArrowGeometry.toLocalX(clickX, clickY, x, y, rotation, scaleX);
        double localY = LineArrowGeometry.toLocalY(clickX, clickY, x, y, rotation, scaleY);
        dirty = LineArrowGeometry.curveContains(localX, localY, nPoints, xs, ys, manualControlPoints, closed);
        if (dirty) {
            return onClick(localX, localY);
        }
        return false;
    }

	@Override
	public boolean contains(double pixCoordX, double pixCoordY) {
		double clickX = LineArrowGeometry.toLocalX(pixCoordX, pixCoordY, x, y, rotation, scaleX);
		double clickY = LineArrowGeometry.toLocalY(pixCoordX, pixCoordY, x, y, rotation, scaleY);
		return LineArrowGeometry.curveContains(clickX, clickY, nPoints, xs, ys, manualControlPoints, closed);
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform baseTransform, boolean isEnabled) {
        if (!isActive(isEnabled)) {
            return;
        }
		LineArrowGeometry.drawCurve(
			panel,
        	g, baseTransform,
            x, y,
            rotation, scaleX, scaleY,
            lineColor, fillColor,
			nPoints,
			manualControlPoints, xs, ys, closed,
        	lineWidth, lineStyle);
	}

	/**
	 * Length, bounds and random point are not available for curves. Code that handles polylines
	 * generically must not call them on a ShapeCurve.
	 */
	@Override
	public double length() {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getXMin() {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getXMax() {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getYMin() {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getYMax() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Point randomPointInside(Random rnd) {
		throw new UnsupportedOperationException();
	}

    /**
     * Returns true if manual control points are used
     */
    public boolean isManualControlPoints() {
        return manualControlPoints;
    }

    /**
     * Specifies whether to use manual control points or automatically generated control points
     */
	public void setManualControlPoints(boolean manualControlPoints) {
		this.manualControlPoints = manualControlPoints;
	}

	/**
	 * Returns x control delta of point by index
	 * @param index point index
	 * @return x control delta
	 */
	@Override
	public double getPointDx(int index) {
		return super.getPointDx(index);
	}

	/**
	 * Returns y control delta of point by index
	 * @param index point index
	 * @return y control delta
	 */
	@Override
	public double getPointDy(int index) {
		return super.getPointDy(index);
	}

	/**
	 * Sets x control delta for point by index
	 * @param index point index
	 * @param dx x control delta
	 */
	@Override
	public void setPointDx(int index, double dx) {
		super.setPointDx(index, dx);
	}

	/**
	 * Sets y control delta for point by index
	 * @param index point index
	 * @param dy y control delta
	 */
	@Override
	public void setPointDy(int index, double dy) {
		super.setPointDy(index, dy);
	}

    /**
     * Sets point coordinates by index
     * @param index point index
     * @param x point x coord
     * @param y point y coord
     */
	@Override
	public void setPoint(int index, double x, double y) {
		super.setPoint(index, x, y);
	}

	@Override
	final public ShapeCurve clone() {
        return (ShapeCurve) super.clone();
	}

}
