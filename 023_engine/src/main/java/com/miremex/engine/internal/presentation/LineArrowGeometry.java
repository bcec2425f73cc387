package com.miremex.engine.internal.presentation;

import com.miremex.engine.AbstractShapeGISMap;
import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.markup.BulkConveyorBelt;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.Pipe;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ImageCache;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.TextAlignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Java2D drawing and hit testing helpers of the presentation: shapes given by a position, rotation
 * and scale in the coordinates of a base transform, lines with arrows, strokes for the line styles,
 * text, images, CAD drawings, markup paths and the icons of model elements (statecharts, system
 * dynamics, action charts, data elements).
 * <p>
 * Conventions: a shape at (x, y) with a rotation (radians, clockwise on screen) and scale draws its
 * local geometry after translate(x, y), rotate(rotation), scale(scaleX, scaleY). A text is anchored
 * at the top of its first line. Ovals and arcs are given by their radii around (x, y).
 */
public final class LineArrowGeometry {

    private LineArrowGeometry() {
    }

    /** How a model element (event, transition) is highlighted by its activity. */
    public enum ActivityState {
        INACTIVE,
        SCHEDULED,
        CURRENT
    }

    // ---------------------------------------------------------------------------------------------
    // Fonts, strokes and per-thread scratch objects
    // ---------------------------------------------------------------------------------------------

    public static final Font defaultFont = PresentationUtils.getDefaultFont();
    public static final Font font = defaultFont;
    public static final Font textFont = new Font(Font.DIALOG, Font.PLAIN, 12);
    public static final Font axisFont = new Font(Font.DIALOG, Font.PLAIN, 10);
    public static final Font titleFont = new Font(Font.DIALOG, Font.BOLD, 12);
    private static final Font labelFont = new Font(Font.DIALOG, Font.PLAIN, 10);
    private static final Font iconFont = new Font(Font.DIALOG, Font.BOLD, 9);

    private static final BasicStroke DEFAULT_STROKE = new BasicStroke(1f);
    private static final BasicStroke THINNEST_STROKE = new BasicStroke(0f);
    private static final BasicStroke OUTLINE_STROKE = PresentationUtils.getOutlineStroke();
    private static final BasicStroke MARKER_STROKE = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    private static final BasicStroke SWITCH_STROKE = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /** Antialiased, fractional-metrics context used to measure texts outside painting. */
    public static final ThreadLocal<FontRenderContext> fontRenderContext = PresentationUtils.fontRenderContext;
    public static final ThreadLocal<FontRenderContext> FONT_RENDER_CONTEXT = fontRenderContext;

    public static final ThreadLocal<Line2D.Double> lineCache = ThreadLocal.withInitial(Line2D.Double::new);
    public static final ThreadLocal<Line2D.Double> tempLine = ThreadLocal.withInitial(Line2D.Double::new);
    public static final ThreadLocal<Rectangle2D.Double> tempRectangle = ThreadLocal.withInitial(Rectangle2D.Double::new);
    public static final ThreadLocal<Rectangle2D.Double> TEMP_RECTANGLE = tempRectangle;
    public static final ThreadLocal<RoundRectangle2D.Double> roundRectangle = PresentationUtils.tempRoundRect;
    public static final ThreadLocal<GeneralPath> SHARED_PATH = ThreadLocal.withInitial(GeneralPath::new);

    /** Distance in pixels within which a click still hits a thin line. */
    private static final double CLICK_TOLERANCE = 3;

    /**
     * Prepares the shared drawing state once per run: loads the fonts so the first frame does not
     * pay for it.
     */
    public static void initialize() {
        FontRenderContext frc = fontRenderContext.get();
        defaultFont.getStringBounds("0", frc);
        textFont.getStringBounds("0", frc);
    }

    public static Font defaultFont() {
        return defaultFont;
    }

    public static Font getDefaultFont() {
        return defaultFont;
    }

    public static Font getDefaultFont(int size) {
        return defaultFont.deriveFont((float) size);
    }

    public static Font measureFont() {
        return textFont;
    }

    public static Font getLabelFont() {
        return labelFont;
    }

    /**
     * Converts a font size designed for a 96 dpi screen to the resolution of this screen.
     *
     * @throws java.awt.HeadlessException where there is no screen
     */
    public static int getAdjustedFontSize(int size) {
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        return Math.max(1, Math.round(size * dpi / 96f));
    }

    public static BasicStroke defaultStroke() {
        return DEFAULT_STROKE;
    }

    public static BasicStroke getDefaultStroke() {
        return DEFAULT_STROKE;
    }

    public static BasicStroke createStroke() {
        return DEFAULT_STROKE;
    }

    public static BasicStroke getThinnestStroke() {
        return THINNEST_STROKE;
    }

    public static BasicStroke outlineStroke() {
        return OUTLINE_STROKE;
    }

    public static BasicStroke getOutlineStroke() {
        return OUTLINE_STROKE;
    }

    public static BasicStroke markerStroke() {
        return MARKER_STROKE;
    }

    public static BasicStroke createSwitchStroke() {
        return SWITCH_STROKE;
    }

    /**
     * Stroke of a line of the given width and style. Dots and dashes grow with the width. Round
     * joins and caps suit outlines of areas; otherwise the line ends flat with mitred corners.
     */
    public static BasicStroke createStroke(float width, LineStyle style, boolean roundJoins) {
        int cap = roundJoins ? BasicStroke.CAP_ROUND : BasicStroke.CAP_BUTT;
        int join = roundJoins ? BasicStroke.JOIN_ROUND : BasicStroke.JOIN_MITER;
        if (style == null || style == LineStyle.LINE_STYLE_SOLID) {
            if (width == 1f && !roundJoins) {
                return DEFAULT_STROKE;
            }
            return new BasicStroke(width, cap, join);
        }
        float unit = Math.max(width, 1f);
        float[] dash = style == LineStyle.LINE_STYLE_DOTTED
                ? new float[] { unit, 2 * unit }
                : new float[] { 4 * unit, 4 * unit };
        return new BasicStroke(width, BasicStroke.CAP_BUTT, join, 10f, dash, 0f);
    }

    public static void setStroke(Graphics2D g, float width, LineStyle style, boolean roundJoins) {
        g.setStroke(createStroke(width, style, roundJoins));
    }

    public static void setLineStyle(Graphics2D g, float width, LineStyle style, boolean roundJoins) {
        setStroke(g, width, style, roundJoins);
    }

    public static void applyStroke(Graphics2D g, float width, LineStyle style, boolean roundJoins) {
        setStroke(g, width, style, roundJoins);
    }

    // ---------------------------------------------------------------------------------------------
    // Paint, clip and transforms
    // ---------------------------------------------------------------------------------------------

    public static void setPaint(Graphics2D g, Paint paint) {
        if (paint != null) {
            g.setPaint(paint);
        }
    }

    public static void setColor(Graphics2D g, Color color) {
        setPaint(g, color);
    }

    public static void applyPaint(Graphics2D g, Paint paint) {
        setPaint(g, paint);
    }

    public static void applyColor(Graphics2D g, Color color) {
        setPaint(g, color);
    }

    /** The bounds of the current clip in user space, or null when nothing is clipped. */
    public static Rectangle getClipBounds(Graphics2D g) {
        return g.getClipBounds();
    }

    public static Rectangle clipRectangle(Graphics2D g) {
        return g.getClipBounds();
    }

    public static Rectangle getClip(Graphics2D g) {
        return g.getClipBounds();
    }

    public static Rectangle getClipRectangle(Graphics2D g) {
        return g.getClipBounds();
    }

    /** Sets the base transform (null keeps the current one). */
    public static void applyTransform(Graphics2D g, AffineTransform at) {
        if (at != null) {
            g.setTransform(at);
        }
    }

    public static void applyTransform(Graphics2D g, AffineTransform at, double x, double y, double rotation) {
        applyTransform(g, at);
        g.translate(x, y);
        if (rotation != 0) {
            g.rotate(rotation);
        }
    }

    public static void applyTransformAt(Graphics2D g, AffineTransform at, double x, double y, double rotation) {
        applyTransform(g, at, x, y, rotation);
    }

    public static void applyTransform(Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY) {
        TransformUtils.applyTransform(g, at, x, y, rotation, scaleX, scaleY);
    }

    /** Base transform, then the shape's own placement, then the placement inside it, then scale. */
    public static void applyNestedTransform(Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double innerX, double innerY, double innerRotation, double scaleX, double scaleY) {
        applyTransform(g, at, x, y, rotation);
        g.translate(innerX, innerY);
        if (innerRotation != 0) {
            g.rotate(innerRotation);
        }
        if (scaleX != 1 || scaleY != 1) {
            g.scale(scaleX, scaleY);
        }
    }

    public static void applyTransformWithOffset(Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double offsetX, double offsetY, double offsetRotation, double scaleX, double scaleY) {
        applyNestedTransform(g, at, x, y, rotation, offsetX, offsetY, offsetRotation, scaleX, scaleY);
    }

    /** Sets the base transform and the usual rendering hints for markup. */
    public static void prepareGraphics(Graphics2D g, AffineTransform at) {
        applyTransform(g, at);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    public static void setupGraphics(Graphics2D g, AffineTransform at) {
        prepareGraphics(g, at);
    }

    // ---------------------------------------------------------------------------------------------
    // Coordinates
    // ---------------------------------------------------------------------------------------------

    /** X of (px, py) in the frame of a shape at (x, y), rotated and scaled along x. */
    public static double toLocalX(double px, double py, double x, double y, double rotation, double scaleX) {
        return TransformUtils.toLocalX(px, py, x, y, rotation, scaleX);
    }

    /** Y of (px, py) in the frame of a shape at (x, y), rotated and scaled along y. */
    public static double toLocalY(double px, double py, double x, double y, double rotation, double scaleY) {
        return TransformUtils.toLocalY(px, py, x, y, rotation, scaleY);
    }

    /** X of the local point (x, y) after scaling and a rotation given by its cosine and sine. */
    public static double transformX(double x, double y, double cos, double sin, double scaleX, double scaleY) {
        return x * scaleX * cos - y * scaleY * sin;
    }

    public static double transformY(double x, double y, double cos, double sin, double scaleX, double scaleY) {
        return x * scaleX * sin + y * scaleY * cos;
    }

    /** Moves the local point p into the parent frame of a shape at (x, y); z is kept. */
    public static Point transformPointCosSin(Point p, double x, double y, double cos, double sin,
            double scaleX, double scaleY) {
        double px = p.x;
        double py = p.y;
        p.x = x + transformX(px, py, cos, sin, scaleX, scaleY);
        p.y = y + transformY(px, py, cos, sin, scaleX, scaleY);
        return p;
    }

    public static Point transformPoint(Point p, double x, double y, double rotation, double scaleX, double scaleY) {
        return transformPointCosSin(p, x, y, Math.cos(rotation), Math.sin(rotation), scaleX, scaleY);
    }

    public static Point toGlobal(Point p, double x, double y, double rotation, double scaleX, double scaleY) {
        return transformPoint(p, x, y, rotation, scaleX, scaleY);
    }

    /** As the 2D form, and also scales z and adds the shape's z. */
    public static Point transformPoint(Point p, double x, double y, double z, double rotation,
            double scaleX, double scaleY, double scaleZ) {
        transformPoint(p, x, y, rotation, scaleX, scaleY);
        p.z = z + p.z * scaleZ;
        return p;
    }

    public static Point toGlobal3D(Point p, double x, double y, double z, double rotation,
            double scaleX, double scaleY, double scaleZ) {
        return transformPoint(p, x, y, z, rotation, scaleX, scaleY, scaleZ);
    }

    /** Moves a position into the parent frame: its point as transformPoint, and its rotation added. */
    public static Position transformPosition(Position pos, double x, double y, double z, double rotation,
            double scaleX, double scaleY, double scaleZ) {
        return PresentationUtils.transformCoordinates(pos, x, y, z, rotation, scaleX, scaleY, scaleZ);
    }

    public static Position transform(Position pos, double x, double y, double z, double rotation,
            double scaleX, double scaleY, double scaleZ) {
        return transformPosition(pos, x, y, z, rotation, scaleX, scaleY, scaleZ);
    }

    // ---------------------------------------------------------------------------------------------
    // Hit tests (points in the local frame of the shape)
    // ---------------------------------------------------------------------------------------------

    /** Inside the rectangle from (0, 0) to (width, height); negative sizes extend the other way. */
    public static boolean rectangleContains(double x, double y, double width, double height) {
        return TransformUtils.isInside(x, y, width, height);
    }

    public static boolean rectContains(double x, double y, double width, double height) {
        return rectangleContains(x, y, width, height);
    }

    public static boolean isInsideRect(double x, double y, double width, double height) {
        return rectangleContains(x, y, width, height);
    }

    public static boolean isInsideBounds(double x, double y, double width, double height) {
        return rectangleContains(x, y, width, height);
    }

    public static boolean isInRect(double x, double y, double width, double height) {
        return rectangleContains(x, y, width, height);
    }

    public static boolean isInsideRectangle(double x, double y, double width, double height) {
        return rectangleContains(x, y, width, height);
    }

    public static boolean containsPoint(double x, double y, double width, double height) {
        return rectangleContains(x, y, width, height);
    }

    /** Inside the rectangle from (0, 0) to (width, height) whose corners are rounded by radius. */
    public static boolean roundedRectangleContains(double x, double y, double width, double height, double radius) {
        if (!rectangleContains(x, y, width, height)) {
            return false;
        }
        double w = Math.abs(width);
        double h = Math.abs(height);
        double r = Math.min(Math.abs(radius), Math.min(w, h) / 2);
        double lx = width < 0 ? -x : x;
        double ly = height < 0 ? -y : y;
        double cx = lx < r ? r : lx > w - r ? w - r : lx;
        double cy = ly < r ? r : ly > h - r ? h - r : ly;
        double dx = lx - cx;
        double dy = ly - cy;
        return dx * dx + dy * dy <= r * r;
    }

    /** Inside the ellipse centred at (0, 0) with the given radii. */
    public static boolean ovalContains(double x, double y, double radiusX, double radiusY) {
        if (radiusX == 0 || radiusY == 0) {
            return false;
        }
        double nx = x / radiusX;
        double ny = y / radiusY;
        return nx * nx + ny * ny <= 1;
    }

    public static boolean containsInEllipse(double x, double y, double radiusX, double radiusY) {
        return ovalContains(x, y, radiusX, radiusY);
    }

    public static boolean ellipseContains(double x, double y, double radiusX, double radiusY) {
        return ovalContains(x, y, radiusX, radiusY);
    }

    /** Inside the pie of the ellipse with the given radii between the start angle and start + angle (radians). */
    public static boolean arcContains(double x, double y, double radiusX, double radiusY, double angleStart, double angle) {
        return arcShape(radiusX, radiusY, angleStart, angle, Arc2D.PIE).contains(x, y);
    }

    private static Arc2D.Double arcShape(double radiusX, double radiusY, double angleStart, double angle, int type) {
        return new Arc2D.Double(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY,
                -Math.toDegrees(angleStart), -Math.toDegrees(angle), type);
    }

    /** Within half the width of the segment from (0, 0) to (dx, dy). */
    public static boolean lineContains(double x, double y, double dx, double dy, double width) {
        return Line2D.ptSegDistSq(0, 0, dx, dy, x, y) <= width * width / 4;
    }

    public static boolean isNearLine(double x, double y, double dx, double dy, float width) {
        return lineContains(x, y, dx, dy, width);
    }

    /** Inside the polygon of the points, or within the click tolerance of one of its segments. */
    public static boolean polylineContains(double x, double y, int n, double[] xs, double[] ys) {
        if (n <= 0) {
            return false;
        }
        if (n > 2 && polygon(n, xs, ys, true).contains(x, y)) {
            return true;
        }
        for (int i = 1; i < n; i++) {
            if (Line2D.ptSegDistSq(xs[i - 1], ys[i - 1], xs[i], ys[i], x, y) <= CLICK_TOLERANCE * CLICK_TOLERANCE) {
                return true;
            }
        }
        return n == 1 && Math.hypot(x - xs[0], y - ys[0]) <= CLICK_TOLERANCE;
    }

    public static boolean polyLineContains(double x, double y, int n, double[] xs, double[] ys) {
        return polylineContains(x, y, n, xs, ys);
    }

    public static boolean containsInPolyline(double x, double y, int n, double[] xs, double[] ys) {
        return polylineContains(x, y, n, xs, ys);
    }

    public static boolean curveContains(double x, double y, int n, double[] xs, double[] ys) {
        return curveContains(x, y, n, xs, ys, false, false);
    }

    /** Inside the closed curve, or within the click tolerance of its line. */
    public static boolean curveContains(double x, double y, int n, double[] xs, double[] ys,
            boolean manualControlPoints, boolean closed) {
        if (n < 2) {
            return false;
        }
        Path2D path = curve(n, xs, ys, manualControlPoints, closed);
        if (closed && path.contains(x, y)) {
            return true;
        }
        return nearPath(path, x, y, CLICK_TOLERANCE);
    }

    private static boolean nearPath(Shape path, double x, double y, double tolerance) {
        double[] c = new double[6];
        double lastX = 0, lastY = 0, startX = 0, startY = 0;
        for (PathIterator it = path.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                startX = lastX = c[0];
                startY = lastY = c[1];
                continue;
            }
            double nx = type == PathIterator.SEG_CLOSE ? startX : c[0];
            double ny = type == PathIterator.SEG_CLOSE ? startY : c[1];
            if (Line2D.ptSegDistSq(lastX, lastY, nx, ny, x, y) <= tolerance * tolerance) {
                return true;
            }
            lastX = nx;
            lastY = ny;
        }
        return false;
    }

    /**
     * Inside the text as drawn by drawText at (0, 0): lines are stacked from the top, and aligned to
     * the left, around or to the right of x = 0.
     */
    public static boolean textContains(double x, double y, String text, Font font, TextAlignment alignment) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        Font f = font != null ? font : defaultFont;
        FontRenderContext frc = fontRenderContext.get();
        String[] lines = text.split("\n", -1);
        double lineHeight = f.getLineMetrics(text, frc).getHeight();
        int row = (int) Math.floor(y / lineHeight);
        if (y < 0 || row >= lines.length) {
            return false;
        }
        double width = f.getStringBounds(lines[row], frc).getWidth();
        double left = alignedLeft(width, alignment);
        return left <= x && x <= left + width;
    }

    private static double alignedLeft(double width, TextAlignment alignment) {
        if (alignment == TextAlignment.ALIGNMENT_CENTER) {
            return -width / 2;
        }
        if (alignment == TextAlignment.ALIGNMENT_RIGHT) {
            return -width;
        }
        return 0;
    }

    /** A model element icon at (xpos, ypos) covers a 10 by 10 square around it. */
    public static boolean elementContains(double xpos, double ypos, double px, double py) {
        return Math.abs(px - xpos) <= 5 && Math.abs(py - ypos) <= 5;
    }

    /** A model element at (xpos, ypos) covering (dx, dy), with the click tolerance around it. */
    public static boolean elementContainsExtended(double px, double py, double xpos, double ypos, double dx, double dy) {
        double x0 = Math.min(xpos, xpos + dx) - CLICK_TOLERANCE;
        double x1 = Math.max(xpos, xpos + dx) + CLICK_TOLERANCE;
        double y0 = Math.min(ypos, ypos + dy) - CLICK_TOLERANCE;
        double y1 = Math.max(ypos, ypos + dy) + CLICK_TOLERANCE;
        return x0 <= px && px <= x1 && y0 <= py && py <= y1;
    }

    // ---------------------------------------------------------------------------------------------
    // Shapes
    // ---------------------------------------------------------------------------------------------

    /** Fills with fill (if any), then strokes with line (if any) at the given width and style. */
    private static void paintShape(Graphics2D g, Shape shape, Paint line, Paint fill, double lineWidth,
            LineStyle style, boolean roundJoins) {
        if (fill != null) {
            g.setPaint(fill);
            g.fill(shape);
        }
        if (line != null && lineWidth >= 0) {
            g.setPaint(line);
            g.setStroke(createStroke((float) lineWidth, style, roundJoins));
            g.draw(shape);
        }
    }

    public static void drawLine(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint paint, double dx, double dy, float lineWidth, LineStyle style) {
        if (paint == null) {
            return;
        }
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        Line2D.Double line = lineCache.get();
        line.setLine(0, 0, dx, dy);
        paintShape(g, line, paint, null, lineWidth, style, false);
    }

    /**
     * How far a line end is cut back under an arrow of the given style (length and width in line
     * widths), given half the line width.
     */
    public static float getArrowLength(LineArrowStyle style, float halfLineWidth, float length, float width) {
        return PresentationUtils.computeArrowSize(style, halfLineWidth, width, length);
    }

    /**
     * How far a line end is cut back under an arrow of the given style (length and width in line
     * widths) so that the line does not stick out of the head.
     */
    public static float getArrowCropLength(LineArrowStyle style, float lineWidth, float length, float width) {
        return PresentationUtils.computeArrowSize(style, lineWidth / 2, width, length);
    }

    /**
     * Draws an arrow head with its tip at (x, y), its body lying along the direction (dx, dy) from
     * the tip: a filled triangle, or two thin strokes.
     */
    public static void drawArrow(Graphics2D g, AffineTransform at, LineArrowStyle style, float length, float width,
            double x, double y, double dx, double dy, float lineWidth, Paint paint) {
        if (style == null || style == LineArrowStyle.ARROW_NONE || paint == null) {
            return;
        }
        double len = Math.hypot(dx, dy);
        if (len == 0) {
            return;
        }
        double ux = dx / len;
        double uy = dy / len;
        double bx = x + ux * length;
        double by = y + uy * length;
        double hx = -uy * width / 2;
        double hy = ux * width / 2;
        Path2D.Double head = new Path2D.Double();
        head.moveTo(bx + hx, by + hy);
        head.lineTo(x, y);
        head.lineTo(bx - hx, by - hy);
        applyTransform(g, at);
        g.setPaint(paint);
        if (style == LineArrowStyle.ARROW_FILLED) {
            head.closePath();
            g.fill(head);
        } else {
            g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            g.draw(head);
        }
    }

    /** A chevron pointing along the segment, centred on its middle, size pixels long. */
    public static void drawArrow(Graphics2D g, MarkupSegment segment, double size) {
        double x0 = segment.getStartX();
        double y0 = segment.getStartY();
        double dx = segment.getEndX() - x0;
        double dy = segment.getEndY() - y0;
        double len = Math.hypot(dx, dy);
        if (len == 0) {
            return;
        }
        double ux = dx / len;
        double uy = dy / len;
        double tipX = x0 + dx / 2 + ux * size / 2;
        double tipY = y0 + dy / 2 + uy * size / 2;
        Path2D.Double chevron = new Path2D.Double();
        chevron.moveTo(tipX - ux * size - uy * size / 2, tipY - uy * size + ux * size / 2);
        chevron.lineTo(tipX, tipY);
        chevron.lineTo(tipX - ux * size + uy * size / 2, tipY - uy * size - ux * size / 2);
        g.draw(chevron);
    }

    public static void drawSegmentArrow(Graphics2D g, MarkupSegment segment, int size) {
        drawArrow(g, segment, size);
    }

    /** A bar across the end (x, y) of a line that comes from (towardX, towardY). */
    public static void drawEndMarker(Graphics2D g, double x, double y, double towardX, double towardY) {
        double dx = towardX - x;
        double dy = towardY - y;
        double len = Math.hypot(dx, dy);
        if (len == 0) {
            return;
        }
        double half = 5;
        double px = -dy / len * half;
        double py = dx / len * half;
        Line2D.Double line = lineCache.get();
        line.setLine(x - px, y - py, x + px, y + py);
        g.draw(line);
    }

    public static void drawRectangle(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint line, Paint fill, double width, double height, double lineWidth,
            LineStyle style) {
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        Rectangle2D.Double r = tempRectangle.get();
        r.setFrame(Math.min(0, width), Math.min(0, height), Math.abs(width), Math.abs(height));
        paintShape(g, r, line, fill, lineWidth, style, false);
    }

    public static void drawRectangleShape(Panel panel, Graphics2D g, AffineTransform at, double x, double y,
            double rotation, double scaleX, double scaleY, Paint line, Paint fill, double width, double height,
            double lineWidth, LineStyle style) {
        drawRectangle(panel, g, at, x, y, rotation, scaleX, scaleY, line, fill, width, height, lineWidth, style);
    }

    /** A rectangle outlined with line and hatched inside with diagonal lines of the line paint. */
    public static void drawWallHatched(Panel panel, Graphics2D g, AffineTransform at, double x, double y,
            double rotation, double scaleX, double scaleY, Paint line, Paint fill, double width, double height,
            double lineWidth, LineStyle style, boolean roundJoins) {
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        Rectangle2D.Double r = new Rectangle2D.Double(Math.min(0, width), Math.min(0, height),
                Math.abs(width), Math.abs(height));
        Paint hatch = line != null ? line : fill;
        if (hatch != null) {
            fillHatched(panel, g, r, hatch, 1, r.x, r.y, r.width, r.height);
        }
        paintShape(g, r, line, null, lineWidth, style, roundJoins);
    }

    public static void drawRoundedRectangle(Panel panel, Graphics2D g, AffineTransform at, double x, double y,
            double rotation, double scaleX, double scaleY, Paint line, Paint fill, double width, double height,
            double radius, double lineWidth, LineStyle style) {
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        RoundRectangle2D.Double r = roundRectangle.get();
        r.setRoundRect(Math.min(0, width), Math.min(0, height), Math.abs(width), Math.abs(height),
                2 * radius, 2 * radius);
        paintShape(g, r, line, fill, lineWidth, style, false);
    }

    public static void drawOval(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint line, Paint fill, double radiusX, double radiusY, double lineWidth,
            LineStyle style) {
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        Ellipse2D.Double e = new Ellipse2D.Double(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY);
        paintShape(g, e, line, fill, lineWidth, style, false);
    }

    public static void drawEllipse(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint line, Paint fill, double radiusX, double radiusY, double lineWidth,
            LineStyle style) {
        drawOval(panel, g, at, x, y, rotation, scaleX, scaleY, line, fill, radiusX, radiusY, lineWidth, style);
    }

    public static void drawPointMarker(Panel panel, Graphics2D g, AffineTransform at, double x, double y,
            double rotation, double scaleX, double scaleY, Paint line, Paint fill, double radiusX, double radiusY,
            double lineWidth, LineStyle style) {
        drawOval(panel, g, at, x, y, rotation, scaleX, scaleY, line, fill, radiusX, radiusY, lineWidth, style);
    }

    /** An ellipse outlined with line and hatched inside. */
    public static void drawHatchedEllipse(Panel panel, Graphics2D g, AffineTransform at, double x, double y,
            double rotation, double scaleX, double scaleY, Paint line, Paint fill, double radiusX, double radiusY,
            double lineWidth, LineStyle style, boolean roundJoins) {
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        Ellipse2D.Double e = new Ellipse2D.Double(-Math.abs(radiusX), -Math.abs(radiusY),
                2 * Math.abs(radiusX), 2 * Math.abs(radiusY));
        Paint hatch = line != null ? line : fill;
        if (hatch != null) {
            fillHatched(panel, g, e, hatch, 1, e.x, e.y, e.width, e.height);
        }
        paintShape(g, e, line, null, lineWidth, style, roundJoins);
    }

    /** A leader line from the point to the label offset, ending in a small dot. */
    public static void drawSelectionLabel(Panel panel, Graphics2D g, AffineTransform at, double x, double y,
            double rotation, double scaleX, double scaleY, Paint paint, double offsetX, double offsetY,
            double lineWidth, LineStyle style) {
        if (paint == null) {
            return;
        }
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        Line2D.Double line = lineCache.get();
        line.setLine(0, 0, offsetX, offsetY);
        paintShape(g, line, paint, null, lineWidth, style, true);
        g.fill(new Ellipse2D.Double(offsetX - 2, offsetY - 2, 4, 4));
    }

    /**
     * Hatches the shape with 45 degree lines 6 units apart over the given bounds, clipped to the
     * shape.
     */
    public static void fillHatched(Panel panel, Graphics2D g, Shape shape, Paint paint, float lineWidth,
            double x, double y, double width, double height) {
        if (paint == null) {
            return;
        }
        Shape oldClip = g.getClip();
        Stroke oldStroke = g.getStroke();
        g.clip(shape);
        g.setPaint(paint);
        g.setStroke(new BasicStroke(lineWidth));
        Line2D.Double line = new Line2D.Double();
        double step = 6;
        for (double d = 0; d <= width + height; d += step) {
            line.setLine(x + d, y, x + d - height, y + height);
            g.draw(line);
        }
        g.setClip(oldClip);
        g.setStroke(oldStroke);
    }

    public static void drawArc(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint line, Paint fill, double radiusX, double radiusY, double angleStart,
            double angle, double lineWidth, LineStyle style) {
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        if (fill != null) {
            g.setPaint(fill);
            g.fill(arcShape(radiusX, radiusY, angleStart, angle, Arc2D.PIE));
        }
        paintShape(g, arcShape(radiusX, radiusY, angleStart, angle, Arc2D.OPEN), line, null, lineWidth, style, false);
    }

    private static Path2D.Double polygon(int n, double[] xs, double[] ys, boolean closed) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        int count = Math.min(n, Math.min(xs.length, ys.length));
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                path.moveTo(xs[0], ys[0]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        if (closed && count > 0) {
            path.closePath();
        }
        return path;
    }

    public static void drawPolyline(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint line, Paint fill, int n, double[] xs, double[] ys, boolean closed,
            double lineWidth, LineStyle style, boolean roundJoins) {
        if (n <= 0) {
            return;
        }
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        paintShape(g, polygon(n, xs, ys, closed), line, closed ? fill : null, lineWidth, style, roundJoins);
    }

    public static void drawPolyLine(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint line, Paint fill, int n, double[] xs, double[] ys, boolean closed,
            double lineWidth, LineStyle style, boolean roundJoins) {
        drawPolyline(panel, g, at, x, y, rotation, scaleX, scaleY, line, fill, n, xs, ys, closed, lineWidth, style,
                roundJoins);
    }

    /**
     * The curve through the points: with manual control points the points are
     * start, control, control, end, control, control, end... of cubic pieces; otherwise a smooth
     * (Catmull-Rom) curve passes through every point.
     */
    private static Path2D.Double curve(int n, double[] xs, double[] ys, boolean manualControlPoints, boolean closed) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        n = Math.min(n, Math.min(xs.length, ys.length));
        if (n == 0) {
            return path;
        }
        path.moveTo(xs[0], ys[0]);
        if (manualControlPoints) {
            int i = 1;
            for (; i + 2 < n; i += 3) {
                path.curveTo(xs[i], ys[i], xs[i + 1], ys[i + 1], xs[i + 2], ys[i + 2]);
            }
            for (; i < n; i++) {
                path.lineTo(xs[i], ys[i]);
            }
        } else {
            int segments = closed ? n : n - 1;
            for (int i = 0; i < segments; i++) {
                int i0 = closed ? (i - 1 + n) % n : Math.max(i - 1, 0);
                int i1 = i;
                int i2 = (i + 1) % n;
                int i3 = closed ? (i + 2) % n : Math.min(i + 2, n - 1);
                path.curveTo(xs[i1] + (xs[i2] - xs[i0]) / 6, ys[i1] + (ys[i2] - ys[i0]) / 6,
                        xs[i2] - (xs[i3] - xs[i1]) / 6, ys[i2] - (ys[i3] - ys[i1]) / 6,
                        xs[i2], ys[i2]);
            }
        }
        if (closed) {
            path.closePath();
        }
        return path;
    }

    public static void drawCurve(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Paint line, Paint fill, int n, boolean manualControlPoints, double[] xs,
            double[] ys, boolean closed, double lineWidth, LineStyle style) {
        if (n <= 0) {
            return;
        }
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        paintShape(g, curve(n, xs, ys, manualControlPoints, closed), line, closed ? fill : null, lineWidth, style,
                false);
    }

    public static void drawPixel(Panel panel, Graphics2D g, AffineTransform at, double x, double y, Color color) {
        if (color == null) {
            return;
        }
        applyTransform(g, at);
        g.setColor(color);
        Rectangle2D.Double r = tempRectangle.get();
        r.setRect(x, y, 1, 1);
        g.fill(r);
    }

    /** Draws the lines of the text from the top of the anchor, aligned around x = 0. */
    public static void drawText(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, Color color, String text, Font font, TextAlignment alignment) {
        if (color == null || text == null || text.isEmpty()) {
            return;
        }
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        Font f = font != null ? font : defaultFont;
        g.setFont(f);
        g.setColor(color);
        FontRenderContext frc = g.getFontRenderContext();
        java.awt.font.LineMetrics lm = f.getLineMetrics(text, frc);
        float baseline = lm.getAscent();
        for (String line : text.split("\n", -1)) {
            double width = f.getStringBounds(line, frc).getWidth();
            g.drawString(line, (float) alignedLeft(width, alignment), baseline);
            baseline += lm.getHeight();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Images, CAD drawings and controls
    // ---------------------------------------------------------------------------------------------

    /** Image cache used where a shape is drawn without a panel. */
    private static final ImageCache sharedImageCache = new ImageCache();

    private static ImageCache imageCache(Panel panel) {
        return panel != null ? panel.getImageCache() : sharedImageCache;
    }

    /** How many device pixels one unit of the current user space spans. */
    private static double deviceScale(Graphics2D g) {
        AffineTransform t = g.getTransform();
        return Math.max(Math.hypot(t.getScaleX(), t.getShearY()), Math.hypot(t.getShearX(), t.getScaleY()));
    }

    /**
     * Draws the image file of the model (found through the presentable and the package prefix,
     * and cached by the panel at the device size) into the rectangle (imageX, imageY, width,
     * height) of the shape's frame.
     */
    public static void drawImage(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, double imageX, double imageY, double width, double height,
            Presentable presentable, String prefix, String fileName) {
        if (fileName == null) {
            return;
        }
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        double s = deviceScale(g);
        int w = (int) Math.round(Math.abs(width) * s);
        int h = (int) Math.round(Math.abs(height) * s);
        BufferedImage image = imageCache(panel).getImage(presentable, prefix, fileName, w, h);
        if (image != null) {
            AffineTransform place = new AffineTransform();
            place.translate(imageX + Math.min(0, width), imageY + Math.min(0, height));
            place.scale(Math.abs(width) / image.getWidth(), Math.abs(height) / image.getHeight());
            g.drawImage(image, place, null);
        }
    }

    public static void drawObjectImage(Panel panel, Graphics2D g, AffineTransform at, double x, double y,
            double rotation, double scaleX, double scaleY, double imageX, double imageY, double width, double height,
            Presentable presentable, String prefix, String fileName) {
        drawImage(panel, g, at, x, y, rotation, scaleX, scaleY, imageX, imageY, width, height, presentable, prefix,
                fileName);
    }

    /**
     * Draws a CAD drawing of the model fitted into width by height: rendered by the panel's image
     * cache at the device size over the background, with the visible layers in their custom
     * colors. The drawing attributes (0x01 inverted colors, 0x02 antialiasing) are the rendering
     * options; redraw renders the cached image again.
     */
    public static void drawCad(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, double width, double height, Presentable presentable, String prefix,
            String fileName, int tag, Color background, String[] layers, boolean[] layerVisibility,
            Color[] layerColors, int attributes, boolean redraw) {
        if (fileName == null) {
            return;
        }
        applyTransform(g, at, x, y, rotation, scaleX, scaleY);
        double s = deviceScale(g);
        int w = (int) Math.round(Math.abs(width) * s);
        int h = (int) Math.round(Math.abs(height) * s);
        BufferedImage image = imageCache(panel).getCAD(presentable, prefix, fileName, tag, w, h, background,
                layers, layerVisibility, layerColors, attributes, redraw);
        if (image != null) {
            AffineTransform place = new AffineTransform();
            place.translate(Math.min(0, width), Math.min(0, height));
            place.scale(Math.abs(width) / image.getWidth(), Math.abs(height) / image.getHeight());
            g.drawImage(image, place, null);
        }
    }

    public static void drawCAD(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double rotation,
            double scaleX, double scaleY, double width, double height, Presentable presentable, String prefix,
            String fileName, int tag, Color background, String[] layers, boolean[] layerVisibility,
            Color[] layerColors, int attributes, boolean redraw) {
        drawCad(panel, g, at, x, y, rotation, scaleX, scaleY, width, height, presentable, prefix, fileName, tag,
                background, layers, layerVisibility, layerColors, attributes, redraw);
    }

    /**
     * Places the Swing component of the control over the device rectangle the control covers under
     * the transform.
     */
    public static void drawControl(Panel panel, Graphics2D g, AffineTransform at, ShapeControl control) {
        JComponent component = control.getJComponent();
        if (component == null) {
            return;
        }
        AffineTransform t = at != null ? new AffineTransform(at) : new AffineTransform();
        t.translate(control.getX(), control.getY());
        t.rotate(control.getRotation());
        t.scale(control.getScaleX(), control.getScaleY());
        Rectangle bounds = t.createTransformedShape(
                new Rectangle2D.Double(0, 0, control.getWidth(), control.getHeight())).getBounds();
        if (!bounds.equals(component.getBounds())) {
            component.setBounds(bounds);
        }
    }

    /** The frame of a control of the generated presentation: its fill, its outline and its text. */
    public static void drawControl(Panel panel, Graphics2D g, AffineTransform at, double x, double y, double scaleX,
            double scaleY, Presentable presentable, int shapeIndex, int replica) {
        double width = presentable.getShapeWidth(shapeIndex, replica);
        double height = presentable.getShapeHeight(shapeIndex, replica);
        drawRectangle(panel, g, at, x, y, 0, scaleX, scaleY, presentable.getShapeLineColor(shapeIndex, replica),
                presentable.getShapeFillColor(shapeIndex, replica), width, height, 1, LineStyle.LINE_STYLE_SOLID);
    }

    // ---------------------------------------------------------------------------------------------
    // Markup paths
    // ---------------------------------------------------------------------------------------------

    /** One path through the shapes of the segments, each joined to the previous one. */
    public static Path2D toPath(List<MarkupSegment> segments) {
        Path2D.Double path = new Path2D.Double();
        for (MarkupSegment segment : segments) {
            for (Shape shape : segment.convertToShapes()) {
                path.append(shape, true);
            }
        }
        return path;
    }

    public static Path2D createPath(List<MarkupSegment> segments) {
        return toPath(segments);
    }

    public static Path2D buildPath(List<MarkupSegment> segments) {
        return toPath(segments);
    }

    /**
     * Strokes the path in the given drawing type: a line or dashed line of the width, a road (the
     * width in gray with a dashed white axis), a railroad (sleepers and two rails) or a conveyor (the
     * belt with its two edges).
     */
    public static void drawPath(Graphics2D g, Shape path, PathDrawingType type, float width, Paint paint) {
        if (path == null) {
            return;
        }
        PathDrawingType t = type != null ? type : PathDrawingType.PATH_LINE;
        switch (t) {
        case PATH_DASHEDLINE:
            setPaint(g, paint);
            g.setStroke(createStroke(width, LineStyle.LINE_STYLE_DASHED, false));
            g.draw(path);
            break;
        case PATH_ROAD:
            setPaint(g, paint != null ? paint : Color.gray);
            g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
            g.draw(path);
            g.setColor(Color.white);
            g.setStroke(new BasicStroke(Math.max(width / 20f, 0.5f), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
                    10f, new float[] { width / 2f, width / 2f }, 0f));
            g.draw(path);
            break;
        case PATH_RAILROAD: {
            setPaint(g, paint);
            float gauge = Math.max(width, 2f);
            g.setStroke(new BasicStroke(gauge * 1.6f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
                    new float[] { gauge / 4f, gauge / 2f }, 0f));
            g.draw(path);
            Shape rails = new BasicStroke(gauge, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(path);
            g.setStroke(new BasicStroke(Math.max(gauge / 8f, 0.5f)));
            g.draw(rails);
            break;
        }
        case PATH_CONVEYOR: {
            setPaint(g, paint);
            g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
            g.draw(path);
            Shape edges = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(path);
            g.setColor(Color.darkGray);
            g.setStroke(THINNEST_STROKE);
            g.draw(edges);
            break;
        }
        default:
            setPaint(g, paint);
            g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(path);
            break;
        }
    }

    /**
     * The barriers of a serpentine queue along the polyline (xs, ys): for each segment a line on
     * its left at leftWidth and one on its right at rightWidth.
     */
    public static List<Shape> buildSerpentineShapes(Panel panel, Graphics2D g, int leftWidth, int rightWidth,
            int[] xs, int[] ys) {
        List<Shape> shapes = new ArrayList<>();
        for (int i = 1; i < Math.min(xs.length, ys.length); i++) {
            double dx = xs[i] - xs[i - 1];
            double dy = ys[i] - ys[i - 1];
            double len = Math.hypot(dx, dy);
            if (len == 0) {
                continue;
            }
            double nx = -dy / len;
            double ny = dx / len;
            shapes.add(new Line2D.Double(xs[i - 1] - nx * leftWidth, ys[i - 1] - ny * leftWidth,
                    xs[i] - nx * leftWidth, ys[i] - ny * leftWidth));
            shapes.add(new Line2D.Double(xs[i - 1] + nx * rightWidth, ys[i - 1] + ny * rightWidth,
                    xs[i] + nx * rightWidth, ys[i] + ny * rightWidth));
        }
        return shapes;
    }

    private static Path2D.Double segmentsPath(int count, java.util.function.IntFunction<MarkupSegment> segments) {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < count; i++) {
            for (Shape shape : segments.apply(i).convertToShapes()) {
                path.append(shape, true);
            }
        }
        return path;
    }

    /** A pipe: its route stroked at its diameter, with darker edges. */
    public static void drawPipe(Panel panel, Graphics2D g, AffineTransform at, Pipe pipe, Paint paint) {
        applyTransform(g, at);
        Path2D.Double path = segmentsPath(pipe.getSegmentCount(), pipe::getSegment);
        float diameter = (float) pipe.getDiameter();
        setPaint(g, paint);
        g.setStroke(new BasicStroke(diameter, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
        g.draw(path);
        g.setColor(Color.darkGray);
        g.setStroke(THINNEST_STROKE);
        g.draw(new BasicStroke(diameter, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(path));
    }

    /** A bulk conveyor belt: its route drawn as a conveyor of its line width. */
    public static void draw(Panel panel, Graphics2D g, AffineTransform at, BulkConveyorBelt belt, Paint paint) {
        applyTransform(g, at);
        drawPath(g, segmentsPath(belt.getSegmentCount(), belt::getSegment), PathDrawingType.PATH_CONVEYOR, (float) belt.getLineWidth(), paint);
    }

    /** A storage tank from above: a filled circle of its diameter around its position, outlined. */
    public static void drawTank(Panel panel, Graphics2D g, AffineTransform at, StorageTank tank, Paint paint) {
        applyTransform(g, at);
        double r = tank.getDiameter() / 2;
        Ellipse2D.Double circle = new Ellipse2D.Double(tank.getX() - r, tank.getY() - r, 2 * r, 2 * r);
        paintShape(g, circle, Color.darkGray, paint, 1, LineStyle.LINE_STYLE_SOLID, false);
    }

    // ---------------------------------------------------------------------------------------------
    // Model elements (structure view of an agent type)
    // ---------------------------------------------------------------------------------------------

    private static final Color ELEMENT_LINE = new Color(0x40, 0x40, 0x40);
    private static final Color ELEMENT_FILL = new Color(0xF0, 0xF0, 0xF0);
    private static final Color SCHEDULED_COLOR = new Color(0xFF, 0xC0, 0x40);
    private static final Color CURRENT_COLOR = new Color(0xFF, 0x40, 0x40);
    private static final Color ACTIVE_STATE_COLOR = new Color(0xFF, 0xC0, 0x00);
    private static final Color LINK_COLOR = new Color(0x00, 0x64, 0xC8);

    private static Color activityColor(ActivityState state, Color inactive) {
        if (state == ActivityState.CURRENT) {
            return CURRENT_COLOR;
        }
        if (state == ActivityState.SCHEDULED) {
            return SCHEDULED_COLOR;
        }
        return inactive;
    }

    /** A text left-aligned at (x, y) as its top, in the label font. */
    private static void label(Graphics2D g, String text, double x, double y, Color color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        g.setFont(labelFont);
        g.setColor(color != null ? color : Color.black);
        FontRenderContext frc = g.getFontRenderContext();
        java.awt.font.LineMetrics lm = labelFont.getLineMetrics(text, frc);
        float baseline = (float) y + lm.getAscent();
        for (String line : text.split("\n", -1)) {
            g.drawString(line, (float) x, baseline);
            baseline += lm.getHeight();
        }
    }

    /** Name to the right of an element and its value below the name. */
    private static void nameAndInfo(Graphics2D g, String name, String info, double x, double y) {
        label(g, name, x, y, Color.black);
        label(g, info, x, y + 12, Color.darkGray);
    }

    /** A small framed icon with a glyph, its name to the right and its value below. */
    private static void icon(Graphics2D g, int x, int y, int width, int height, String glyph, Color fill,
            String name, String info) {
        g.setStroke(DEFAULT_STROKE);
        RoundRectangle2D.Double r = new RoundRectangle2D.Double(x, y, width, height, 4, 4);
        g.setColor(fill);
        g.fill(r);
        g.setColor(ELEMENT_LINE);
        g.draw(r);
        if (glyph != null) {
            g.setFont(iconFont);
            FontRenderContext frc = g.getFontRenderContext();
            Rectangle2D b = iconFont.getStringBounds(glyph, frc);
            g.drawString(glyph, (float) (x + (width - b.getWidth()) / 2),
                    (float) (y + (height - b.getHeight()) / 2 - b.getY()));
        }
        nameAndInfo(g, name, info, x + width + 3, y);
    }

    private static void fillOutline(Graphics2D g, Shape shape, Color fill, Color line, float width) {
        if (fill != null) {
            g.setColor(fill);
            g.fill(shape);
        }
        if (line != null) {
            g.setColor(line);
            g.setStroke(width == 1f ? DEFAULT_STROKE : new BasicStroke(width));
            g.draw(shape);
        }
    }

    private static Path2D.Double polyline(int[] xs, int[] ys) {
        Path2D.Double path = new Path2D.Double();
        int n = Math.min(xs.length, ys.length);
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                path.moveTo(xs[0], ys[0]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        return path;
    }

    /** Filled arrow head at the last point of the polyline, pointing from the previous point. */
    private static void arrowHeadAtEnd(Graphics2D g, int[] xs, int[] ys, Color color, float size) {
        int n = Math.min(xs.length, ys.length);
        if (n < 2) {
            return;
        }
        g.setColor(color);
        drawArrow(g, null, LineArrowStyle.ARROW_FILLED, size, size * 0.8f, xs[n - 1], ys[n - 1],
                xs[n - 2] - xs[n - 1], ys[n - 2] - ys[n - 1], 1f, color);
    }

    // --- agents, links and parameters

    public static void drawLinkToAgent(Panel panel, Graphics2D g, int x, int y, int width, int height, String label,
            String info, boolean single, boolean selected, boolean empty) {
        Color fill = empty ? ELEMENT_FILL : new Color(0xC8, 0xE6, 0xFF);
        icon(g, x, y, width, height, single ? "L" : "L*", fill, label, info);
        if (selected) {
            g.setColor(LINK_COLOR);
            g.draw(new Rectangle2D.Double(x - 2, y - 2, width + 4, height + 4));
        }
    }

    public static void drawLinkToContainer(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String label, String containerName) {
        icon(g, x, y, width, height, "^", ELEMENT_FILL, label, containerName);
    }

    /** A parameter: a circle with a dot; option 0x40 marks an array. */
    public static void drawParameter(Panel panel, Graphics2D g, int x, int y, int width, int height, String label,
            String info, int options) {
        Ellipse2D.Double circle = new Ellipse2D.Double(x, y, width, height);
        fillOutline(g, circle, Color.white, ELEMENT_LINE, 1f);
        g.fill(new Ellipse2D.Double(x + width / 2.0 - 1.5, y + height / 2.0 - 1.5, 3, 3));
        if ((options & 0x40) != 0) {
            g.draw(new Ellipse2D.Double(x - 2, y - 2, width + 4, height + 4));
        }
        nameAndInfo(g, label, info, x + width + 3, y);
    }

    /**
     * A stock: a rectangle at (x, y) of the pixel size, with its name at the label offset (dx, dy).
     * Option 0x100 (zero) leaves it empty, 0x80 (negative) outlines it red, 0x40 (array) doubles the
     * frame.
     */
    public static void drawStock(Panel panel, Graphics2D g, int labelDx, int labelDy, int x, int y, int width,
            int height, String label, String info, double value, Color color, int options) {
        Rectangle2D.Double r = new Rectangle2D.Double(x, y, width, height);
        Color fill = (options & 0x100) != 0 ? Color.white : color != null ? color : ELEMENT_FILL;
        Color line = (options & 0x80) != 0 ? Color.red : ELEMENT_LINE;
        fillOutline(g, r, fill, line, 1f);
        if ((options & 0x40) != 0) {
            g.draw(new Rectangle2D.Double(x + 2, y + 2, width - 4, height - 4));
        }
        nameAndInfo(g, label, info, x + labelDx, y + labelDy);
    }

    /**
     * A flow: a double pipe along the points with an arrow at the end and a valve (moving with the
     * animation time) in the middle.
     */
    public static void drawFlow(Panel panel, Graphics2D g, int[] xs, int[] ys, int valveX, int valveY,
            float lineWidth, int width, int height, String label, String info, Color color, double animationTime,
            int options) {
        Path2D.Double path = polyline(xs, ys);
        Color line = (options & 0x80) != 0 ? Color.red : ELEMENT_LINE;
        g.setColor(line);
        g.setStroke(new BasicStroke(Math.max(lineWidth, 1f) * 3));
        g.draw(path);
        g.setColor(Color.white);
        g.setStroke(new BasicStroke(Math.max(lineWidth, 1f)));
        g.draw(path);
        arrowHeadAtEnd(g, xs, ys, line, 8 * Math.max(lineWidth, 1f));
        Ellipse2D.Double valve = new Ellipse2D.Double(valveX - width / 2.0, valveY - height / 2.0, width, height);
        fillOutline(g, valve, (options & 0x100) != 0 ? Color.white : color != null ? color : ELEMENT_FILL, line, 1f);
        if (animationTime > 0 && (options & 0x100) == 0) {
            double a = animationTime * Math.PI;
            g.draw(new Line2D.Double(valveX - Math.cos(a) * width / 2, valveY - Math.sin(a) * height / 2,
                    valveX + Math.cos(a) * width / 2, valveY + Math.sin(a) * height / 2));
        }
        nameAndInfo(g, label, info, valveX + width / 2.0 + 3, valveY + height / 2.0);
    }

    public static void drawAuxiliaryVariable(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String label, String info, Color color, int options) {
        Ellipse2D.Double circle = new Ellipse2D.Double(x - width / 2.0, y - height / 2.0, width, height);
        fillOutline(g, circle, color != null ? color : ELEMENT_FILL, ELEMENT_LINE, 1f);
        if ((options & 0x40) != 0) {
            g.draw(new Ellipse2D.Double(x - width / 2.0 + 2, y - height / 2.0 + 2, width - 4, height - 4));
        }
        nameAndInfo(g, label, info, x + width / 2.0 + 3, y - height / 2.0);
    }

    /** A link of the causal diagram along the arc, with an arrow at its end. */
    public static void drawArcLink(Panel panel, Graphics2D g, Arc2D.Double arc, Color color, int loopsCount,
            String text, float lineWidth, int options) {
        Color c = color != null ? color : LINK_COLOR;
        g.setColor(c);
        g.setStroke(new BasicStroke(Math.max(lineWidth, 0f)));
        g.draw(arc);
        java.awt.geom.Point2D end = arc.getEndPoint();
        double a = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent());
        double sign = Math.signum(arc.getAngleExtent());
        // tangent of the arc at its end, pointing back along the arc
        double tx = Math.sin(a) * sign * arc.width / 2;
        double ty = Math.cos(a) * sign * arc.height / 2;
        drawArrow(g, null, LineArrowStyle.ARROW_FILLED, 6 + lineWidth, 4 + lineWidth, end.getX(), end.getY(),
                tx, ty, lineWidth, c);
        if (text != null) {
            java.awt.geom.Point2D start = arc.getStartPoint();
            label(g, text, (start.getX() + end.getX()) / 2, (start.getY() + end.getY()) / 2, c);
        }
    }

    /** A straight link from (x, y) over (dx, dy), with an arrow at its end. */
    public static void drawLink(Panel panel, Graphics2D g, int x, int y, int dx, int dy, Color color, int loopsCount,
            String text, float lineWidth, int options) {
        Color c = color != null ? color : LINK_COLOR;
        g.setColor(c);
        g.setStroke(new BasicStroke(Math.max(lineWidth, 0f)));
        g.draw(new Line2D.Double(x, y, x + dx, y + dy));
        drawArrow(g, null, LineArrowStyle.ARROW_FILLED, 6 + lineWidth, 4 + lineWidth, x + dx, y + dy, -dx, -dy,
                lineWidth, c);
        label(g, text, x + dx / 2.0, y + dy / 2.0, c);
    }

    /** A loop marker: a circular arrow (turning left, or right when flipped) with its name inside. */
    public static void drawCausalLoop(Panel panel, Graphics2D g, int x, int y, boolean flipX, Color color,
            String shortName, String description) {
        Color c = color != null ? color : ELEMENT_LINE;
        double r = 12;
        double extent = flipX ? -300 : 300;
        Arc2D.Double arc = new Arc2D.Double(x - r, y - r, 2 * r, 2 * r, 90, extent, Arc2D.OPEN);
        drawArcLink(panel, g, arc, c, 0, null, 1f, 0);
        if (shortName != null) {
            g.setFont(iconFont);
            Rectangle2D b = iconFont.getStringBounds(shortName, g.getFontRenderContext());
            g.drawString(shortName, (float) (x - b.getWidth() / 2), (float) (y - b.getY() - b.getHeight() / 2));
        }
        label(g, description, x + r + 3, y - r, c);
    }

    // --- events and statecharts

    public static void drawEvent(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info, ActivityState state) {
        icon(g, x, y, width, height, "E", activityColor(state, ELEMENT_FILL), text, info);
    }

    public static void drawDynamicEvent(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info, ActivityState state) {
        icon(g, x, y, width, height, "DE", activityColor(state, ELEMENT_FILL), text, info);
    }

    public static void drawSchedule(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "S", ELEMENT_FILL, text, info);
    }

    /** A state: a rounded rectangle in its color, highlighted while active, with its name inside. */
    public static void drawState(Panel panel, Graphics2D g, int x, int y, int width, int height, int arcWidth,
            int arcHeight, String label, Color color, boolean active) {
        RoundRectangle2D.Double r = new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight);
        fillOutline(g, r, active ? ACTIVE_STATE_COLOR : color != null ? color : ELEMENT_FILL, ELEMENT_LINE,
                active ? 2f : 1f);
        label(g, label, x + Math.min(arcWidth, arcHeight) / 4.0 + 3, y + 2, Color.black);
    }

    /** A history state: a circle with H (shallow) or H* (deep). */
    public static void drawHistoryState(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            boolean shallow) {
        icon(g, x, y, width, height, shallow ? "H" : "H*", Color.white, text, null);
    }

    /** A branch: a diamond. */
    public static void drawBranchState(Panel panel, Graphics2D g, int x, int y, int width, int height, String text) {
        Path2D.Double d = new Path2D.Double();
        d.moveTo(x + width / 2.0, y);
        d.lineTo(x + width, y + height / 2.0);
        d.lineTo(x + width / 2.0, y + height);
        d.lineTo(x, y + height / 2.0);
        d.closePath();
        fillOutline(g, d, Color.white, ELEMENT_LINE, 1f);
        label(g, text, x + width + 3, y, Color.black);
    }

    /** A final state: a ring around a dot, highlighted while active. */
    public static void drawFinalState(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            boolean active) {
        fillOutline(g, new Ellipse2D.Double(x, y, width, height), Color.white, ELEMENT_LINE, 1f);
        g.setColor(active ? ACTIVE_STATE_COLOR : ELEMENT_LINE);
        g.fill(new Ellipse2D.Double(x + width / 4.0, y + height / 4.0, width / 2.0, height / 2.0));
        label(g, text, x + width + 3, y, Color.black);
    }

    /**
     * A transition along the points with an arrow at the end, colored by its activity; with no
     * points to draw a self transition becomes a loop of the given radius at (x, y). The trigger
     * icon and the name are drawn at (x, y).
     */
    public static void drawTransition(Panel panel, Graphics2D g, int[] xs, int[] ys, int x, int y, String text,
            String info, ActivityState state, Agent.TransitionIcon icon, int borderWidth, int selfLinkRadius) {
        Color c = activityColor(state, ELEMENT_LINE);
        g.setColor(c);
        g.setStroke(new BasicStroke(Math.max(1, borderWidth)));
        if (xs != null && ys != null && Math.min(xs.length, ys.length) >= 2) {
            g.draw(polyline(xs, ys));
            arrowHeadAtEnd(g, xs, ys, c, 7);
        } else if (selfLinkRadius > 0) {
            g.draw(new Ellipse2D.Double(x - selfLinkRadius, y - 2.0 * selfLinkRadius, 2.0 * selfLinkRadius,
                    2.0 * selfLinkRadius));
        }
        if (icon != null && icon != Agent.TransitionIcon.NONE) {
            String glyph;
            switch (icon) {
            case TIMEOUT:
                glyph = "T";
                break;
            case RATE:
                glyph = "R";
                break;
            case MESSAGE:
                glyph = "M";
                break;
            case CONDITION:
                glyph = "?";
                break;
            default:
                glyph = "A";
                break;
            }
            g.setFont(iconFont);
            g.drawString(glyph, x - 3, y + 4);
        }
        nameAndInfo(g, text, info, x + 6, y);
    }

    /**
     * The entry of a statechart (an arrow from a dot of size width by height at (x, y), distance
     * long) or the pointer to the initial state (the arrow alone).
     */
    public static void drawEntryPoint(Panel panel, Graphics2D g, int x, int y, int width, int height, int distance,
            int halfWidth, String label, String info, boolean statechartEntry) {
        g.setColor(ELEMENT_LINE);
        g.setStroke(DEFAULT_STROKE);
        int endX = x + width;
        int endY = y + height;
        if (statechartEntry) {
            g.fill(new Ellipse2D.Double(x - 3, y - 3, 6, 6));
            endX = x + distance;
            endY = y;
        }
        g.draw(new Line2D.Double(x, y, endX, endY));
        drawArrow(g, null, LineArrowStyle.ARROW_FILLED, 7, 5, endX, endY, x - endX, y - endY, 1f, ELEMENT_LINE);
        nameAndInfo(g, label, info, x - halfWidth, y + 4);
    }

    // --- action charts

    public static void drawActionChart(Panel panel, Graphics2D g, int x, int y, int width, int height, int arcWidth,
            int arcHeight, String label, Color color) {
        RoundRectangle2D.Double r = new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight);
        fillOutline(g, r, color != null ? color : ELEMENT_FILL, ELEMENT_LINE, 1f);
        label(g, label, x + 4, y + 2, Color.black);
    }

    /** A block of an action chart: a box of the given size (smaller when size is false) with its text. */
    private static void block(Graphics2D g, int x, int y, int width, int height, String text, boolean size,
            Color color, Shape shape) {
        fillOutline(g, shape, color != null ? color : ELEMENT_FILL, ELEMENT_LINE, 1f);
        label(g, text, x + 4, y + (size ? 4 : 1), Color.black);
    }

    public static void drawCodeBlock(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            boolean size, Color color) {
        block(g, x, y, width, height, text, size, color, new Rectangle2D.Double(x, y, width, height));
    }

    public static void drawLocalVariable(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            boolean size, Color color) {
        Rectangle2D.Double r = new Rectangle2D.Double(x, y, width, height);
        block(g, x, y, width, height, text, size, color, r);
        g.draw(new Line2D.Double(x + 4, y, x + 4, y + height));
    }

    public static void drawLoopBlock(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            boolean size, Color color) {
        Path2D.Double hex = new Path2D.Double();
        int cut = Math.min(8, height / 2);
        hex.moveTo(x + cut, y);
        hex.lineTo(x + width - cut, y);
        hex.lineTo(x + width, y + cut);
        hex.lineTo(x + width, y + height);
        hex.lineTo(x, y + height);
        hex.lineTo(x, y + cut);
        hex.closePath();
        block(g, x, y, width, height, text, size, color, hex);
    }

    /** The area of a loop body: a dashed frame. */
    public static void drawLoopArea(Panel panel, Graphics2D g, int x, int y, int width, int height) {
        g.setColor(ELEMENT_LINE);
        g.setStroke(createStroke(1f, LineStyle.LINE_STYLE_DASHED, false));
        g.draw(new Rectangle2D.Double(x, y, width, height));
        g.setStroke(DEFAULT_STROKE);
    }

    /**
     * A decision: a diamond with its condition, the link of the false branch from (arrowX, arrowY)
     * (to the right, or down when orientation is not 0) and, where parking is allowed, a statistics
     * strip below. killConnections draws the branch link red.
     */
    public static void drawDecisionBlock(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            boolean size, Color color, boolean killConnections, int statisticsY, int statisticsHeight,
            boolean parkingAllowed, int arrowX, int arrowY, int orientation, int linkThickness) {
        Path2D.Double d = new Path2D.Double();
        d.moveTo(x + width / 2.0, y);
        d.lineTo(x + width, y + height / 2.0);
        d.lineTo(x + width / 2.0, y + height);
        d.lineTo(x, y + height / 2.0);
        d.closePath();
        block(g, x, y, width, height, text, size, color, d);
        Color link = killConnections ? Color.red : ELEMENT_LINE;
        g.setColor(link);
        g.setStroke(new BasicStroke(Math.max(1, linkThickness)));
        int endX = orientation == 0 ? arrowX + 12 : arrowX;
        int endY = orientation == 0 ? arrowY : arrowY + 12;
        g.draw(new Line2D.Double(arrowX, arrowY, endX, endY));
        drawArrow(g, null, LineArrowStyle.ARROW_FILLED, 6, 4, endX, endY, arrowX - endX, arrowY - endY, 1f, link);
        if (parkingAllowed && statisticsHeight > 0) {
            fillOutline(g, new Rectangle2D.Double(x, statisticsY, width, statisticsHeight), Color.white,
                    ELEMENT_LINE, 1f);
        }
    }

    public static void drawReturnBlock(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            boolean size, Color color) {
        RoundRectangle2D.Double r = new RoundRectangle2D.Double(x, y, width, height, height, height);
        block(g, x, y, width, height, text, size, color, r);
    }

    /** A break: a short bar from (x0, y0) to (x, y). */
    public static void drawBreakBlock(Panel panel, Graphics2D g, int x0, int y0, int x, int y, boolean size,
            Color color) {
        g.setColor(color != null ? color : ELEMENT_LINE);
        g.setStroke(new BasicStroke(size ? 3f : 2f));
        g.draw(new Line2D.Double(x0, y0, x, y));
        g.setStroke(DEFAULT_STROKE);
    }

    /** The link between blocks of an action chart: a vertical line at y of the given height, centred in width. */
    public static void drawActionChartLink(Panel panel, Graphics2D g, int y, int width, int height) {
        g.setColor(ELEMENT_LINE);
        g.setStroke(DEFAULT_STROKE);
        double cx = width / 2.0;
        g.draw(new Line2D.Double(cx, y, cx, y + height));
        drawArrow(g, null, LineArrowStyle.ARROW_FILLED, 5, 4, cx, y + height, 0, -height, 1f, ELEMENT_LINE);
    }

    // --- ports, connectors, environment and embedded objects

    /** A port: a small square at (x, y), its name beside it. */
    public static void drawPort(Panel panel, Graphics2D g, int x, int y, int distance, int halfHeight, String label) {
        Rectangle2D.Double r = new Rectangle2D.Double(x - 3, y - 3, 6, 6);
        fillOutline(g, r, Color.white, ELEMENT_LINE, 1f);
        label(g, label, x + 5, y + 2, Color.black);
    }

    /** A connector along the points; option 8192 marks it selected. */
    public static void drawConnector(Panel panel, Graphics2D g, int[] xs, int[] ys, int options) {
        g.setColor((options & 8192) != 0 ? LINK_COLOR : ELEMENT_LINE);
        g.setStroke((options & 8192) != 0 ? new BasicStroke(2f) : DEFAULT_STROKE);
        g.draw(polyline(xs, ys));
        g.setStroke(DEFAULT_STROKE);
    }

    public static void drawEnvironment(Panel panel, Graphics2D g, int x0, int y0, int x, int y, String name,
            Object environment) {
        icon(g, x0, y0, Math.max(x - x0, 10), Math.max(y - y0, 10), "Env", ELEMENT_FILL, name, null);
    }

    /**
     * An embedded agent: a frame of the given size at (x, y), in gray while not yet shown, with the
     * agent's full name above it.
     */
    public static void drawEmbeddedObjectModel(Panel panel, Graphics2D g, int x, int y, int width, int height,
            Agent agent, String fullName) {
        Color frame = agent == null ? Color.gray : ELEMENT_LINE;
        fillOutline(g, new Rectangle2D.Double(x, y, width, height), null, frame, 1f);
        label(g, fullName, x, y - 13, frame);
        if (agent != null) {
            label(g, agent.getClass().getSimpleName(), x + 3, y + 3, Color.darkGray);
        }
    }

    /** An empty population: a dashed frame of the given size at the origin, with its name. */
    public static void drawEmptyContainer(Panel panel, Graphics2D g, int width, int height, String name, String info,
            Color color, Color fill) {
        Rectangle2D.Double r = new Rectangle2D.Double(0, 0, width, height);
        if (fill != null) {
            g.setColor(fill);
            g.fill(r);
        }
        g.setColor(color != null ? color : Color.gray);
        g.setStroke(createStroke(1f, LineStyle.LINE_STYLE_DASHED, false));
        g.draw(r);
        g.setStroke(DEFAULT_STROKE);
        nameAndInfo(g, name, info, 3, 3);
    }

    /** The default icon of an embedded agent or population at (x, y), crossed out when empty. */
    public static void drawEmbeddedObjectModelDefault(Panel panel, Graphics2D g, int x, int y, int width, int height,
            boolean empty, String name, String typeName) {
        Rectangle2D.Double r = new Rectangle2D.Double(x, y, width, height);
        fillOutline(g, r, empty ? Color.white : ELEMENT_FILL, ELEMENT_LINE, 1f);
        if (empty) {
            g.draw(new Line2D.Double(x, y, x + width, y + height));
            g.draw(new Line2D.Double(x, y + height, x + width, y));
        }
        nameAndInfo(g, name, typeName, x + width + 3, y);
    }

    // --- data elements

    /** A plain variable; flag 1 is the enabled state (disabled ones are drawn gray). */
    public static void drawPlainVariableIcon(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String text, String info, int flags) {
        icon(g, x, y, width, height, "v", (flags & 1) != 0 ? ELEMENT_FILL : Color.lightGray, text, info);
    }

    public static void drawCollectionIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "[ ]", ELEMENT_FILL, text, info);
    }

    public static void drawFunctionIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "f", ELEMENT_FILL, text, info);
    }

    public static void drawTableFunctionIcon(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String text, String info) {
        icon(g, x, y, width, height, "tf", ELEMENT_FILL, text, info);
    }

    public static void drawCustomDistributionIcon(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String text, String info) {
        icon(g, x, y, width, height, "cd", ELEMENT_FILL, text, info);
    }

    public static void drawScheduleIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "S", ELEMENT_FILL, text, info);
    }

    public static void drawDatasetIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "ds", ELEMENT_FILL, text, info);
    }

    public static void drawStatisticsIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "st", ELEMENT_FILL, text, info);
    }

    public static void drawHistogramDataIcon(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String text, String info) {
        icon(g, x, y, width, height, "hd", ELEMENT_FILL, text, info);
    }

    public static void drawHistogram2DDataIcon(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String text, String info) {
        icon(g, x, y, width, height, "h2", ELEMENT_FILL, text, info);
    }

    public static void drawDatabaseIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "DB", ELEMENT_FILL, text, info);
    }

    public static void drawQueryIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "Q", ELEMENT_FILL, text, info);
    }

    public static void drawKeyValueTableIcon(Panel panel, Graphics2D g, int x, int y, int width, int height,
            String text, String info) {
        icon(g, x, y, width, height, "kv", ELEMENT_FILL, text, info);
    }

    public static void drawInsertIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "+", ELEMENT_FILL, text, info);
    }

    public static void drawUpdateIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "U", ELEMENT_FILL, text, info);
    }

    public static void drawTextFileIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "txt", ELEMENT_FILL, text, info);
    }

    public static void drawExcelFileIcon(Panel panel, Graphics2D g, int x, int y, int width, int height, String text,
            String info) {
        icon(g, x, y, width, height, "xls", ELEMENT_FILL, text, info);
    }

	/**
	 * Places a point given in the map's own pixels (as the map projects it) in the coordinates of
	 * the group holding the map: turned by the map's rotation and scaled, from the map's position.
	 * The z coordinate is kept.
	 */
	public static Point adjustToMap(AbstractShapeGISMap map, Point p) {
		double dx = p.x * map.getScaleX(), dy = p.y * map.getScaleY();
		double cos = Math.cos(map.getRotation()), sin = Math.sin(map.getRotation());
		p.x = map.getX() + dx * cos - dy * sin;
		p.y = map.getY() + dx * sin + dy * cos;
		return p;
	}

	/**
	 * As {@link #adjustToMap(AbstractShapeGISMap, Point)} for a position, whose rotation turns with
	 * the map.
	 */
	public static Position adjustToMap(AbstractShapeGISMap map, Position p) {
		double dx = p.x * map.getScaleX(), dy = p.y * map.getScaleY();
		double cos = Math.cos(map.getRotation()), sin = Math.sin(map.getRotation());
		p.x = map.getX() + dx * cos - dy * sin;
		p.y = map.getY() + dx * sin + dy * cos;
		p.rotation += map.getRotation();
		return p;
	}
}
