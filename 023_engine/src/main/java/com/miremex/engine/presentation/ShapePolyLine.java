package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Random;

/**
 * <p>A shape that represents a poly-line.</p>
 */
public class ShapePolyLine extends ShapeMultiplePoints {
    private static final long serialVersionUID = 8128094320579191353L;
    /**
     * Geometry built from the points in local space. It is rebuilt when modCount moves past its
     * version; its transformed bounds are dropped separately by the rotation and scale setters.
     */
    private transient CachedGeometry cachedGeometry = null;

    /**
     * <p>In MireMex, all standard presentation shapes have the constructors listed below that ensure the shape objects are created correctly and may be accessed by java code.</p>
     */
    public ShapePolyLine() {
    }

    /**
     * <p>In MireMex, all standard presentation shapes have the constructors listed below that ensure the shape objects are created correctly and may be accessed by java code.
     * This constructor lets you define its shape color, number of points and their location.</p>
     * <p>Most MireMex shape objects use DrawMode property to select drawing mode.
     * Use the constructors with a parameter of the <code>{@link ShapeDrawMode}</code> enumeration type value to specify the drawing mode.
     * <code>{@link ShapeDrawMode#draw2DMode}</code> mode is used by default.</p>
     *
     * @param x          <code>double</code>—Shape's x-location.
     * @param y          <code>double</code>—Shape's y-location.
     * @param lineColor  <code>{@link Paint}</code>—The color of the line.
     * @param fillColor  <code>{@link Paint}</code>—The fill color.
     * @param nPoints    <code>int</code>—The number of points of the poly-line.
     * @param xs         <code>double[]</code>—The x-coordinates of the points.
     * @param ys         <code>double[]</code>—The y-coordinates of the points.
     * @param closed     <code>boolean</code>—The <code>boolean</code> parameter responsible for closing a shape.
     * @param lineWidth  <code>double</code>—Width of the line.
     * @param lineStyle  <code>{@link LineStyle}</code>—Type of the outline.
     * @param clickable  <code>boolean</code>—A flag notifying whether the figure can be clicked.
     */
    public ShapePolyLine(boolean clickable,
                         double x, double y,
                         Paint lineColor,
                         Paint fillColor,
                         int nPoints,
                         double[] xs,
                         double[] ys,
                         boolean closed,
                         double lineWidth, LineStyle lineStyle) {
        // 2D form: z and zHeight are zero.
        this(draw2DMode, clickable, x, y, 0, lineColor, fillColor, nPoints, xs, ys, allocateLike(xs, ys), closed, 0, lineWidth, lineStyle);
    }

    /**
     * <p>This constructor lets you define the drawing mode, shape color, number of points and their location.</p>
     * <p>Most MireMex shape objects use DrawMode property to select drawing mode.
     * Use the constructors with a parameter of the <code>{@link ShapeDrawMode}</code> enumeration type value to specify the drawing mode.
     * <code>{@link ShapeDrawMode#draw2DMode}</code> mode is used by default.</p>
     *
     * @param drawMode   <code>{@link ShapeDrawMode}</code>—Drawing mode. Use this parameter to select between fast 2D and advanced 3D drawing mode.
     * @param x          <code>double</code>—Shape's x-location.
     * @param y          <code>double</code>—Shape's y-location.
     * @param z          <code>double</code>—Shape's z-location.
     * @param lineColor  <code>{@link Paint}</code>—The color of the line.
     * @param fillColor  <code>{@link Paint}</code>—The fill color.
     * @param nPoints    <code>int</code>—The number of points of the poly-line.
     * @param xs         <code>double[]</code>—The x-coordinates of the points.
     * @param ys         <code>double[]</code>—The y-coordinates of the points.
     * @param zs         <code>double[]</code>—The z-coordinates of the points.
     * @param closed     <code>boolean</code>—The <code>boolean</code> parameter responsible for closing a shape.
     * @param zHeight    <code>double</code>—The height of the shape if 3D mode is used.
     * @param lineWidth  <code>double</code>—Width of the line.
     * @param lineStyle  <code>{@link LineStyle}</code>—Type of the outline.
     * @param clickable  <code>boolean</code>—A flag notifying whether the figure can be clicked.
     */
    public ShapePolyLine(ShapeDrawMode drawMode, boolean clickable,
                         double x, double y, double z,
                         Paint lineColor,
                         Paint fillColor,
                         int nPoints,
                         double[] xs,
                         double[] ys,
                         double[] zs,
                         boolean closed,
                         double zHeight,
                         double lineWidth, LineStyle lineStyle) {
        setDrawMode(drawMode);
        this.clickable = clickable;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.nPoints = nPoints;
        // The arrays are kept by reference, not copied, and nPoints is not checked against their
        // length. Edits made directly to them bypass modCount, so only the setters refresh cached
        // geometry.
        this.xs = xs;
        this.ys = ys;
        this.zs = zs;
        this.closed = closed;
        this.zHeight = zHeight;
        this.lineWidth = (float) lineWidth;
        this.lineStyle = lineStyle;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickAt(double xMouse, double yMouse, boolean presentationIsPlaying) {
        if (!this.canHandleClick(presentationIsPlaying)) {
            dirty = false;
            return false;
        }
        // converting to local coordinates
        double xClick = LineArrowGeometry.toLocalX(xMouse, yMouse, x, y, rotation, scaleX);
        double yClick = LineArrowGeometry.toLocalY(xMouse, yMouse, x, y, rotation, scaleY);
        // checking if line was clicked
        dirty = cachedGeometry != null && nPoints > 0 ? resetFlags().path.contains(xClick, yClick) : LineArrowGeometry.containsInPolyline(xClick, yClick, nPoints, xs, ys);
        return dirty ? onClick(xClick, yClick) : false;
    }

    @Override
    public boolean contains(double xMouse, double yMouse) {
        // converting to local coordinates
        double xClick = LineArrowGeometry.toLocalX(xMouse, yMouse, this.x, this.y, this.rotation, this.scaleX);
        double yClick = LineArrowGeometry.toLocalY(xMouse, yMouse, this.x, this.y, this.rotation, this.scaleY);
        // checking if line was clicked
        GeneralPath path = resetFlags().path;
        return path != null && path.contains(xClick, yClick);
    }

    @Override
    public Point randomPointInside() {
        return super.randomPointInside();
    }

    @Override
    public Point randomPointInside(Random rnd) {
        double x = 0, y = 0;
        // Rejection sampling: points are drawn in the local bounding box until one falls inside
        // the path.
        CachedGeometry g = resetFlags();
        if (!g.empty) {
            int counter = 0;
            while (true) {
                counter++;
                x = Utilities.uniform(g.bounds.x1, g.bounds.x2, rnd);
                y = Utilities.uniform(g.bounds.y1, g.bounds.y2, rnd);
                // Collinearity is checked once, at the 1000th attempt. If the points do not all
                // lie on one line, sampling simply goes on.
                if (counter == 1000) {// checking if all the points are on the same line
                    boolean sameLine = true;
                    if (nPoints > 2) {
                        for (int i = 2; i < nPoints; ++i) {
                            if (!Utilities.isPointOnTheSameLine(xs[0], ys[0], xs[1], ys[1], xs[i], ys[i])) {
                                sameLine = false;
                                break;
                            }
                        }
                    }
                    if (sameLine) {
                        // Marking the cache empty lets later calls skip sampling until the points
                        // change and a new cache is built.
                        g.empty = true;
                        break;
                    }
                }
                if (g.path.contains(x, y)) {
                    break;
                }
            }
        }
        // A single point arrives here only after 1000 rejected draws, since its path encloses
        // nothing. With zero points the cache is built empty, so null is returned at once.
        if (g.empty) {// just turn into the line anyway, and put a point somewhere there.
            if (nPoints >= 2) {
                // Picks a point on the bounding box diagonal that the points run along; e.g.
                // ascending bounds (0,0)-(10,20) and x = 5 give y = 10.
                if (g.bounds.x1 != g.bounds.x2) {// any random point along X will do.
                    boolean descending = false;
                    for (int i = 1; i < nPoints && !descending; ++i)
                        descending = (xs[i] - xs[0]) * (ys[i] - ys[0]) < 0;
                    x = Utilities.uniform(g.bounds.x1, g.bounds.x2, rnd);
                    y = g.bounds.y1 + (x - g.bounds.x1) * (g.bounds.y2 - g.bounds.y1) / (g.bounds.x2 - g.bounds.x1);//linear interpolation
                    if (descending) y = g.bounds.y1 + g.bounds.y2 - y;
                } else if (g.bounds.y1 != g.bounds.y2) {// if x1 == x2, use Y coordinate for the interpolation
                    y = Utilities.uniform(g.bounds.y1, g.bounds.y2, rnd);
                    x = g.bounds.x1 + (y - g.bounds.y1) * (g.bounds.x2 - g.bounds.x1) / (g.bounds.y2 - g.bounds.y1);
                } else {// g.bounds.x1 == g.bounds.x2 && g.bounds.y1== g.bounds.y2
                    x = g.bounds.x1;
                    y = g.bounds.y1;
                }
            } else if (nPoints == 1) {// return the only point
                x = xs[0];
                y = ys[0];
            } else if (nPoints == 0) {// empty shape
                return null;
            }
        }
        // The local result gets the shape's z and is then rotated, scaled and moved like the
        // shape.
        Point p = new Point(x, y, this.z);
        LineArrowGeometry.transformPoint(p, this.x, this.y, this.rotation, this.scaleX, this.scaleY);
        return p;
    }

    @Override
    public void setRotation(double rotation) {
        // Rotation and scale affect only the transformed bounds; the local path, length and
        // version stay valid. Position changes need nothing, since getXMin and the other bound
        // getters add x and y afterwards.
        if (cachedGeometry != null && rotation != this.rotation)
            cachedGeometry.cachedBounds = null;
        super.setRotation(rotation);
    }

    @Override
    public void setScaleX(double scaleX) {
        if (cachedGeometry != null && this.scaleX != scaleX) cachedGeometry.cachedBounds = null;
        super.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(double scaleY) {
        if (cachedGeometry != null && this.scaleY != scaleY) cachedGeometry.cachedBounds = null;
        super.setScaleY(scaleY);
    }

    @Override
    public void setScale(double scale) {
        if (cachedGeometry != null && (this.scaleX != scale || this.scaleY != scale))
            cachedGeometry.cachedBounds = null;
        super.setScale(scale);
    }

    @Override
    public void setScale(double scaleX, double scaleY) {
        if (cachedGeometry != null && (this.scaleX != scaleX || this.scaleY != scaleY))
            cachedGeometry.cachedBounds = null;
        super.setScale(scaleX, scaleY);
    }

    /**
     * Not an override, since resetFlags in ShapeMultiplePoints is private. Returns the cached
     * geometry, rebuilding it when modCount differs from its version.
     */
    CachedGeometry resetFlags() {
        CachedGeometry r = cachedGeometry;
        if (r == null || r.version != modCount) {
            // Kept in local coordinates (no position, rotation or scale), so hit tests use the
            // click converted to local coordinates.
            GeneralPath path = new GeneralPath();// path in the local coordinate system (without rotation, scale and position) is good for testing.
            double len = 0, maxX, minX, maxY, minY;
            if (nPoints > 0) {
                path.moveTo(xs[0], ys[0]);
                maxX = minX = xs[0];
                maxY = minY = ys[0];
                for (int i = 1; i < nPoints; ++i) {
                    final double x = xs[i], y = ys[i];
                    path.lineTo(x, y);
                    // length sums 3D segment lengths, Z included.
                    len += segmentLength(i - 1, i);
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
                // The closing edge counts toward length only for a closed shape, while the path
                // below is closed in every case.
                if (closed)
                    len += segmentLength(nPoints - 1, 0);
                path.closePath();
                // This Line2D stores a box, not a line: (x1, y1) is the minimum corner and (x2,
                // y2) the maximum.
                r = new CachedGeometry(modCount, new Line2D.Double(minX, minY, maxX, maxY), len, path, false);
            } else {
                // No points means no path and no bounds, and empty is set.
                r = new CachedGeometry(modCount, null, 0, null, true);
            }
            cachedGeometry = r;
        }
        return r;
    }

    /**
     * Euclidean distance in 3D; e.g. from (0,0,0) to (3,0,4) it is 5.
     */
    double segmentLength(int start, int end) {// with z-coordinate (3D)
        return Utilities.getDistance(xs[start], ys[start], zs[start], xs[end], ys[end], zs[end]);
    }

    /**
     * <p>Returns the minimum value of the x-coordinates of shape points (with the rotation and scale applied).</p>
     */
    public double getXMin() {
        // Bounds come from the rotated and scaled points around the local origin, then shifted by
        // the location. With no points these return NaN.
        return this.x + resetFlags().getBounds().x1;
    }

    /**
     * <p>Returns the maximum value of the x-coordinates of the shape points (with the rotation and scale applied).</p>
     */
    public double getXMax() {
        return this.x + resetFlags().getBounds().x2;
    }

    /**
     * <p>Returns the minimum value of the y-coordinates of the shape points (with the rotation and scale applied).</p>
     */
    public double getYMin() {
        return this.y + resetFlags().getBounds().y1;
    }

    /**
     * <p>Returns the maximum value of the y-coordinates of the shape points (with the rotation and scale applied).</p>
     */
    public double getYMax() {
        return this.y + resetFlags().getBounds().y2;
    }

    /**
     * <p>Returns the full length of the shape.</p>
     */
    public double length() {
        return resetFlags().length;
    }

    @Override
    public void draw(com.miremex.engine.presentation.Panel drawPanel, Graphics2D g, AffineTransform affineTransform, boolean presentationIsPlaying) {
        if (!isActive(presentationIsPlaying)) return;
        LineArrowGeometry.drawPolyline(drawPanel, g, affineTransform,
                this.x, this.y, this.rotation, this.scaleX, this.scaleY,
                this.lineColor, this.fillColor,
                this.nPoints, this.xs, this.ys, this.closed, this.lineWidth, this.lineStyle,
                false);
    }

    @Override
    public ShapePolyLine clone() {
        return (ShapePolyLine) super.clone();
    }

    @Override
    protected Shape cloneInGroup(ShapeGroup group) {
        ShapePolyLine copy = (ShapePolyLine) super.cloneInGroup(group);
        copy.cachedGeometry = null;
        return copy;
    }

    /**
     * <p>Returns the {@link Position} of the point located on the shape by number.
     * The points located on the shape are numbered from 0 to N-1,
     * where N is the amount of points located on the shape.</p>
     *
     * @param indexNow         The current number of the point on the shape.
     * @param indexTotal       The total amount of points on the shape.
     *                         The value is used to calculate the point position.
     * @param targetForStoring If not null but a reused Position instance, the Position with the point location is returned.
     *                         If null, a new Position instance is created.
     */
    public Position getPosition(int indexNow, int indexTotal, Position targetForStoring) {
        double relative = 0;
        if (indexNow >= 0 && indexTotal > 1 && indexNow < indexTotal) {
            // Points are evenly spaced with both ends included: indexTotal 5 on length 100 puts
            // index 2 at 50. An index out of range, or indexTotal below 2, gives the start.
            relative = indexNow * length() / (indexTotal - 1);
        }
        return EngineUtils.getPositionAlong(this, relative, targetForStoring);
    }

    /**
     * <p>Returns the {@link Position} of the point located on the shape by a fraction from the whole length of the shape.
     * For example, the position of the point located in the middle of a shape with the length 100 is 50, where 100 is <code>total</code>.</p>
     *
     * @param distanceFromStart The fraction from the whole length of the shape on which we will put the point.
     * @param total             The number used as a denominator. The numerator is <code>distanceFromStart</code>.
     * @param normalize         Not used by this method.
     * @param targetForStoring  If not null but a reused Position instance, the Position with the point location is returned.
     *                          If null, a new Position instance is created.
     * @see #getPosition(int, int, Position)
     */
    public Position getPosition(double distanceFromStart, double total, boolean normalize, Position targetForStoring) {
        double relative = 0;
        if (total > 0) {
            double normalized;// clamped between 0 and total
            // The negated test also sends NaN to 0.
            if (!(distanceFromStart >= 0)) normalized = 0;
            else if (distanceFromStart > total) normalized = total;
            else normalized = distanceFromStart;
            // Rescales from [0, total] to the real length; e.g. total 100, length 200 and distance
            // 25 give 50. A total of zero or less gives the start.
            relative = normalized * length() / total;
        }
        return EngineUtils.getPositionAlong(this, relative, targetForStoring);
    }

    class CachedGeometry {
        /**
         * modCount at build time; a mismatch makes resetFlags build a new cache.
         */
        final long version;
        final Line2D.Double bounds;
        private Line2D.Double cachedBounds = null;// bounds with transformations
        final double length;
        final GeneralPath path;
        /**
         * Not final: randomPointInside sets it once it finds the points collinear.
         */
        boolean empty;

        private CachedGeometry(long version, Line2D.Double bounds, double length, GeneralPath path, boolean empty) {
            this.version = version;
            this.bounds = bounds;
            this.length = length;
            this.path = path;
            this.empty = empty;
        }

        /**
         * Reads the shape's current points, rotation and scale, not a snapshot. The result stays
         * cached until a rotation or scale setter clears it.
         */
        Line2D.Double getBounds() {
            Line2D.Double result = cachedBounds;
            if (result == null) {
                result = new Line2D.Double();
                if (nPoints > 0) {
                    // Infinite starting values make the first point set every bound.
                    result.y1 = result.x1 = Double.POSITIVE_INFINITY;
                    result.x2 = result.y2 = Double.NEGATIVE_INFINITY;
                    double rCos = Math.cos(rotation), rSin = Math.sin(rotation);
                    Point p = new Point();
                    for (int i = 0; i < nPoints; ++i) {
                        p.x = xs[i];
                        p.y = ys[i];
                        // Transforms about (0,0), so the shape location is not included.
                        LineArrowGeometry.transformPointCosSin(p, 0, 0, rCos, rSin, scaleX, scaleY);
                        if (p.x < result.x1) result.x1 = p.x;
                        if (p.x > result.x2) result.x2 = p.x;
                        if (p.y < result.y1) result.y1 = p.y;
                        if (p.y > result.y2) result.y2 = p.y;
                    }
                } else {
                    result.x1 = result.y1 = result.x2 = result.y2 = Double.NaN;
                }
                cachedBounds = result;
            }
            return result;
        }
    }
}
