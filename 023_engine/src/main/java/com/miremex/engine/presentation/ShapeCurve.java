/*
 * Draws, hit-tests and exports to SVG a smooth curve through the points of a polyline. The points
 * are read in two layouts: with manual control points they run anchor, control, control, anchor
 * and so on, otherwise every point is an anchor and the cubic control points are derived from the
 * neighbours. Hit testing and drawing map coordinates into the shape's local frame and hand off to
 * LineArrowGeometry, while length, bounds and random point queries are not supported and throw.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.internal.presentation.SVGCommandAttributes;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Random;

/**
 * The Curve shape allows to draw curves for the input points.
 */
public class ShapeCurve extends ShapePolyLine {

    private static final long serialVersionUID = 5801072446732149500L;

    /**
     * Selects how xs and ys are read; switching it reinterprets the same points.
     */
    private boolean manualControlPoints = false;

    @Deprecated
    public ShapeCurve(
    		final boolean visible,
    		final double x, final double y,
    		final Color fill, final Color lineColor,
    		final int nPoints, final double[] xs, final double[] ys,
    		final boolean closed,
    		final double lineWidth, final LineStyle style) {
    	// Keeps the older signature with automatic control points.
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
    	// Rotation is passed as 0 and the draw mode is the default one; the control point flag is
    	// set after the superclass constructor returns.
    	super(defaultDrawMode, visible, x, y, 0, fill, lineColor, nPoints, xs, ys, allocateLike(xs, ys), closed, 0, lineWidth, style);
    	this.manualControlPoints = manualControlPoints;
    }
    
	public ShapeCurve() {
		super();
        setDrawMode(defaultDrawMode);
    }

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickAt(double clickX, double clickY, boolean isEnabled) {
        // A click the shape may not handle clears dirty and reports no hit.
        if (!canHandleClick(isEnabled)) {
            dirty = false;
            return false;
        }
        // Undoes position, rotation and scale so the curve test and onClick both work in local
        // coordinates; dirty records whether the curve was hit.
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
	 * Curve geometry is not available for any of these queries, so each one throws.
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

	@Override
	public void postSVGShapeSpecificAttributes(List<String> attributes, List<String> values, boolean drawAsInCreateIcon) {
		// Builds the SVG path data: a move to the first point, one cubic C command per segment,
		// and Z when closed.
		StringBuilder pValue = new StringBuilder("");

		pValue.append("M").append(SharedUtils.svgNumberFormat(xs[0])).append(" ").append(SharedUtils.svgNumberFormat(ys[0])).append(" ");

		// Control points sit one third of the neighbour span away from their anchor.
		final double divider = 3.;

		if (manualControlPoints) {
			// Open curves with 7 points give num 4, so i runs 0 and 3, using points 1,2,3 and
			// 4,5,6. A closed curve with 6 points gives num 6, and its second segment (i 3) ends
			// back at point 0.
			final int num = closed ? nPoints : nPoints - 3;
			for (int i = 0; i < num; i += 3) {
				double  x, y;
				if (closed && i >= num - 3) {
					x = xs[0];
					y = ys[0];
				} else {
					x = xs[i + 3];
					y = ys[i + 3];
				}
				pValue.append("C ")
						.append(SharedUtils.svgNumberFormat(xs[i + 1])).append(" ").append(SharedUtils.svgNumberFormat(ys[i + 1])).append(", ")
						.append(SharedUtils.svgNumberFormat(xs[i + 2])).append(" ").append(SharedUtils.svgNumberFormat(ys[i + 2])).append(", ")
						.append(SharedUtils.svgNumberFormat(x)).append(" ").append(SharedUtils.svgNumberFormat(y)).append(" ");
			}
		} else {
			// Segments: nPoints-1 for an open curve, nPoints for a closed one, whose last segment
			// returns to the start.
			final int num = closed ? nPoints : nPoints - 1;
			for (int i = 0; i < num; i++) {
				double x, y;
				// Only reached on closed curves, where the last segment ends at point 0.
				if (i == nPoints - 1) {
					x = xs[0];
					y = ys[0];
				} else {
					x = xs[i + 1];
					y = ys[i + 1];
				}
				double x1, y1, x2, y2;

				// An open curve's first control point sits on its start point. Elsewhere it is
				// xs[i] + (next - previous) / 3; with previous 0, current 10 and next 30 that
				// gives 10 + 30/3 = 20.
				if (i == 0 && !closed) {
					x1 = xs[i];
					y1 = ys[i];
				} else
				{
					// The modulo wraps neighbours around for closed curves. Adding nPoints
					// keeps the index non-negative at i=0.
					x1 = xs[i] + (xs[(i + 1) % nPoints] - xs[(i - 1 + nPoints) % nPoints])/divider;
					y1 = ys[i] + (ys[(i + 1) % nPoints] - ys[(i - 1 + nPoints) % nPoints])/divider;
				}

				// An open curve's last segment puts its second control point on the end point.
				if (i + 1 == num && !closed) {
					x2 = xs[i + 1];
					y2 = ys[i + 1];
				} else
				{
					// Pulls back from the next anchor along the chord from i to i+2; with xs[i] 0,
					// xs[i+1] 10 and xs[i+2] 30 it gives 10 - 30/3 = 0. The modulo wraps the
					// indices on closed curves.
					x2 = xs[(i + 1) % nPoints] - (xs[(i + 2) % nPoints] - xs[i])/divider;
					y2 = ys[(i + 1) % nPoints] - (ys[(i + 2) % nPoints] - ys[i])/divider;
				}

				pValue.append("C ")
				.append(SharedUtils.svgNumberFormat(x1)).append(" ").append(SharedUtils.svgNumberFormat(y1)).append(", ")
				.append(SharedUtils.svgNumberFormat(x2)).append(" ").append(SharedUtils.svgNumberFormat(y2)).append(", ")
				.append(SharedUtils.svgNumberFormat(x)).append(" ").append(SharedUtils.svgNumberFormat(y));
			}
		}

		if (isClosed()) {
			pValue.append(" Z");
		}
		// Stores the finished path under the SVG d attribute.
		SVGCommandAttributes.add(attributes, values, "d", pValue.toString());
	}
}
