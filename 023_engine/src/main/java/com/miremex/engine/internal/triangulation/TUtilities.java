/*
 * Static geometry helpers for triangulations. They read x and y from vertices and pass them to
 * Utilities routines for distance, intersection and collinearity, and they add their own
 * circumcircle test. No state is kept.
 */
package com.miremex.engine.internal.triangulation;

import com.miremex.engine.Utilities;

public class TUtilities {

    public static final boolean DEBUG = false;

    /**
     * Delegates with the edge's source and target as the segment ends and the vertex as the point.
     */
    public static double getDistance(ITEdge<?, ?, ?, ?> edge, ITVertex<?, ?, ?, ?> vertex) {
        return getDistance((ITVertex<?, ?, ?, ?>) edge.getSource(), (ITVertex<?, ?, ?, ?>) edge.getTarget(), vertex);
    }

    public static double getDistance(ITVertex<?, ?, ?, ?> v1, ITVertex<?, ?, ?, ?> v2, ITVertex<?, ?, ?, ?> pt) {
        return Utilities.getDistanceFromPointToSegment(v1.getX(), v1.getY(), v2.getX(), v2.getY(), pt.getX(), pt.getY());
    }

    public static double getDistance(ITVertex<?, ?, ?, ?> v1, ITVertex<?, ?, ?, ?> v2) {
        return Utilities.getDistance(v1.getX(), v1.getY(), v2.getX(), v2.getY());
    }

    public static boolean isIntersect(ITEdge<?, ?, ?, ?> e1, ITEdge<?, ?, ?, ?> e2) {
        return isIntersect((ITVertex<?, ?, ?, ?>) e1.getSource(), (ITVertex<?, ?, ?, ?>) e1.getTarget(), (ITVertex<?, ?, ?, ?>) e2.getSource(), (ITVertex<?, ?, ?, ?>) e2.getTarget());
    }

    public static boolean isIntersect(ITVertex<?, ?, ?, ?> v1, ITVertex<?, ?, ?, ?> v2, ITVertex<?, ?, ?, ?> v3, ITVertex<?, ?, ?, ?> v4) {
        return Utilities.isLineIntersectingLine(v1.getX(), v1.getY(), v2.getX(), v2.getY(), v3.getX(), v3.getY(), v4.getX(), v4.getY());
    }

    /**
     * Needs at least three vertices; only indexes 0 to 2 are read.
     */
    public static boolean inCircumcircle(ITTriangle<?, ?, ?, ?> triangle, double x, double y, double eps) {
        return inCircumcircle(triangle.getVertices().get(0).getX(), triangle.getVertices().get(0).getY(),
                triangle.getVertices().get(1).getX(), triangle.getVertices().get(1).getY(),
                triangle.getVertices().get(2).getX(), triangle.getVertices().get(2).getY(),
                x, y, eps);
    }

    /**
     * Finds the circumcenter where the perpendicular bisectors of AB and BC meet, takes the
     * squared radius from B, and compares it with the point's squared distance. A horizontal edge
     * has a vertical bisector, so its midpoint x gives cenx directly. Example: A(0,0), B(2,0),
     * C(0,2) takes the first branch, with m2=1, center (1,1) and rad2=2; (1,1) gives true, (2,2)
     * lies on the circle and gives true, and (3,3) gives d2=8 and false.
     */
    public static boolean inCircumcircle(double ax, double ay, double bx, double by, double cx, double cy, double x, double y, double eps) {
        // Three y values that all lie within eps form a near-horizontal row with no usable circle,
        // so the result is false.
        if (Math.abs(ay - by) < eps && Math.abs(by - cy) < eps) {
            return false;
        }

        double cenx, ceny;

        if (Math.abs(ay - by) < eps) {
            double m2 = -(cx - bx) / (cy - by);
            double mx2 = (bx + cx) / 2;
            double my2 = (by + cy) / 2;
            cenx = (bx + ax) / 2;
            ceny = m2 * (cenx - mx2) + my2;
        } else if (Math.abs(cy - by) < eps) {
            double m1 = -(bx - ax) / (by - ay);
            double mx1 = (ax + bx) / 2;
            double my1 = (ay + by) / 2;
            cenx = (cx + bx) / 2;
            ceny = m1 * (cenx - mx1) + my1;
        } else {
            double m1 = -(bx - ax) / (by - ay);
            double m2 = -(cx - bx) / (cy - by);
            double mx1 = (ax + bx) / 2;
            double mx2 = (bx + cx) / 2;
            double my1 = (ay + by) / 2;
            double my2 = (by + cy) / 2;
            cenx = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
            ceny = m1 * (cenx - mx1) + my1;
        }

        double dx = bx - cenx;
        double dy = by - ceny;
        double rad2 = dx * dx + dy * dy;

        dx = x - cenx;
        dy = y - ceny;

        double d2 = dx * dx + dy * dy;

        // eps serves both as the y tolerance above and as a margin on squared distances here.
        return (d2 <= rad2) || Math.abs(d2 - rad2) < eps;
    }

    public static boolean isVertexOnTheLine(ITVertex<?, ?, ?, ?> vertex, ITVertex<?, ?, ?, ?> lineVertex1, ITVertex<?, ?, ?, ?> lineVertex2) {
        return Utilities.isPointOnTheSameLine(vertex.getX(), vertex.getY(), lineVertex1.getX(), lineVertex1.getY(), lineVertex2.getX(), lineVertex2.getY());
    }
}
