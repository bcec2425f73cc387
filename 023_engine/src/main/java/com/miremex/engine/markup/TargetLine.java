package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Path2D;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.Random;

/**
 * Polyline whose points are offsets from the origin (x, y). Provides length, point at offset,
 * nearest point and random point queries.
 */
public class TargetLine extends AbstractGroundMarkup implements GroundMarkup {

    private static final long serialVersionUID = -5644504854285254364L;

    /**
     * X coordinate of the line origin
     */
    protected double x;

    /**
     * Y coordinate of the line origin
     */
    protected double y;

    // Either the packed format: point count followed by X1 Y1 X2 Y2 ...
    //    (filled by addPoint, pointDy stays null until initialization)
    // or array of X offsets of all points (dx)
    protected double[] pointDx;

    // Array of Y offsets of all points (dy),
    // or null while points are kept in the packed format of pointDx
    protected double[] pointDy;

    protected Color color = UtilitiesColor.markupDefaultPedestrian;

    private double totalLength;
    private double[] cumulativeLengths;

    // cache for toPath
    private transient Path2D cachedPath = null;

    public TargetLine() {
    }

    public TargetLine(Agent owner, ShapeDrawMode mode, boolean isVisible, double x, double y,
                      double[] dx, double[] dy, Color color) {
        super(owner, mode, isVisible);
        this.x = x;
        this.y = y;
        this.color = color;
        // Needs at least one point and arrays of equal length. checkOwner later requires at least
        // two points.
        if (dx == null || dy == null || dx.length == 0 || dx.length != dy.length) {
            throw error("Error: Invalid dx, dy arguments: should be not empty arrays with equal sizes");
        }
        pointDx = dx;
        pointDy = dy;
        initialize();
    }

    @Override
    void prepareError() {
        setColor(UtilitiesColor.red);
    }


    public double getX(){
       return x;
    }

    public double getY(){
       return y;
    }

    /**
     * Sets the position of the line
     */
    public void setPos(double x, double y) {
        checkNotFrozen();
        this.x = x;
        this.y = y;
    }

    /**
     * Adds a point to dynamically defined line
     */
    public void addPoint(double newDx, double newDy) {
        checkNotFrozen();
        if (pointDx == null) {
            // Packed layout: slot 0 holds the point count, followed by dx, dy pairs. The 11
            // initial slots hold 5 points.
            pointDx = new double[11];
            pointDx[0] = 0;
        }
        // The count is stored as a double in slot 0 and incremented first. For the third point, n
        // = 3, newLen = 7, and the pair goes to slots 5 and 6.
        int n = (int) ++pointDx[0];
        int newLen = n * 2 + 1;
        if (newLen > pointDx.length) {
            // enlarge storage
            double[] d = pointDx;
            // The new array has room for about 2n points. The copy keeps the count slot and the
            // n-1 pairs already stored.
            pointDx = new double[n * 4 + 1];
            System.arraycopy(d, 0, pointDx, 0, (n - 1) * 2 + 1);
        }
        int k = newLen - 2;
        pointDx[k++] = newDx;
        pointDx[k++] = newDy;
    }

    @Override
    void checkOwner() {
        super.checkOwner();
        // A null pointDy means the points are still packed. They are unpacked here once into
        // separate dx and dy arrays.
        if (pointDy == null) {
            // Points are kept in the packed format of pointDx:
            // extract them into separate dx, dy arrays
            if (pointDx == null || pointDx[0] < 2) {
                throw error("Error: line should have at least 2 points");
            }
            int n = (int) pointDx[0];
            double[] d = pointDx;
            pointDx = new double[n];
            pointDy = new double[n];
            int k = 1;
            for (int i = 0; i < n; i++) {
                pointDx[i] = d[k++];
                pointDy[i] = d[k++];
            }
        }
        int n = pointDx.length;
        if (n < 2) {
            throw error("Error: line should have at least 2 points");
        }
        // cumulativeLengths[i] is the distance along the line from the first point to point i+1.
        // For example, (0,0), (3,4), (3,10) gives [5, 11] and a total of 11.
        cumulativeLengths = new double[n - 1];

        double length = 0;
        for (int i = 0; i < cumulativeLengths.length; i++) {
            double l = Utilities.getDistance(pointDx[i], pointDy[i], pointDx[i + 1], pointDy[i + 1]);
            if (l == 0) {
                error("Empty segment in line");
            }
            length += l;
            cumulativeLengths[i] = length;
        }
        totalLength = cumulativeLengths[cumulativeLengths.length - 1];
        if (totalLength == 0) {
            error("Empty line");
        }
    }

    /**
     * @return number of defined points
     */
    public int getNPoints() {
        return pointDx.length;
    }

    /**
     * @param i index of the point (in range 0..getNPoints()-1)
     */
    public double getPointDx(int i) {
        return pointDx[i];
    }

    /**
     * @param i index of the point (in range 0..getNPoints()-1)
     */
    public double getPointDy(int i) {
        return pointDy[i];
    }


    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color instanceof Color ? color : null;
    }

    public final double length() {
        checkFrozen();
        return totalLength;
    }

    public final Point getPointAtOffset(double offset, Point p) {
        if (p == null) {
            p = new Point();
        }
        computePointAtOffset(offset, p);
        return p;
    }

    private void computePointAtOffset(double offset, Point p) {
        checkFrozen();

        // Offsets that overshoot either end by less than 0.0001 are clamped to that end. Larger
        // deviations go to formatError.
        if (offset > totalLength) {
            if (offset < totalLength + 0.0001) {
                offset = totalLength;
            } else {
                formatError("Offset (%s) is greater than length (%s)", offset, totalLength);
            }
        } else if (offset < 0) {
            if (offset > -0.0001) {
                offset = 0;
            } else {
                formatError("Offset (%s) is negative", offset);
            }
        }

        // An exact match gives the index directly, and a miss gives -(insertion point)-1. Either
        // way, i ends up as the first segment whose cumulative end is at least the offset. With
        // [5, 11] and offset 8: the search returns -2, so i = 1, start = 5, ratio = 0.5, which is
        // the midpoint of the second segment.
        int i = Arrays.binarySearch(cumulativeLengths, offset);
        if (i < 0)
            i = -i - 1;
        double start = i > 0 ? cumulativeLengths[i - 1] : 0;
        double ratio = (offset - start) / (cumulativeLengths[i] - start);
        p.x = x + pointDx[i] + ratio * (pointDx[i + 1] - pointDx[i]);
        p.y = y + pointDy[i] + ratio * (pointDy[i + 1] - pointDy[i]);
    }

    /**
     * Checks whether this line contains given point
     *
     * @param px x coordinate of the point in local coordinates of the origin layer
     * @param py y coordinate of the point in local coordinates of the origin layer
     * @return true if the line contains given point, false otherwise
     */
    @Override
    public boolean contains(double px, double py) {
        // 1e-08 is a squared radius, which is a 1e-4 distance tolerance.
        return containsSq(px, py, 1e-08);
    }

    /**
     * Checks whether this line contains specified point within a circle of given radius
     *
     * @param px     x coordinate of the point in local coordinates of the origin layer
     * @param py     y coordinate of the point in local coordinates of the origin layer
     * @param radius radius of the search circle
     * @return true if this line crosses the circle with given center and radius, false otherwise
     */
    public boolean contains(double px, double py, double radius) {
        return containsSq(px, py, Utilities.sqr(radius));
    }

    /**
     * Checks whether this line contains specified point within a circle of given radius^2
     *
     * @param px x coordinate of the point in local coordinates of the origin layer
     * @param py y coordinate of the point in local coordinates of the origin layer
     * @param r2 the squared radius of the search circle
     * @return true if this line crosses the circle with given center and radius^2, false otherwise
     */
    public boolean containsSq(double px, double py, double r2) {
        checkFrozen();
        // The query point is converted to offsets from the origin so it can be tested against the
        // stored point offsets.
        double qx = px - x;
        double qy = py - y;
        for (int i = 1; i < pointDx.length; i++) {
            double d2 = Utilities.getDistanceFromPointToSegmentSq(pointDx[i - 1], pointDy[i - 1],
                    pointDx[i], pointDy[i], qx, qy);
            if (d2 <= r2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Panel parentPanel, Graphics2D g2, AffineTransform at, boolean selectionDisabled) {
        checkFrozen();
        if (!checkEnabled(selectionDisabled)) {
            return;
        }
        if (color == null) {
            return;
        }

        LineArrowGeometry.drawPolyline(parentPanel, g2, at, x, y, 0, 1, 1,
                color, null, pointDx.length, pointDx, pointDy, false, 2,
                Presentable.LINE_STYLE_SOLID, false);

        g2.setStroke(LineArrowGeometry.createStroke());
        // A marker is drawn at each end, oriented toward the neighbouring point. This needs at
        // least two points.
        LineArrowGeometry.drawEndMarker(g2, pointDx[0], pointDy[0], pointDx[1], pointDy[1]);
        LineArrowGeometry.drawEndMarker(g2, pointDx[pointDx.length - 1], pointDy[pointDy.length - 1],
                pointDx[pointDx.length-2], pointDy[pointDy.length-2]);
    }

    public Point randomPointInside() {
        return randomPointInside(owner.getEngine().getDefaultRandomGenerator(), null);
    }

    public final Point randomPointInside(Random rng, Point p) {
        // The offset is uniform along the total length, so longer segments receive proportionally
        // more points.
        double offset = Utilities.uniform(0, length(), rng);
        if (p == null) {
            p = new Point();
        }
        computePointAtOffset(offset, p);
        return p;
    }

    public double getNearestPoint(double px, double py, Point p) {
        checkFrozen();
        // p is overwritten only by a strictly closer segment point and then shifted by the origin.
        // The caller must pass a non-null p. The return value is the squared distance.
        double bestDist2 = Double.POSITIVE_INFINITY;
        Point q = new Point();
        double qx = px - x;
        double qy = py - y;
        for (int i = 1; i < pointDx.length; i++) {
            Utilities.getNearestPointOnSegment(q, pointDx[i - 1], pointDy[i - 1], pointDx[i], pointDy[i], qx, qy);
            double d2 = q.distanceSq(qx, qy);
            if (d2 < bestDist2) {
                bestDist2 = d2;
                p.setLocation(q);
            }
        }
        p.x += x;
        p.y += y;
        return bestDist2;
    }

    public Path2D toPath2D() {
        // Built once. The returned path reads the fields on every call, so later changes such as
        // setPos show through. The field is transient, so the path is rebuilt lazily after
        // deserialization.
        if(cachedPath == null) {
            checkFrozen();
            cachedPath = new Path2D() {
                @Override
                public double getY() {
                    return y;
                }
                @Override
                public double getX() {
                    return x;
                }
                @Override
                public double getPointDy(int index) {
                    return pointDy[index];
                }
                @Override
                public double getPointDx(int index) {
                    return pointDx[index];
                }
                @Override
                public int getNPoints() {
                    return pointDx.length;
                }
            };
        }

        return this.cachedPath;
    }
}
