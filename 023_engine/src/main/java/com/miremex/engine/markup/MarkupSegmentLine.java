/*
 * Models a straight segment between two 3D points. initialize derives the unit direction, the
 * length and the heading angles from the endpoints, and every offset, nearest-point and distance
 * query reads those cached values. It must therefore run after the endpoints are set and before
 * any query; the six-argument constructor calls it, the no-argument one does not. Offsets run from
 * 0 at the start to cachedLength at the end, and distances are returned squared.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

public final class MarkupSegmentLine extends MarkupSegment {
	
	private static final long serialVersionUID = -8638921250218870731L;
	
	private double 
		unitX,
		unitY,
		unitZ,
		rotation,
		verticalRotation;

	public MarkupSegmentLine(double startX, double startY, double startZ, double endX, double endY, double endZ) {
		super(startX, startY, startZ, endX, endY, endZ);
		initialize();
	}

	public MarkupSegmentLine() {
	}
	
	@Override
	void fillPointAtOffset(final double offset, final Point point) {
		// The offset is not clamped, so values outside 0..cachedLength give points on the extended
		// line.
		point.x = startX + unitX * offset;
		point.y = startY + unitY * offset;
		point.z = startZ + unitZ * offset;
	}

	@Override
	void fillPositionAtOffset(final double offset, final Position position) {
		fillPointAtOffset(offset, position);
		position.rotation = this.rotation;
		position.verticalRotation = this.verticalRotation;
	}

	@Override
	public Position getStart(Position result) {
		// A null result makes the method allocate a new Position; otherwise the caller's object is
		// filled and returned.
		if (result == null) {
			result = new Position();
		}
		result.setPosition(startX, startY, startZ, this.rotation, this.verticalRotation);
		return result;
	}

	@Override
	public Position getEnd(Position result) {
		if (result == null) {
			result = new Position();
		}
		result.setPosition(endX, endY, endZ, this.rotation, this.verticalRotation);
		return result;
	}

	@Override
	public final void initialize() {
		// Example: (0,0,0) to (3,4,0) gives length 5, unit (0.6, 0.8, 0), rotation atan2(0.8, 0.6)
		// of about 0.927 rad, and verticalRotation 0.
		unitX = endX-startX;
		unitY = endY-startY;
		unitZ = endZ - startZ;
		cachedLength = Utilities.getLength(unitX, unitY, unitZ);
		if (cachedLength > 0) {
			unitX /= cachedLength;
			unitY /= cachedLength;
			unitZ /= cachedLength;
		} else {
			// Coincident endpoints are rejected, because dividing by a zero length would give a
			// NaN direction.
			throw EngineUtils.runtimeError("Segment should have non-zero length: " + toString());
		}

		rotation = Math.atan2(unitY, unitX);
		verticalRotation = -Math.asin(unitZ);

	}

	@Override
	public double getNearestPoint(double x, double y, Point result) {
		requireInitialized();
		// Only level segments are accepted, since the projection below ignores z.
		if (unitZ != 0) {
			throw EngineUtils.runtimeError("This function is available for 2D segments only: ", this);
		}
		// This is the offset of the point's projection along the line; it is clamped to the start
		// below 0 and to the end above cachedLength.
		double product = (x - startX) * unitX + (y - startY) * unitY;
		if (product <= 0) {
			result.x = startX;
			result.y = startY;
		}
		else if (product >= cachedLength) {
			result.x = endX;
			result.y = endY;
		}
		else {
			result.x = startX + unitX * product;
			result.y = startY + unitY * product;
		}

		return Utilities.getDistanceSq(x, y, result.x, result.y);
	}

	@Override
	public double getDistanceSq(double x, double y) {
		requireInitialized();
		if (unitZ != 0) {
			throw EngineUtils.runtimeError("This function is available for horizontal segments only: ", this);
		}
		// Before the start, the squared distance to the start is used. Otherwise the vector from
		// the point to the end is taken: beyond the end its squared length is returned, else its
		// squared length minus the squared projection, which is the perpendicular distance
		// squared. Example: segment (0,0)-(10,0) and point (4,3) give 36 + 9 - 36 = 9.
		double dx = x - startX;
		double dy = y - startY;
		double product = dx * unitX + dy * unitY;
		double addition;
		if (product <= 0) {
			addition = 0;
		} else {
			dx = endX-x;
			dy = endY-y;
			product = dx * unitX + dy * unitY;
			addition = product <= 0 ? 0 : Utilities.sqr(product);
		}
		double result = Utilities.getLengthSq(dx, dy) - addition;
		// Rounding in the subtraction can dip slightly below zero for points on the line.
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	@Override
	public double getNearestPoint(double x, double y, double z, Point result) {
		requireInitialized();
		
		double product = (x - startX) * unitX + (y - startY) * unitY + (z - startZ) * unitZ;
		if (product <= 0) {
			result.x = startX;
			result.y = startY;
			result.z = startZ;
		}
		else if (product >= cachedLength) {
			result.x = endX;
			result.y = endY;
			result.z = endZ;
		}
		else {
			result.x = startX + unitX * product;
			result.y = startY + unitY * product;
			result.z = startZ + unitZ * product;
		}

		return Utilities.getDistanceSq(x, y, z, result.x, result.y, result.z);
	}

	@Override
	public double getDistanceSq(double x, double y, double z) {
		requireInitialized();
		
		// Squared distance to the segment. The projection is clamped to the endpoints here.
		double scalarPower = Utilities.limit(0, (x - startX) * unitX + (y - startY) * unitY + (z - startZ) * unitZ, cachedLength);
		double result = Utilities.getDistanceSq(x, y, z, startX + unitX * scalarPower, startY + unitY * scalarPower, startZ + unitZ * scalarPower);
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	@Override
	public double getNearestPointOnRay2D(double x0, double y0, double x1, double y1, Point result) {
		// Returns -1 with result untouched when the ray and the segment do not meet. Otherwise
		// result gets the meeting point and the squared distance from (x0, y0) is returned.
		if (!Utilities.isRayIntersectingSegment(x0, y0, x1, y1, startX, startY, endX, endY)) {
			return -1;
		}
		// Both lines use slope-intercept form. A vertical direction has an infinite slope, which
		// is replaced by plus or minus 1e25 to keep the arithmetic finite.
		double segment_tangent = unitY/unitX;
		double ray_tangent = (y1-y0)/(x1-x0);

		// handle case when tangent is infinite
		if (segment_tangent == Double.POSITIVE_INFINITY) {
			segment_tangent = 1e25;
		}
		if (segment_tangent == Double.NEGATIVE_INFINITY) {
			segment_tangent = -1e25;
		}
		if (ray_tangent == Double.POSITIVE_INFINITY) {
			ray_tangent = 1e25;
		}
		if (ray_tangent == Double.NEGATIVE_INFINITY) {
			ray_tangent = -1e25;
		}
		// base points (as intercepts)
		double t1 = startY - segment_tangent * startX;
		double t2 = y0 - ray_tangent * x0;

		// if segments are parallel
		if (segment_tangent == ray_tangent) {
			// For parallel lines, dp projects the ray origin onto the segment vector. A value
			// within 0..squared length means the origin lies in the segment's span and is returned
			// with distance 0; otherwise the nearer endpoint is returned.
			double s1 = endX-startX;
			double s2 = endY-startY;
			double dp = (x0 - startX) * s1 + (y0 - startY) * s2;
			// check if infinitely large number of intersection points, otherwise finite
			if (dp >= 0 && dp <= Utilities.getLengthSq(s1, s2)) {
				result.setLocation(x0, y0);
				return 0;
			} else {
				double distance0 = Utilities.getDistanceSq(x0,y0,startX,startY);
				double distance1 = Utilities.getDistanceSq(x0,y0,endX,endY);
				if (distance0 <= distance1) {
					result.setLocation(startX, startY);
					return distance0;
				} else {
					result.setLocation(endX, endY);
					return distance1;
				}
			}
		}
		// calc solution
		result.x = (t2-t1)/(segment_tangent-ray_tangent);

		// check what tangent line has less tangent to X-axis
		if (Math.abs(endX - startX) > Math.abs(x1-x0)) {
			// y comes from the line with the wider x extent, which keeps a large substitute slope
			// out of the product.
			result.y = segment_tangent * result.x + t1;
		} else {
			result.y = ray_tangent * result.x + t2;
		}

		return Utilities.getDistanceSq(x0,y0,result.x,result.y);
	}

	@Override
	public double getOffsetOfPoint(double x, double y) {
		if (unitX != 0) {
			// The offset comes from x alone when the segment moves in x, else from y, and is
			// clamped to 0..cachedLength. Example: segment (0,0)-(6,8) and x = 3 give 3 / 0.6 = 5.
			return Utilities.limit(0, (x - startX) / unitX, cachedLength);
		} else if (unitY != 0) {
			return Utilities.limit(0, (y - startY) / unitY, cachedLength);
		} else {
			return 0;
		}
	}

	@Override
	public void addTo(Path2D path) {
		// Only the end is appended, so the path's current point must already be this segment's
		// start.
		path.lineTo(endX, endY);
	}

	@Override
	public String toString() {
		return "(" + startX + ", " + startY + ", " + startZ + ")-line-" + "(" + endX + ", " + endY + ", " +endZ + ")";
	}
	@Override
	public List<Shape> convertToShapes()
	{
		List<Shape> vertices = new ArrayList<>();
		// The 2D shape drops the z coordinates.
		vertices.add(new Line2D.Double(startX, startY, endX, endY));
		return vertices;
	}
}
