package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.BoundingBox;
import com.miremex.engine.internal.presentation.GeometryUtils;
import com.miremex.engine.internal.presentation.PointTransform;
import com.miremex.engine.internal.presentation.ShapeElement;
import com.miremex.engine.internal.presentation.VisibilityFilter;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Smooth curve drawn as a cubic Bezier path.
 * Inherits the geometry of {@link ShapePolyLine}.
 * Control points for the polyline are transformed to Bezier points 
 * by the "one-third rule". Can work in smooth mode ("manualControlPoints == false"), 
 * when only the (x, y) coordinates of the control points are used; 
 * or in manualControlPoints mode ("manualControlPoints == true") when Bezier points
 * are used as they are, meaning that for an open curve with n points, 3 * (n - 1) + 1 Bezier points
 * are needed, for a closed curve 3 * n are needed together with the closing segment from the last 
 * to the first point. In manualControlPoints mode, use setPointDx/Dy to set/get 
 * the actual Bezier point coordinates if needed. 
 */
public class ShapeCurve extends ShapePolyLine {
	private static final long serialVersionUID = 5801072446732149500L;

	/**
	 * Picks how the Bezier arrays are built. Changing it affects only the next rebuild of those
	 * arrays.
	 */
	private boolean manualControlPoints = false;
		
	/************************
	 * Constructors
	 ************************/
	
	public ShapeCurve() {
		setDrawMode(DEFAULT_DRAW_MODE);
	}
	
	@Deprecated
	public ShapeCurve(boolean isPublic, double x, double y, 
			Color fillColor, Color lineColor, 
			int lineType, 
			double[] xs, double[] ys, boolean isInitiallyClosed, double radius, LineStyle ls) {
		this(isPublic, x, y, fillColor, lineColor, lineType, false, xs, ys, isInitiallyClosed, radius, ls);	
	}
	
	public ShapeCurve(boolean isPublic, double x,
			double y, 
			Paint fillColor, 
			Paint lineColor, 
			int lineType,
			boolean polylineControlPoints, 
			double[] xs, double[] ys, 
			boolean isInitiallyClosed, 
			double radius, LineStyle ls) {
		super(DEFAULT_DRAW_MODE, isPublic, x, y, 0, fillColor, lineColor, lineType, xs, ys, createDz(xs, ys), isInitiallyClosed, 0, radius, ls);
		this.manualControlPoints = polylineControlPoints;
	}
	
	
	/************************
	 * Public Method
	 ************************/
	
	@Override	
	public boolean contains(double x, double y) {		
		return PointTransform.containsCurvePoint(
				PointTransform.localX(x, y, this.x, this.y, rotation, scaleX), 
				PointTransform.localY(x, y, this.x, this.y, rotation, scaleY), 
				npoints, dx, dy, manualControlPoints, closed); 
	}	
	
	/**
	 * Length, extent and random points are not supported for curves. These calls always throw.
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
	
	public boolean isManualControlPoints() {
		return manualControlPoints;
	}
	
	public void setManualControlPoints(boolean manualControlPoints) {
		this.manualControlPoints = manualControlPoints;
	}

	@Override
	public double getPointDx(int i) {
		return super.getPointDx(i);		
	}

	@Override
	public double getPointDy(int i) {
		return super.getPointDy(i);				
	}

	@Override
	public void setPointDx(int i, double val) {
		super.setPointDx(i, val);
	}

	@Override
	public void setPointDy(int i, double val) {
		super.setPointDy(i, val);
	}

	@Override
	public void setPoint(int i, double dx, double dy) {
		super.setPoint(i, dx, dy);
	}

	@Override
	public final ShapeCurve clone() {
		return (ShapeCurve) super.clone();
	}
	
	/************************
	 * Other Methods
	 ************************/

	/**
	 * Returns respective tag or element name.
	 */
	@Override
	protected String getSvgTagName() {
		return "path";
	}
	

	/**
	 * Bezier points of the path
	 */
	private transient double[] bezierDxs;
	private transient double[] bezierDys;
	
	/**
	 * One-third rule: segment j runs from point j to point j+1. Its first control point is p[j] +
	 * (p[j+1] - p[j-1]) / 3 and its second is p[j+1] - (p[j+2] - p[j]) / 3. At the ends of an open
	 * curve, the endpoint itself is used as the control point.
	 */
	private void computeSmoothControlPoints() {
		// computes the Bezier points of a smooth path through the polyline points
		final int diff = 3;

		// A closed curve has an extra segment from the last point back to the first. For example,
		// 4 points give 4 segments and 13 Bezier entries closed, or 3 segments and 10 entries
		// open.
		int controlPointsCount = closed ? npoints : npoints - 1;
		// add arrays to draw Bezier path
		this.bezierDxs = new double[controlPointsCount * diff + 1];
		this.bezierDys = new double[controlPointsCount * diff + 1];

		bezierDxs[0] = dx[0];
		bezierDys[0] = dy[0];

		double n1x, n1y, n2x, n2y;
		double d1x, d1y;
		for (int j = 0; j < controlPointsCount; j++) {
			// n1 and d1 are the control points of the segment, n2 is its end point
			if (j == npoints - 1) {
				n2x = dx[0];
				n2y = dy[0];
			} else {
				n2x = dx[j + 1];
				n2y = dy[j + 1];
			}
			if (j == 0 && !closed) {
				n1x = dx[j];
				n1y = dy[j];
			} else {
				// Indices wrap modulo npoints so a closed curve finds neighbours across the seam.
				// On an open curve this branch runs only for j >= 1.
				n1x = dx[j] + (dx[(j + 1) % npoints] - dx[(j - 1 + npoints) % npoints]) / (double) diff;
				n1y = dy[j] + (dy[(j + 1) % npoints] - dy[(j - 1 + npoints) % npoints]) / (double) diff;
			}
			if (j + 1 == controlPointsCount && !closed) {
				d1x = dx[j + 1];
				d1y = dy[j + 1];
			} else {
				d1x = dx[(j + 1) % npoints] - (dx[(j + 2) % npoints] - dx[j]) / (double) diff;
				d1y = dy[(j + 1) % npoints] - (dy[(j + 2) % npoints] - dy[j]) / (double) diff;
			}

			// Segment j occupies entries 3j+1 and 3j+2 for its control points and 3j+3 for its end
			// point. Entry 0 is the start point.
			bezierDxs[diff * j + 1] = n1x;
			bezierDys[diff * j + 1] = n1y;
			bezierDxs[diff * j + diff - 1] = d1x;
			bezierDys[diff * j + diff - 1] = d1y;
			bezierDxs[diff * j + diff] = n2x;
			bezierDys[diff * j + diff] = n2y;
		}
	}
	
	private void computeManualControlPoints() {
		int controlPointsCount = closed ? npoints : npoints - 1;
		// add arrays to draw Bezier path
		this.bezierDxs = new double[controlPointsCount + 1];
		this.bezierDys = new double[controlPointsCount + 1];

		bezierDxs[0] = dx[0];
		bezierDys[0] = dy[0];

		for (int j = 0; j < controlPointsCount; j+=3) {
			
			double n2x, n2y;
			// A closed curve stores 3 * n points with no copy of the start, so its last segment
			// ends at point 0. For example, 6 points give 2 segments and 7 entries, the last being
			// point 0.
			if (closed && j >= controlPointsCount - 3) {
				n2x = dx[0];
				n2y = dy[0];
			} else {
				n2x = dx[j + 3];
				n2y = dy[j + 3];
			}			

			bezierDxs[j + 1] = dx[j+1];
			bezierDys[j + 1] = dy[j + 1];
			bezierDxs[j + 2] = dx[j+2];
			bezierDys[j + 2] = dy[j + 2];
			bezierDxs[j + 3] = n2x;
			bezierDys[j + 3] = n2y;
		}
	}
	
	private void updateControlPoints() {
		if (manualControlPoints) {
			computeManualControlPoints();
		} else {
			computeSmoothControlPoints();
		}
	}
	
	@Override
	public void postSVGShapeSpecificAttributes(List<String> names,
			List<String> values, boolean allAttrs) {
		// The visibility check may already have built the arrays. If not, they are built here.
		if (bezierDxs == null || bezierDys == null) {
			updateControlPoints();
		}
		StringBuilder pathContent = new StringBuilder("");
		pathContent.append(new StringBuilder().append("M").append(SVGUtils.svgNumberFormat(bezierDxs[0])).append(" ").append(SVGUtils.svgNumberFormat(bezierDys[0])).append(" ").toString());
		// Each C command uses three entries, which is why the arrays have 3k + 1 entries.
		for (int j = 1; j < bezierDxs.length; j += 3) {
			pathContent.append(new StringBuilder().append("C ").append(SVGUtils.svgNumberFormat(bezierDxs[j])).append(" ").append(SVGUtils.svgNumberFormat(bezierDys[j])).append(", ")
					.append(SVGUtils.svgNumberFormat(bezierDxs[j + 1])).append(" ").append(SVGUtils.svgNumberFormat(bezierDys[j + 1])).append(", ").
					append(SVGUtils.svgNumberFormat(bezierDxs[j + 2])).append(" ").append(SVGUtils.svgNumberFormat(bezierDys[j + 2])).append(" ").toString());
		}	
		if (isClosed()) {
			pathContent.append(" Z");
		}	
		PointTransform.addAttribute(names, values, "d", pathContent.toString());
		// The arrays are dropped after export. The next export then rebuilds them from the current
		// points, because point edits alone never clear them.
		bezierDxs = null;
		bezierDys = null;
	}
	
	private transient CurveSvgComponent svgComponent;
	
	@MireMexInternalAPI
	@Override
	public VisibilityFilter getSVGComponent() {
		if (svgComponent == null) {
			svgComponent = new CurveSvgComponent(this);
		}
		return svgComponent;
	}
	
	private static class CurveSvgComponent extends ShapeElement<ShapeCurve> {
		public CurveSvgComponent(ShapeCurve owner) {
			super(owner);
		}
		
		@Override
		protected boolean isVisibleInBounds(BoundingBox bb) {
			// Rebuilding on every check keeps the bounds in line with the current points. It also
			// leaves fresh arrays for the SVG export that follows.
			shape.updateControlPoints();
			return GeometryUtils.intersectsShape(bb, shape, shape.bezierDxs, shape.bezierDys);
		}
	}
}
