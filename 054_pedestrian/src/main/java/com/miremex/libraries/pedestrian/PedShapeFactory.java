/*
 * Converts engine presentation shapes and space-markup elements into the library's points, lines
 * and polylines, and holds the scale, rotate and translate helpers they share. A presentation
 * shape goes through its own scale, rotation and position, then through each enclosing group
 * outward to the top, in that order each time. Markup elements are read with fewer steps, from
 * their stored coordinates, rotation and position. Every transform helper changes the given points
 * themselves, so a line or polyline passed in is modified, not copied.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePixel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;

final class PedShapeFactory {
    /**
     * Starts from the pixel's position, applies the pixel's own scale and rotation, then walks up
     * the group chain. A pixel at (10, 0) inside an unscaled, unrotated group at (100, 50) ends at
     * (110, 50).
     */
    private static PedPoint2D toPoint(ShapePixel shape) {
        PedPoint2D point = new PedPoint2D(shape.getX(), shape.getY());
        scale(point, shape.getScaleX(), shape.getScaleY());
        rotate(point, shape.getRotation());

        // Innermost group first: each group's transform runs on coordinates already expressed in
        // that group's frame.
        ShapeGroup ancestor = shape.getGroup();
        while (ancestor != null) {
            scale(point, ancestor.getScaleX(), ancestor.getScaleY());
            rotate(point, ancestor.getRotation());
            translate(point, ancestor.getX(), ancestor.getY());
            ancestor = ancestor.getGroup();
        }

        return point;
    }

    /**
     * Attractors and service points map directly to their stored x and y, with no transform.
     */
    static PedPoint2D toPoint(Attractor attractor) {
        return new PedPoint2D(attractor.getX(), attractor.getY());
    }

    private static PolyLine toPolyline(ShapeRectangle shape) {
        // Corners run in order from the local origin: (0,0), (w,0), (w,h), (0,h). They are scaled
        // and rotated about that origin, then moved to the shape position, so rotation turns the
        // rectangle about its first corner.
        PedPoint2D[] vertices = new PedPoint2D[]{new PedPoint2D(0, 0), new PedPoint2D(shape.getWidth(), 0), new PedPoint2D(shape.getWidth(), shape.getHeight()), new PedPoint2D(0, shape.getHeight())};
        PolyLine line = new PolyLine(vertices, true);
        scale(line, shape.getScaleX(), shape.getScaleY());
        rotate(line, shape.getRotation());
        translate(line, shape.getX(), shape.getY());

        ShapeGroup ancestor = shape.getGroup();
        while (ancestor != null) {
            scale(line, ancestor.getScaleX(), ancestor.getScaleY());
            rotate(line, ancestor.getRotation());
            translate(line, ancestor.getX(), ancestor.getY());
            ancestor = ancestor.getGroup();
        }

        return line;
    }

    /**
     * Target-line points are offsets from the line's position; only a translation is applied, and
     * the result is open.
     */
    static PolyLine toPolyline(TargetLine line) {
        PedPoint2D[] points = new PedPoint2D[line.getNPoints()];

        for (int i = 0; i < points.length; i++) {
            double x = line.getPointDx(i);
            double y = line.getPointDy(i);
            points[i] = new PedPoint2D(x, y);
        }

        translate(points, line.getX(), line.getY());
        return new PolyLine(points, false);
    }

    /**
     * Same pipeline as the rectangle, but the point offsets come from the shape and its closed
     * flag is kept.
     */
    private static PolyLine toPolyline(ShapePolyLine shape) {
        PedPoint2D[] points = new PedPoint2D[shape.getNPoints()];

        for (int i = 0; i < points.length; i++) {
            double x = shape.getPointDx(i);
            double y = shape.getPointDy(i);
            points[i] = new PedPoint2D(x, y);
        }

        PolyLine line = new PolyLine(points, shape.isClosed());
        scale(line, shape.getScaleX(), shape.getScaleY());
        rotate(line, shape.getRotation());
        translate(line, shape.getX(), shape.getY());

        ShapeGroup ancestor = shape.getGroup();
        while (ancestor != null) {
            scale(line, ancestor.getScaleX(), ancestor.getScaleY());
            rotate(line, ancestor.getRotation());
            translate(line, ancestor.getX(), ancestor.getY());
            ancestor = ancestor.getGroup();
        }

        return line;
    }

    /**
     * Built directly from the stored start and end coordinates, with no transform.
     */
    static PedLine toLine(PedFlowStatistics statistics) {
        PedPoint2D endPoint1 = new PedPoint2D(statistics.getStartX(), statistics.getStartY());
        PedPoint2D endPoint2 = new PedPoint2D(statistics.getEndX(), statistics.getEndY());
        return new PedLine(endPoint1, endPoint2);
    }

    static PedLine toLine(ServiceLine servicePoint) {
        PedPoint2D endPoint1 = new PedPoint2D(servicePoint.getStartX(), servicePoint.getStartY());
        PedPoint2D endPoint2 = new PedPoint2D(servicePoint.getEndX(), servicePoint.getEndY());
        return new PedLine(endPoint1, endPoint2);
    }

    static PedPoint2D toPoint(ServicePoint servicePoint) {
        return new PedPoint2D(servicePoint.getX(), servicePoint.getY());
    }

    /**
     * Starts at the local origin and ends at (dx, dy); dx 3, dy 0 rotated by π/2 gives (0, 3)
     * before translation.
     */
    private static PedLine toLine(ShapeLine shape) {
        PedPoint2D endPoint1 = new PedPoint2D(0, 0);
        PedPoint2D endPoint2 = new PedPoint2D(shape.getDx(), shape.getDy());
        PedLine line = new PedLine(endPoint1, endPoint2);
        scale(line, shape.getScaleX(), shape.getScaleY());
        rotate(line, shape.getRotation());
        translate(line, shape.getX(), shape.getY());

        for(ShapeGroup ancestor = shape.getGroup(); ancestor != null; ancestor = ancestor.getGroup()) {
            scale(line, ancestor.getScaleX(), ancestor.getScaleY());
            rotate(line, ancestor.getRotation());
            translate(line, ancestor.getX(), ancestor.getY());
        }

        return line;
    }

    /**
     * Returns null for area nodes that are neither rectangular nor polygonal.
     */
    static PolyLine toPolyline(AreaNode node) {
        if (node instanceof RectangularNode) {
            return toPolyline((RectangularNode)node);
        } else {
            return node instanceof PolygonalNode ? toPolyline((PolygonalNode)node) : null;
        }
    }

    /**
     * Rotation is applied but no scale, then the rectangle is moved to the node position.
     */
    private static PolyLine toPolyline(RectangularNode node) {
        PedPoint2D[] vertices = new PedPoint2D[]{new PedPoint2D(0, 0), new PedPoint2D(node.getWidth(), 0), new PedPoint2D(node.getWidth(), node.getHeight()), new PedPoint2D(0, node.getHeight())};
        PolyLine line = new PolyLine(vertices, true);
        rotate(line, node.getRotation());
        translate(line, node.getX(), node.getY());
        return line;
    }

    /**
     * Only translated: the polygon's point offsets are moved by the node position, and the ring is
     * closed.
     */
    private static PolyLine toPolyline(PolygonalNode node) {
        PedPoint2D[] points = new PedPoint2D[node.getNPoints()];

        for (int i = 0; i < points.length; i++) {
            double x = node.getPointDx(i);
            double y = node.getPointDy(i);
            points[i] = new PedPoint2D(x, y);
        }

        PolyLine line = new PolyLine(points, true);
        translate(line, node.getX(), node.getY());
        return line;
    }

    static PedLine toLine(MarkupSegmentLine segment) {
        PedPoint2D endPoint1 = new PedPoint2D(segment.getStartX(), segment.getStartY());
        PedPoint2D endPoint2 = new PedPoint2D(segment.getEndX(), segment.getEndY());
        return new PedLine(endPoint1, endPoint2);
    }

    // Points run backwards: from the end of the last segment to the start of the first one
    private static PolyLine toPolyline(QueuePath path) {
        // Needs at least one segment; n segments give n + 1 points. Only each segment's start and
        // the last segment's end are read, so gaps between segments are not kept. For A
        // (0,0)-(1,0) followed by B (1,0)-(2,0), the result is (2,0), (1,0), (0,0).
        PedPoint2D[] points = new PedPoint2D[path.getSegmentCount() + 1];
        double x = path.getSegment(path.getSegmentCount() - 1).getEndX();
        double y = path.getSegment(path.getSegmentCount() - 1).getEndY();
        points[0] = new PedPoint2D(x, y);

        for(int i = 0; i < path.getSegmentCount(); ++i) {
            x = path.getSegment(path.getSegmentCount() - i - 1).getStartX();
            y = path.getSegment(path.getSegmentCount() - i - 1).getStartY();
            points[i + 1] = new PedPoint2D(x, y);
        }

        return new PolyLine(points, false);
    }

    /**
     * Uniform scaling passes the same factor for x and y to the per-axis version.
     */
    static void scale(PedLine line, double scale) {
        scale(line, scale, scale);
    }

    private static void scale(PedLine line, double sx, double sy) {
        scale(line.getPoints(), sx, sy);
    }

    static void scale(PolyLine line, double scale) {
        scale(line, scale, scale);
    }

    private static void scale(PolyLine line, double sx, double sy) {
        scale(line.getVertices(), sx, sy);
    }

    private static void scale(PedPoint2D[] points, double sx, double sy) {
        PedPoint2D[] array = points;
        int length = points.length;

        for (int i = 0; i < length; ++i) {
            PedPoint2D point = array[i];
            scale(point, sx, sy);
        }

    }

    static void scale(PedPoint2D point, double scale) {
        scale(point, scale, scale);
    }

    /**
     * Scales about the origin, not the shape's centre: (2, 3) by 2 and 0.5 gives (4, 1.5).
     */
    private static void scale(PedPoint2D point, double sx, double sy) {
        point.set(point.getX() * sx, point.getY() * sy);
    }

    static void rotate(PedLine line, double theta) {
        rotate(line.getPoints(), theta);
    }

    private static void rotate(PolyLine line, double theta) {
        rotate(line.getVertices(), theta);
    }

    /**
     * Sine and cosine are computed once and reused for every point.
     */
    private static void rotate(PedPoint2D[] points, double theta) {
        double sin = Math.sin(theta);
        double cos = Math.cos(theta);
        PedPoint2D[] array = points;
        int length = points.length;

        for (int i = 0; i < length; ++i) {
            PedPoint2D point = array[i];
            PedShapeFactory.rotate(point, sin, cos);
        }

    }

    static void rotate(PedPoint2D point, double theta) {
        double sin = Math.sin(theta);
        double cos = Math.cos(theta);
        rotate(point, sin, cos);
    }

    /**
     * Applies the standard rotation matrix for the angle whose sine and cosine are given, so (1,
     * 0) at 90 degrees becomes (0, 1). Both new coordinates are computed from the old ones before
     * set is called.
     */
    private static void rotate(PedPoint2D point, double sin, double cos) {
        point.set(point.getX() * cos - point.getY() * sin, point.getX() * sin + point.getY() * cos);
    }

    static void translate(PedLine line, double tx, double ty) {
        translate(line.getPoints(), tx, ty);
    }

    private static void translate(PolyLine line, double tx, double ty) {
        translate(line.getVertices(), tx, ty);
    }

    private static void translate(PedPoint2D[] points, double tx, double ty) {
        PedPoint2D[] array = points;
        int length = points.length;

        for (int i = 0; i < length; ++i) {
            PedPoint2D point = array[i];
            translate(point, tx, ty);
        }

    }

    /**
     * Adds the offset in place: (1, 2) moved by (10, 20) becomes (11, 22).
     */
    static void translate(PedPoint2D point, double tx, double ty) {
        point.set(point.getX() + tx, point.getY() + ty);
    }

    /**
     * The first point becomes the shape position, and the second is stored relative to it as dx
     * and dy.
     */
    private static ShapeLine lineToShapeLine(PedLine line) {
        ShapeLine shape = new ShapeLine();
        shape.setX(line.getPoint(0).getX());
        shape.setY(line.getPoint(0).getY());
        shape.setDx(line.getPoint(1).getX() - line.getPoint(0).getX());
        shape.setDy(line.getPoint(1).getY() - line.getPoint(0).getY());
        return shape;
    }

    /**
     * Position is set to the origin, so each vertex's absolute coordinates are stored directly as
     * point offsets.
     */
    private static ShapePolyLine polyLineToShape(PolyLine line) {
        ShapePolyLine shape = new ShapePolyLine();
        PedPoint2D[] vertices = line.getVertices();
        shape.setNPoints(vertices.length);
        shape.setX(0.0D);
        shape.setY(0.0D);

        for (int i = 0; i < vertices.length; i++) {
            shape.setPointDx(i, vertices[i].getX());
            shape.setPointDy(i, vertices[i].getY());
        }

        return shape;
    }
}
