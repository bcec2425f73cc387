/*
 * Static geometry helpers for culling shapes against a view rectangle. intersectsShape turns a
 * shape's coordinate arrays into a rectangle offset by the shape's position and passes it with
 * rotation and scale to intersectsRotatedRect. That method tests exactly when rotation is near
 * zero and otherwise tests a circle around the center. transformBounds maps bounds into a shape's
 * local frame, changing and returning the same Bounds instance.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.presentation.Shape;

import org.joml.Matrix4d;
import org.joml.Vector3d;

public class ShapeBounds {
    private static final double EPSILON = 0.001;

    public static boolean intersectsShape(Bounds bounds, Shape shape, double[] xs, double[] ys) {
        // Empty coordinate arrays mean no geometry, so the shape never intersects.
        if (xs.length == 0 || ys.length == 0) return false;
        double minX = UtilitiesArray.min(xs) + shape.getX();
        double maxX = UtilitiesArray.max(xs) + shape.getX();
        double minY = UtilitiesArray.min(ys) + shape.getY();
        double maxY = UtilitiesArray.max(ys) + shape.getY();

        return intersectsRotatedRect(bounds, minX, minY, maxX - minX, maxY - minY,
                shape.getRotation(), shape.getScaleX(), shape.getScaleY());
    }

    public static boolean intersectsRotatedRect(Bounds bounds,
                                                double x, double y, double width, double height,
                                                double alpha, double scaleX, double scaleY) {
        if (Math.abs(alpha) < EPSILON) { //no need in rotating the shape, can simply check the rectangle
            // Scale applies to width and height only, with x, y taken as the scaled rectangle's
            // corner.
            return x <= bounds.getMaxX() && x + width * scaleX >= bounds.getMinX()
                    && y <= bounds.getMaxY() && y + height * scaleY >= bounds.getMinY();
        }

        //find the center of the shape rectangle and rotate it
        Point pCenterBB = new Point(width / 2.0, height / 2.0, 0);
        // Moves the local center into bounds space using the origin, angle and scale.
        GeometryUtil.rotatePoint(pCenterBB, x, y, alpha, scaleX, scaleY);

        // d is the half-diagonal times the larger scale, the radius of a circle enclosing the
        // rotated rectangle; width 6, height 8 and scales 1 and 2 give d = 5 * 2 = 10.
        double d = Math.sqrt(Math.pow(width / 2.0, 2) + Math.pow(height / 2.0, 2)) * Math.max(scaleX, scaleY);

        // Widens the bounds by d on each side and tests the center against them with strict
        // comparisons, so a rectangle counts as intersecting when only its enclosing circle
        // reaches the bounds.
        final boolean containtsPointOutsideArea = pCenterBB.x > bounds.getMinX() - d && pCenterBB.x < bounds.getMaxX() + d
                && pCenterBB.y > bounds.getMinY() - d && pCenterBB.y < bounds.getMaxY() + d;

        return containtsPointOutsideArea;
    }

    public static Bounds transformBounds(Bounds bounds,
                                         double x, double y,
                                         double scaleX, double scaleY,
                                         double rotation) {
        // With no rotation and unit scale, subtracting the shape's position is enough; bounds
        // ((100,100),(200,200)) with a shape at (50, 20) become ((50,80),(150,180)).
        if (Math.abs(rotation) < EPSILON && Math.abs(scaleX - 1) < EPSILON && Math.abs(scaleY - 1) < EPSILON) {
            //no need in rotating the shape, can simply check the rectangle
            bounds.setMinX(bounds.getMinX() - x);
            bounds.setMinY(bounds.getMinY() - y);
            bounds.setMaxX(bounds.getMaxX() - x);
            bounds.setMaxY(bounds.getMaxY() - y);
        } else {
            // Inverse of the shape's translate-rotate-scale transform, mapping bounds coordinates
            // into the shape's local frame.
            Matrix4d M = new Matrix4d().translate(x, y, 0)
                    .rotateZ(rotation)
                    .scale(scaleX, scaleY, 1)
                    .invertAffine();
            Matrix4d minMin = new Matrix4d().translate(bounds.getMinX(), bounds.getMinY(), 0);
            Matrix4d maxMax = new Matrix4d().translate(bounds.getMaxX(), bounds.getMaxY(), 0);

            Matrix4d maxMin = new Matrix4d().translate(bounds.getMinX(), bounds.getMaxY(), 0);
            Matrix4d minMax = new Matrix4d().translate(bounds.getMaxX(), bounds.getMinY(), 0);

            // All four corners are mapped because after rotation any of them can be the extreme in
            // x or y; the resulting box encloses them and can be larger than the original area.
            Vector3d pMinMin = new Matrix4d(M).mul(minMin).getTranslation(new Vector3d());
            Vector3d pMaxMax = new Matrix4d(M).mul(maxMax).getTranslation(new Vector3d());
            Vector3d pMaxMin = new Matrix4d(M).mul(maxMin).getTranslation(new Vector3d());
            Vector3d pMinMax = new Matrix4d(M).mul(minMax).getTranslation(new Vector3d());

            bounds.setMinX(Math.min(Math.min(pMinMin.x, pMaxMax.x), Math.min(pMaxMin.x, pMinMax.x)));
            bounds.setMinY(Math.min(Math.min(pMinMin.y, pMaxMax.y), Math.min(pMaxMin.y, pMinMax.y)));
            bounds.setMaxX(Math.max(Math.max(pMinMin.x, pMaxMax.x), Math.max(pMaxMin.x, pMinMax.x)));
            bounds.setMaxY(Math.max(Math.max(pMinMin.y, pMaxMax.y), Math.max(pMaxMin.y, pMinMax.y)));
        }
        return bounds;
    }
}
