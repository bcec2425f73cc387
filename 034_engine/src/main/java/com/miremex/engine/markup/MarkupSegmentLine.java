/*
 * Models a straight segment between two 3D endpoints. initialize() computes the direction cosines,
 * the planar unit vector, the planar and 3D lengths and both angles once, and every geometric
 * query reads those cached fields. The queries cover points along the segment, nearest points,
 * squared distances in 2D and 3D, the ray crossing, the offset and the shape and SVG output. The
 * coordinate constructor calls initialize() itself, but after the no-argument constructor it must
 * run once the endpoints are set, before any query.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

// straight line markup element
public final class MarkupSegmentLine extends MarkupSegment {
	private static final long serialVersionUID = -8638921250218870731L;

	/**
	 * Components of the unit vector along the full 3D direction, so that stepping by t moves
	 * exactly t units of length along the segment.
	 */
	private double unitDx, unitDy, unitDz; // direction cosines
	/**
	 * rotation is the heading in the xy plane from atan2; verticalRotation is the negated arcsine
	 * of the z cosine, so a rising segment gets a negative value.
	 */
	private double rotation, verticalRotation;
	private double unitPlanarDx, unitPlanarDy; //unitDx and unitDy in planar case, normalized among x,y 

	public MarkupSegmentLine(double x1, double y1, double z1, double x2, double y2, double z2) {
		super(x1, y1, z1, x2, y2, z2);
		initialize();
	}

	public MarkupSegmentLine() {
	}

	@Override
	void fillPoint(double progress, Point point) {
		// progress is a distance along the 3D length: for (0,0,0)-(3,4,0), length 5, progress 2.5
		// gives (1.5,2,0) and progress 5 gives the end point.
		point.x = x1 + unitDx * progress;
		point.y = y1 + unitDy * progress;
		point.z = z1 + unitDz * progress;
	}

	@Override
	void fillPosition(double progress, Position position) {
		// The angles are the same at every progress, because a line's direction is constant.
		fillPoint(progress, position);
		position.rotation = rotation;
		position.verticalRotation = verticalRotation;
	}

	@Override
	public Position getStart(Position position) {
		// A null argument gets a new Position; otherwise the caller's object is overwritten and
		// returned.
		if (position == null) {
			position = new Position();
		}
		position.setPosition(x1, y1, z1, rotation, verticalRotation);
		return position;
	}

	@Override
	public Position getEnd(Position position) {
		if (position == null) {
			position = new Position();
		}
		position.setPosition(x2, y2, z2, rotation, verticalRotation);
		return position;
	}

	@Override
	public final void initialize() {
		// The chained assignment stores the raw deltas in both the 3D and planar fields, and each
		// is then divided by its own length.
		unitPlanarDx = unitDx = x2 - x1;
		unitPlanarDy = unitDy = y2 - y1;
		unitDz = z2 - z1;
		planarLength = Utilities.getLength(unitDx, unitDy);
		// When dz is zero the 3D length equals the planar length, so it is reused.
		length = unitDz != 0.0 ? Utilities.getLength(unitDx, unitDy, unitDz) : planarLength;
		// The negated comparison also rejects NaN, so coincident endpoints or NaN coordinates
		// throw instead of dividing by zero.
		if (!(length > 0.0)) {
			throw ObjectDescriptions.createError("Segment should have non-zero length: " + toString());
		}
		unitDx /= length;
		unitDy /= length;
		unitDz /= length;
		unitPlanarDx /= planarLength;
		unitPlanarDy /= planarLength;
		// Example (0,0,0)-(3,0,4): length 5, unitDz 0.8, rotation 0, verticalRotation about
		// -0.927.
		rotation = Math.atan2(unitDy, unitDx);
		verticalRotation = -Math.asin(unitDz);
	}

	@Override
	public double getNearestPoint(double x, double y, Point result) {
		checkInitialized();
		// t is the projection onto the planar direction, measured from the start; the branches
		// clamp it to [0, planarLength]. For segment (0,0)-(4,0) and point (2,3), t=2, the result
		// is (2,0) and 9 is returned.
		double t = (x - x1) * unitPlanarDx + (y - y1) * unitPlanarDy;
		if (t <= 0.0) {
			// left end of the segment:
			result.x = x1;
			result.y = y1;
		} else if (t >= planarLength) {
			// right end of the segment:
			result.x = x2;
			result.y = y2;
		} else {
			result.x = x1 + unitPlanarDx * t;
			result.y = y1 + unitPlanarDy * t;
		}
		// Returns the squared distance, not the distance.
		return Utilities.getDistanceSq(x, y, result.x, result.y);
	}

	@Override
	public double getDistanceSq(double x, double y) {
		checkInitialized();
		double xx = x - x1;
		double yy = y - y1;
		double negligableOverlap;
		if (xx * unitPlanarDx + yy * unitPlanarDy <= 0.0) {
			negligableOverlap = 0.0;
		} else {
			xx = x2 - x;
			yy = y2 - y;
			double t = xx * unitPlanarDx + yy * unitPlanarDy;
			if (t <= 0.0) {
				negligableOverlap = 0.0;
			} else {
				negligableOverlap = t * t;
			}
		}
		double res = Utilities.getLengthSq(xx, yy) - negligableOverlap;
		// Rounding in the subtraction can go slightly below zero, so the result is clamped.
		if (res < 0.0) {
			res = 0.0;
		}
		return res;
	}

	@Override
	public double getNearestPoint(double x, double y, double z, Point result) {
		checkInitialized();
		// Same clamped projection as the 2D version, but along the 3D direction and bounded by the
		// 3D length.
		double t = (x - x1) * unitDx + (y - y1) * unitDy + (z - z1) * unitDz;
		if (t <= 0.0) {
			// left end of the segment:
			result.x = x1;
			result.y = y1;
			result.z = z1;
		} else if (t >= length) {
			// right end of the segment:
			result.x = x2;
			result.y = y2;
			result.z = z2;
		} else {
			result.x = x1 + unitDx * t;
			result.y = y1 + unitDy * t;
			result.z = z1 + unitDz * t;
		}
		return Utilities.getDistanceSq(x, y, z, result.x, result.y, result.z);
	}

	@Override
	public double getDistanceSq(double x, double y, double z) {
		checkInitialized();
		double xx = x - x1;
		double yy = y - y1;
		double zz = z - z1;
		double t = Utilities.limit(0.0, xx * unitDx + yy * unitDy + zz * unitDz, length);
		double res = Utilities.getLengthSq(xx - unitDx * t, yy - unitDy * t, zz - unitDz * t);
		if (res < 0.0) {
			res = 0.0;
		}
		return res;
	}

	@Override
	public double getNearestPointOnRay2D(double rayX1, double rayY1, double rayX2, double rayY2, Point point) {
		// -1 tells callers that the ray misses the segment, since a real squared distance is never
		// negative.
		if (!Utilities.isRayIntersectingSegment(rayX1, rayY1, rayX2, rayY2, x1, y1, x2, y2)) {
			return -1.0;
		}
		// Vertical lines give infinite slopes, which are replaced by large finite values so the
		// intercept arithmetic below stays finite.
		double kSegment = unitDy / unitDx;
		double kRay = (rayY2 - rayY1) / (rayX2 - rayX1);
		if (kSegment == Double.POSITIVE_INFINITY) {
			kSegment = 1e25;
		}
		if (kSegment == Double.NEGATIVE_INFINITY) {
			kSegment = -1e25;
		}
		if (kRay == Double.POSITIVE_INFINITY) {
			kRay = 1e25;
		}
		if (kRay == Double.NEGATIVE_INFINITY) {
			kRay = -1e25;
		}

		double segmentLineRightHand = y1 - kSegment * x1;
		double rayLineRightHand = rayY1 - kRay * rayX1;
		// Equal slopes mean the ray and the segment lie on one line. If the ray start projects
		// within the segment, the ray start is the answer at distance 0; otherwise the endpoint
		// nearer to the ray start is chosen.
		if (kSegment == kRay) {
			double qx = x2 - x1;
			double qy = y2 - y1;
			double pqdot = (rayX1 - x1) * qx + (rayY1 - y1) * qy;
			if (pqdot >= 0.0 && pqdot <= Utilities.getLengthSq(qx, qy)) {
				point.setLocation(rayX1, rayY1);
				return 0.0;
			}
			double distSqFrom1 = Utilities.getDistanceSq(rayX1, rayY1, x1, y1);
			double distSqFrom2 = Utilities.getDistanceSq(rayX1, rayY1, x2, y2);
			if (distSqFrom1 <= distSqFrom2) {
				point.setLocation(x1, y1);
				return distSqFrom1;
			}
			point.setLocation(x2, y2);
			return distSqFrom2;
		}
		// Solves kSegment*x + bSegment = kRay*x + bRay for x. y is then taken from the line with
		// the larger x extent, so a vertical line with a substituted slope and zero x extent is
		// never used for it.
		point.x = (rayLineRightHand - segmentLineRightHand) / (kSegment - kRay);
		if (Math.abs(x2 - x1) > Math.abs(rayX2 - rayX1)) {
			point.y = kSegment * point.x + segmentLineRightHand;
		} else {
			point.y = kRay * point.x + rayLineRightHand;
		}
		return Utilities.getDistanceSq(rayX1, rayY1, point.x, point.y);
	}

	@Override
	public double getOffsetOfPoint(double x, double y) {
		// For a purely vertical segment there is no planar extent, so the offset is 0. Otherwise,
		// for (0,0,0)-(3,0,4) and x=1.5 on the line, the result is 1.5/3*5 = 2.5.
		if (planarLength <= 0.0) {
			return 0.0;
		}
		// planar projection converted to the offset along the full (3D) length
		return Utilities.limit(0.0, (x - x1) * unitPlanarDx + (y - y1) * unitPlanarDy, planarLength) / planarLength
			* length;
	}

	@Override
	public void addTo(Path2D path) {
		// Adds only the end point, so the path must already be at x1,y1, through a moveTo or the
		// previous segment.
		path.lineTo(x2, y2);
	}

	@Override
	public String toString() {
		return "(" + x1 + ", " + y1 + ", " + z1 + ")-line-("
			+ x2 + ", " + y2 + ", " + z2 + ")";
	}

	@Override
	public List<Shape> convertToShapes() {
		List<Shape> res = new ArrayList<>();
		res.add(new Line2D.Double(x1, y1, x2, y2));
		return res;
	}

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		// Covers only x and y; z is ignored.
		double xx1 = Math.min(x1, x2);
		double xx2 = Math.max(x1, x2);
		double yy1 = Math.min(y1, y2);
		double yy2 = Math.max(y1, y2);
		return new BoundingRectangle(xx1, yy1, xx2, yy2);
	}


	@Override
	String toSvgLineTo() {
		return "L " + SVGUtils.svgNumberFormat(x2) + " " + SVGUtils.svgNumberFormat(y2) + " ";
	}


	@Override
	String toSvgCommand() {
		// The y values are negated and z is included, unlike in toSvgLineTo.
		return String.format("l(%s,%s,%s,%s,%s,%s)",
			SVGUtils.svgNumberFormat(x1), SVGUtils.svgNumberFormat(-y1), SVGUtils.svgNumberFormat(z1),
			SVGUtils.svgNumberFormat(x2), SVGUtils.svgNumberFormat(-y2), SVGUtils.svgNumberFormat(z2));
	}
}
