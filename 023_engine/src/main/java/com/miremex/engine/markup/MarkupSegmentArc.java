package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Curved segment between the start and end points, made of two circular parts (a biarc): the start
 * arc leaves the start point, the end arc arrives at the end point, and they meet at the join point
 * with a common tangent. z changes linearly with the planar length; the join has the z
 * {@link #getJoinZ()}.
 * <p>
 * The segment is given either by the directions at its ends or by its two parts. A direction is
 * given as an angle: the start angle is the heading at the start plus π/2, the end angle is the
 * heading back from the end (towards the segment) plus π/2. The ratio is the ratio of the distances
 * from the ends to the control points of the curve (start to end); the join divides the curve
 * accordingly.
 * <p>
 * A part is a circle arc: center, radius, start angle (of the radius to the part's first point),
 * sweep angle (not negative) and sign (1 when the angle grows along the part, -1 when it falls).
 */
public final class MarkupSegmentArc extends MarkupSegment {

	private static final long serialVersionUID = 4925871004473913617L;

	private double startAngle;
	private double endAngle;
	private double ratio = 1;

	/**
	 * true when the parts are given, false when they are to be computed from the angles and ratio
	 */
	private boolean partsGiven;

	private double startArcCenterX, startArcCenterY, startArcRadius, startArcStartAngle, startArcAngle, startArcSign = 1;
	private double endArcCenterX, endArcCenterY, endArcRadius, endArcStartAngle, endArcAngle, endArcSign = 1;

	/**
	 * The lengths of the parts (with their z change) and the z at the join, computed by initialize()
	 */
	private double startArcLength, endArcLength, joinZ;

	/**
	 * Creates an arc whose start, end and angles are set later; initialize() must be called then.
	 */
	public MarkupSegmentArc() {
	}

	/**
	 * Creates the arc between the two points with the given end angles and ratio.
	 */
	public MarkupSegmentArc(double startX, double startY, double startZ, double endX, double endY, double endZ,
			double startAngle, double endAngle, double ratio) {
		super(startX, startY, startZ, endX, endY, endZ);
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.ratio = ratio;
		initialize();
	}

	/**
	 * Creates the arc of the two given parts; each sweep is signed (its sign is the direction). The end
	 * angles and the ratio given here are not used: the angles come from the parts.
	 */
	public MarkupSegmentArc(double startX, double startY, double startZ, double endX, double endY, double endZ,
			double startAngle, double endAngle, double ratio,
			double startArcCenterX, double startArcCenterY, double startArcRadius, double startArcStartAngle, double startArcSweep,
			double endArcCenterX, double endArcCenterY, double endArcRadius, double endArcStartAngle, double endArcSweep) {
		super(startX, startY, startZ, endX, endY, endZ);
		this.ratio = ratio;
		this.partsGiven = true;
		this.startArcCenterX = startArcCenterX;
		this.startArcCenterY = startArcCenterY;
		this.startArcRadius = startArcRadius;
		this.startArcStartAngle = startArcStartAngle;
		this.startArcAngle = Math.abs(startArcSweep);
		this.startArcSign = startArcSweep < 0 ? -1 : 1;
		this.endArcCenterX = endArcCenterX;
		this.endArcCenterY = endArcCenterY;
		this.endArcRadius = endArcRadius;
		this.endArcStartAngle = endArcStartAngle;
		this.endArcAngle = Math.abs(endArcSweep);
		this.endArcSign = endArcSweep < 0 ? -1 : 1;
		this.startAngle = startArcStartAngle + startArcSign * Math.PI / 2 + Math.PI / 2;
		this.endAngle = endArcStartAngle + endArcSign * endArcAngle + endArcSign * Math.PI / 2 + Math.PI * 3 / 2;
		initialize();
	}

	/**
	 * Sets the end angles and the ratio of an arc that is not initialized yet.
	 */
	public void setAngles(double startAngle, double endAngle, double ratio) {
		requireNotInitialized();
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.ratio = ratio;
		this.partsGiven = false;
	}

	public double getStartAngle() {
		return startAngle;
	}

	public double getEndAngle() {
		return endAngle;
	}

	@Override
	void initialize() {
		if (!partsGiven) {
			computeParts();
		}
		double startPlanar = startArcRadius * startArcAngle;
		double endPlanar = endArcRadius * endArcAngle;
		double planar = startPlanar + endPlanar;
		joinZ = planar > 0 ? startZ + (endZ - startZ) * startPlanar / planar : (startZ + endZ) / 2;
		startArcLength = Math.hypot(startPlanar, joinZ - startZ);
		endArcLength = Math.hypot(endPlanar, endZ - joinZ);
		double length = startArcLength + endArcLength;
		if (!(length > 0)) {
			throw EngineUtils.runtimeError("Segment should have non-zero length: " + toString());
		}
		cachedLength = length;
	}

	/**
	 * Builds the two parts from the end points, the end directions and the ratio.
	 */
	private void computeParts() {
		// unit headings at the start and at the end
		double t0x = Math.cos(startAngle - Math.PI / 2), t0y = Math.sin(startAngle - Math.PI / 2);
		double t1x = -Math.cos(endAngle - Math.PI / 2), t1y = -Math.sin(endAngle - Math.PI / 2);
		double r = ratio > 0 ? ratio : 1;
		double vx = endX - startX, vy = endY - startY;
		double vv = vx * vx + vy * vy;
		// The control points are start + d1*t0 and end - d2*t1 with d1 = r*d2, and the distance
		// between them is d1 + d2, which gives a quadratic equation for d2
		double a = 2 * r * (t0x * t1x + t0y * t1y - 1);
		double b = -2 * (vx * (r * t0x + t1x) + vy * (r * t0y + t1y));
		double d2;
		if (Math.abs(a) < 1e-12) {
			d2 = b < 0 ? -vv / b : Double.NaN;
		} else {
			d2 = (-b - Math.sqrt(b * b - 4 * a * vv)) / (2 * a);
		}
		if (!(d2 > 0) || Double.isInfinite(d2)) {
			throw EngineUtils.runtimeError("Cannot build arc: " + toString());
		}
		double d1 = r * d2;
		double q0x = startX + d1 * t0x, q0y = startY + d1 * t0y;
		double q1x = endX - d2 * t1x, q1y = endY - d2 * t1y;
		double joinX = (d2 * q0x + d1 * q1x) / (d1 + d2);
		double joinY = (d2 * q0y + d1 * q1y) / (d1 + d2);
		double tmx = q1x - q0x, tmy = q1y - q0y;
		double tm = Math.hypot(tmx, tmy);
		double[] part = new double[6];
		circlePart(startX, startY, t0x, t0y, joinX, joinY, part);
		startArcCenterX = part[0];
		startArcCenterY = part[1];
		startArcRadius = part[2];
		startArcStartAngle = part[3];
		startArcAngle = part[4];
		startArcSign = part[5];
		circlePart(joinX, joinY, tmx / tm, tmy / tm, endX, endY, part);
		endArcCenterX = part[0];
		endArcCenterY = part[1];
		endArcRadius = part[2];
		endArcStartAngle = part[3];
		endArcAngle = part[4];
		endArcSign = part[5];
	}

	/**
	 * The circle arc from (px, py) with heading (tx, ty) to (qx, qy): center x, y, radius, start angle,
	 * sweep and sign. Coinciding points give a part of zero radius.
	 */
	private void circlePart(double px, double py, double tx, double ty, double qx, double qy, double[] out) {
		double wx = qx - px, wy = qy - py;
		double ww = wx * wx + wy * wy;
		if (ww == 0) {
			out[0] = px;
			out[1] = py;
			out[2] = 0;
			out[3] = 0;
			out[4] = 0;
			out[5] = 1;
			return;
		}
		// the normal to the left of the heading; the signed radius is positive when the center lies there
		double nx = -ty, ny = tx;
		double nw = nx * wx + ny * wy;
		if (Math.abs(nw) < 1e-12 * Math.sqrt(ww)) {
			throw EngineUtils.runtimeError("Cannot build arc: " + toString());
		}
		double radius = ww / (2 * nw);
		double cx = px + nx * radius, cy = py + ny * radius;
		double sign = radius > 0 ? 1 : -1;
		double a0 = Math.atan2(py - cy, px - cx);
		double a1 = Math.atan2(qy - cy, qx - cx);
		double sweep = (sign * (a1 - a0)) % (2 * Math.PI);
		if (sweep < 0) {
			sweep += 2 * Math.PI;
		}
		out[0] = cx;
		out[1] = cy;
		out[2] = Math.abs(radius);
		out[3] = a0;
		out[4] = sweep;
		out[5] = sign;
	}

	@Override
	void fillPointAtOffset(double offset, Point point) {
		requireInitialized();
		if (offset <= startArcLength) {
			double k = startArcLength > 0 ? offset / startArcLength : 0;
			double angle = startArcStartAngle + startArcSign * startArcAngle * k;
			point.x = startArcCenterX + startArcRadius * Math.cos(angle);
			point.y = startArcCenterY + startArcRadius * Math.sin(angle);
			point.z = startZ + (joinZ - startZ) * k;
		} else {
			double k = endArcLength > 0 ? Math.min(1, (offset - startArcLength) / endArcLength) : 1;
			double angle = endArcStartAngle + endArcSign * endArcAngle * k;
			point.x = endArcCenterX + endArcRadius * Math.cos(angle);
			point.y = endArcCenterY + endArcRadius * Math.sin(angle);
			point.z = joinZ + (endZ - joinZ) * k;
		}
	}

	@Override
	void fillPositionAtOffset(double offset, Position position) {
		fillPointAtOffset(offset, position);
		boolean start = offset <= startArcLength && startArcLength > 0 || endArcLength == 0;
		double k;
		if (start) {
			k = startArcLength > 0 ? offset / startArcLength : 0;
			setRotation(position, startArcStartAngle + startArcSign * startArcAngle * k, startArcSign,
					startArcRadius * startArcAngle, joinZ - startZ);
		} else {
			k = Math.min(1, (offset - startArcLength) / endArcLength);
			setRotation(position, endArcStartAngle + endArcSign * endArcAngle * k, endArcSign,
					endArcRadius * endArcAngle, endZ - joinZ);
		}
	}

	/**
	 * The heading is along the tangent at the given angle of the radius, the vertical rotation is
	 * negative for a part rising in z, as for lines.
	 */
	private static void setRotation(Position position, double angle, double sign, double planarLength, double dz) {
		position.rotation = Math.atan2(Math.sin(angle + sign * Math.PI / 2), Math.cos(angle + sign * Math.PI / 2));
		position.verticalRotation = -Math.atan2(dz, planarLength);
	}

	@Override
	public Position getStart(Position result) {
		if (result == null) {
			result = new Position();
		}
		fillPositionAtOffset(0, result);
		result.x = startX;
		result.y = startY;
		result.z = startZ;
		return result;
	}

	@Override
	public Position getEnd(Position result) {
		if (result == null) {
			result = new Position();
		}
		fillPositionAtOffset(length(), result);
		result.x = endX;
		result.y = endY;
		result.z = endZ;
		return result;
	}

	public double getJoinZ() {
		return joinZ;
	}

	public double getStartArcCenterX() {
		return startArcCenterX;
	}

	public double getStartArcCenterY() {
		return startArcCenterY;
	}

	public double getStartArcRadius() {
		return startArcRadius;
	}

	public double getStartArcStartAngle() {
		return startArcStartAngle;
	}

	public double getStartArcAngle() {
		return startArcAngle;
	}

	public double getStartArcSign() {
		return startArcSign;
	}

	public double getEndArcCenterX() {
		return endArcCenterX;
	}

	public double getEndArcCenterY() {
		return endArcCenterY;
	}

	public double getEndArcRadius() {
		return endArcRadius;
	}

	public double getEndArcStartAngle() {
		return endArcStartAngle;
	}

	public double getEndArcAngle() {
		return endArcAngle;
	}

	public double getEndArcSign() {
		return endArcSign;
	}

	/**
	 * Offset along the segment of the point of the part nearest to (x, y), and the squared planar
	 * distance to it in result[1].
	 */
	private double nearestOffset(double x, double y, double[] result) {
		double best = Double.POSITIVE_INFINITY, bestOffset = 0;
		for (int i = 0; i < 2; i++) {
			boolean start = i == 0;
			double cx = start ? startArcCenterX : endArcCenterX;
			double cy = start ? startArcCenterY : endArcCenterY;
			double r = start ? startArcRadius : endArcRadius;
			double a0 = start ? startArcStartAngle : endArcStartAngle;
			double sweep = start ? startArcAngle : endArcAngle;
			double sign = start ? startArcSign : endArcSign;
			double partLength = start ? startArcLength : endArcLength;
			double k;
			if (r == 0 || sweep == 0) {
				k = 0;
			} else {
				// the angle of the point measured from the part's start along its direction
				double d = (sign * (Math.atan2(y - cy, x - cx) - a0)) % (2 * Math.PI);
				if (d < 0) {
					d += 2 * Math.PI;
				}
				if (d <= sweep) {
					k = d / sweep;
				} else {
					// beyond the part: the nearer of its two ends
					k = (d - sweep) < (2 * Math.PI - d) ? 1 : 0;
				}
			}
			double angle = a0 + sign * sweep * k;
			double px = cx + r * Math.cos(angle), py = cy + r * Math.sin(angle);
			double distSq = (px - x) * (px - x) + (py - y) * (py - y);
			if (distSq < best) {
				best = distSq;
				bestOffset = (start ? 0 : startArcLength) + partLength * k;
			}
		}
		result[1] = best;
		return bestOffset;
	}

	@Override
	public double getNearestPoint(double x, double y, Point result) {
		requireInitialized();
		double[] distSq = new double[2];
		double offset = nearestOffset(x, y, distSq);
		double z = result.z;
		fillPointAtOffset(offset, result);
		result.z = z;
		return distSq[1];
	}

	@Override
	public double getNearestPoint(double x, double y, double z, Point result) {
		requireInitialized();
		double offset = nearestOffset(x, y, new double[2]);
		fillPointAtOffset(offset, result);
		return (result.x - x) * (result.x - x) + (result.y - y) * (result.y - y) + (result.z - z) * (result.z - z);
	}

	@Override
	public double getDistanceSq(double x, double y) {
		requireInitialized();
		double[] distSq = new double[2];
		nearestOffset(x, y, distSq);
		return distSq[1];
	}

	@Override
	public double getDistanceSq(double x, double y, double z) {
		return getNearestPoint(x, y, z, new Point());
	}

	/**
	 * The nearest crossing of the ray from (x0, y0) through (x1, y1) with the arc: the crossing is put
	 * to result and its squared distance from (x0, y0) is returned; -1 when the ray misses the arc.
	 */
	@Override
	public double getNearestPointOnRay2D(double x0, double y0, double x1, double y1, Point result) {
		requireInitialized();
		double dx = x1 - x0, dy = y1 - y0;
		double dd = dx * dx + dy * dy;
		double best = -1;
		if (dd == 0) {
			return best;
		}
		for (int i = 0; i < 2; i++) {
			boolean start = i == 0;
			double cx = start ? startArcCenterX : endArcCenterX;
			double cy = start ? startArcCenterY : endArcCenterY;
			double r = start ? startArcRadius : endArcRadius;
			double a0 = start ? startArcStartAngle : endArcStartAngle;
			double sweep = start ? startArcAngle : endArcAngle;
			double sign = start ? startArcSign : endArcSign;
			if (r == 0) {
				continue;
			}
			// |p0 + t*d - c|^2 = r^2
			double fx = x0 - cx, fy = y0 - cy;
			double b = 2 * (fx * dx + fy * dy);
			double c = fx * fx + fy * fy - r * r;
			double disc = b * b - 4 * dd * c;
			if (disc < 0) {
				continue;
			}
			double sq = Math.sqrt(disc);
			for (double t : new double[] { (-b - sq) / (2 * dd), (-b + sq) / (2 * dd) }) {
				if (t < 0) {
					continue;
				}
				double px = x0 + t * dx, py = y0 + t * dy;
				double d = (sign * (Math.atan2(py - cy, px - cx) - a0)) % (2 * Math.PI);
				if (d < 0) {
					d += 2 * Math.PI;
				}
				if (d > sweep + 1e-12) {
					continue;
				}
				double distSq = t * t * dd;
				if (best < 0 || distSq < best) {
					best = distSq;
					result.x = px;
					result.y = py;
				}
			}
		}
		return best;
	}

	/**
	 * The point is taken to lie on the arc; its offset is the offset of the nearest point.
	 */
	@Override
	public double getOffsetOfPoint(double x, double y) {
		return nearestOffset(x, y, new double[2]);
	}

	@Override
	public void addTo(Path2D path) {
		for (Shape shape : convertToShapes()) {
			path.append(shape, true);
		}
	}

	/**
	 * The two parts as AWT arcs. AWT measures angles with y pointing up, so they are negated.
	 */
	@Override
	public List<Shape> convertToShapes() {
		List<Shape> shapes = new ArrayList<>(2);
		shapes.add(new Arc2D.Double(startArcCenterX - startArcRadius, startArcCenterY - startArcRadius, 2 * startArcRadius, 2 * startArcRadius,
				-Math.toDegrees(startArcStartAngle), -Math.toDegrees(startArcSign * startArcAngle), Arc2D.OPEN));
		shapes.add(new Arc2D.Double(endArcCenterX - endArcRadius, endArcCenterY - endArcRadius, 2 * endArcRadius, 2 * endArcRadius,
				-Math.toDegrees(endArcStartAngle), -Math.toDegrees(endArcSign * endArcAngle), Arc2D.OPEN));
		return shapes;
	}

	@Override
	public String toString() {
		return "(" + startX + ", " + startY + ", " + startZ + ")-arc-" + "(" + endX + ", " + endY + ", " + endZ + ")";
	}
}
