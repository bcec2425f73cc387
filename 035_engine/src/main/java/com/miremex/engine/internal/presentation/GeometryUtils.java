/*
 * Tests whether shapes, given as rectangles that may be rotated or scaled, meet a BoundingBox, and
 * maps a box into a shape's local frame. intersectsShape turns a shape's vertex arrays into an
 * offset rectangle and passes it to intersectsTransformedRect together with the shape's rotation
 * and scale. Rotation and scale within EPSILON of the identity take cheaper paths.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.presentation.Shape;

import org.joml.Matrix4d;
import org.joml.Vector3d;

public class GeometryUtils {

	private static final double EPSILON = 0.001;

	public static boolean intersectsShape(BoundingBox b, Shape s, double[] xArr, double[] yArr) {
		// Empty coordinate arrays never intersect. Otherwise the extremes are shifted by the
		// shape's position, e.g. xArr {-5, 5} with getX() 100 gives 95 to 105.
		if (xArr.length == 0 || yArr.length == 0) {
			return false;
		}
		double minX = UtilitiesArray.min(xArr) + s.getX();
		double maxX = UtilitiesArray.max(xArr) + s.getX();
		double minY = UtilitiesArray.min(yArr) + s.getY();
		double maxY = UtilitiesArray.max(yArr) + s.getY();
		return intersectsTransformedRect(b, minX, minY, maxX - minX, maxY - minY, s.getRotation(), s.getScaleX(), s.getScaleY());
	}

	public static boolean intersectsTransformedRect(BoundingBox b, double ax, double ay, double width, double height,	double rotation, double scaleX, double scaleY) {
		// fast path for unrotated shapes
		if (Math.abs(rotation) < EPSILON) {			
			// Inclusive comparisons, so touching edges count as intersecting. Scale stretches the
			// rectangle from its (ax, ay) corner.
			if (
					ax <= b.getMaxX() &&
					ax + width * scaleX >= b.getMinX() &&
					ay <= b.getMaxY() &&
					ay + height * scaleY >= b.getMinY()				
			) {
				return true;
			}
			return false;
		}
		
		// transform the centre of the rectangle and compute distance to the farthest vertex
		Point point = new Point(width / 2.0, height / 2.0, 0.0);
		PointTransform.transform(point, ax, ay, rotation, scaleX, scaleY);
		double maxOffset = Math.sqrt(Math.pow(width / 2, 2) + Math.pow(height / 2, 2)) * Math.max(scaleX, scaleY);
		
		// These comparisons are strict, unlike the fast path above.
		if(point.x > b.getMinX() - maxOffset && point.x < b.getMaxX() + maxOffset
			&& 
			point.y > b.getMinY() - maxOffset && point.y < b.getMaxY() + maxOffset) {
			return true;
		}
		return false;
	}
	
	public static BoundingBox transformBounds(BoundingBox b, double originX, double originY, double scaleX, double scaleY, double rotation) {
		// With identity rotation and scale, the box is only shifted by minus the origin, e.g.
		// (10,10)-(20,20) with origin (5,5) becomes (5,5)-(15,15). Both branches change b and
		// return it, so pass copy() to keep the original.
		if (Math.abs(rotation) < EPSILON && Math.abs(scaleX - 1) < EPSILON && Math.abs(scaleY - 1) < EPSILON) {
			b.setMinX(b.getMinX() - originX);
			b.setMinY(b.getMinY() - originY);
			b.setMaxX(b.getMaxX() - originX);
			b.setMaxY(b.getMaxY() - originY);
			return b;
		}
		// The inverse of translate-rotate-scale maps world coordinates into the shape's local
		// frame.
		Matrix4d m = new Matrix4d().translate(originX, originY, 0).rotateZ(rotation).scale(scaleX, scaleY, 1).invertAffine();

		// transform all corners
		Matrix4d bottomLeft = new Matrix4d().translate(b.getMinX(), b.getMinY(), 0);
		Matrix4d topRight = new Matrix4d().translate(b.getMaxX(), b.getMaxY(), 0);
		Matrix4d topLeft = new Matrix4d().translate(b.getMinX(), b.getMaxY(), 0);
		Matrix4d bottomRight = new Matrix4d().translate(b.getMaxX(), b.getMinY(), 0);
		Vector3d v1 = new Matrix4d(m).mul(bottomLeft).getTranslation(new Vector3d());
		Vector3d v2 = new Matrix4d(m).mul(topRight).getTranslation(new Vector3d());
		Vector3d v3 = new Matrix4d(m).mul(topLeft).getTranslation(new Vector3d());
		Vector3d v4 = new Matrix4d(m).mul(bottomRight).getTranslation(new Vector3d());
		// All four corners are needed because a rotation can move any corner to an extreme. The
		// result is the axis-aligned box around them, which can be larger than the rotated box
		// itself.
		b.setMinX(Math.min(Math.min(v1.x, v2.x), Math.min(v3.x, v4.x)));
		b.setMinY(Math.min(Math.min(v1.y, v2.y), Math.min(v3.y, v4.y)));
		b.setMaxX(Math.max(Math.max(v1.x, v2.x), Math.max(v3.x, v4.x)));
		b.setMaxY(Math.max(Math.max(v1.y, v2.y), Math.max(v3.y, v4.y)));

		return b;
	}
}
