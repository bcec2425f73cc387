package com.miremex.engine.internal.presentation;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Placement of a shape given by its position, rotation and scale: points to and from its local
 * frame, hit test of its rectangle, and per-thread scratch buffers for drawing it.
 */
public final class TransformUtils {

    private TransformUtils() {
    }

    /**
     * Per thread: the points (0, 0), (1, 0) and (0, 1) in slots 0 to 5, and room for three
     * transformed points in slots 6 to 11.
     */
    public static final ThreadLocal<double[]> coordBuffer =
            ThreadLocal.withInitial(() -> new double[] { 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0 });

    public static final ThreadLocal<Rectangle2D.Double> rectBuffer = ThreadLocal.withInitial(Rectangle2D.Double::new);

    /** X of (px, py) in the frame of a shape at (x, y), rotated (radians, clockwise on screen) and scaled along x. */
    public static double toLocalX(double px, double py, double x, double y, double rotation, double scaleX) {
        double dx = px - x;
        double dy = py - y;
        if (rotation != 0) {
            return (dx * Math.cos(rotation) + dy * Math.sin(rotation)) / scaleX;
        }
        return dx / scaleX;
    }

    /** Y of (px, py) in the frame of a shape at (x, y), rotated and scaled along y. */
    public static double toLocalY(double px, double py, double x, double y, double rotation, double scaleY) {
        double dx = px - x;
        double dy = py - y;
        if (rotation != 0) {
            return (dy * Math.cos(rotation) - dx * Math.sin(rotation)) / scaleY;
        }
        return dy / scaleY;
    }

    /** Inside the rectangle from (0, 0) to (width, height); negative sizes extend the other way. */
    public static boolean isInside(double x, double y, double width, double height) {
        return between(x, width) && between(y, height);
    }

    private static boolean between(double v, double size) {
        return size >= 0 ? 0 <= v && v <= size : size <= v && v <= 0;
    }

    /**
     * Sets the base transform (null keeps the current one), then moves to (x, y), rotates and
     * scales.
     */
    public static void applyTransform(Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY) {
        if (at != null) {
            g.setTransform(at);
        }
        g.translate(x, y);
        if (rotation != 0) {
            g.rotate(rotation);
        }
        if (scaleX != 1 || scaleY != 1) {
            g.scale(scaleX, scaleY);
        }
    }
}
