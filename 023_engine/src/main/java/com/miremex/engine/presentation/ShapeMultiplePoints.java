package com.miremex.engine.presentation;

import com.miremex.engine.Path3D;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PolylineCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;

import java.awt.Paint;
import java.awt.geom.Line2D;

/**
 * <p>An abstract shape defined by an arbitrary number of points.</p>
 */
public abstract class ShapeMultiplePoints extends ShapeLineFill implements Path3D {
    /**
     * Point coordinates live in three parallel arrays that may be longer than nPoints; only the
     * first nPoints entries count. Every change to a point bumps modCount and sets FLAG_MATERIAL.
     */
    private static final long serialVersionUID = 1898241107462153550L;
    /**
     * Cached answer to "all Z are zero". Null means unknown, and resetFlags recomputes it then; a
     * Z setter may set FALSE directly. It is transient, so it starts as null after
     * deserialization.
     */
    private transient Boolean flatZ = null;
    /**
     * Cached answer to "no two non-adjacent edges intersect"; null means unknown. Any X or Y
     * change resets it.
     */
    private transient Boolean simple = null;
    /**
     * <p>Number of points in the shape.</p>
     *
     * @see #getNPoints()
     */
    protected int nPoints = 3;
    /**
     * <p>Relative X-coordinates of all points in the shape.</p>
     * <p>
     * The relative X-coordinate specifies the X-location, based on the X-location/Y-location of the shape.
     * </p>
     *
     * @see #getPointDx(int)
     */
    protected double[] xs = new double[]{0, 50, 100};
    /**
     * <p>Relative Y-coordinates of all points in the shape.</p>
     * <p>
     * The relative Y-coordinate specifies the Y-location, based on the X-location/Y-location of the shape.
     * </p>
     *
     * @see #getPointDy(int)
     */
    protected double[] ys = new double[]{0, 50, 0};
    /**
     * <p>Relative Z-coordinates of all points in the shape.</p>
     * <p>
     * The relative Z-coordinate specifies the Z-location, based on the Z-location of the shape.
     * </p>
     *
     * @see #getPointDz(int)
     */
    protected double[] zs = new double[]{0, 0, 0};
    /**
     * <p>A flag specifying whether the shape is closed (all segments of the shape are connected into a closed contour).</p>
     */
    protected boolean closed = false;
    /**
     * Bumped on every change to the points. ShapePolyLine compares it with the version stored in
     * its cached geometry.
     */
    protected transient long modCount;

    /**
     * <p>Sets the number of points of the {@link ShapeMultiplePoints} shape.</p>
     * <p>If the new amount of points is bigger than the old amount, an array containing the old points values is copied into the first points of array of the new size
     * and the rest of the new array elements are put zeros into. </p>
     *
     * @param nPoints {@code int}—The number of points of the shape.
     */
    public void setNPoints(int nPoints) {
        // An equal count is a no-op, so no flag or cache is touched.
        if (nPoints == this.nPoints) return;
        ++modCount;
        this.nPoints = nPoints;
        // Arrays are only grown, never shrunk. After shrinking, entries past nPoints are kept, and
        // a later growth within the old length brings those values back. Only slots beyond the old
        // array length start at zero.
        if (this.nPoints > xs.length) {
            double[] newXs = new double[this.nPoints];
            System.arraycopy(xs, 0, newXs, 0, xs.length);
            xs = newXs;
            double[] newYs = new double[this.nPoints];
            System.arraycopy(ys, 0, newYs, 0, ys.length);
            ys = newYs;
            double[] newZs = new double[this.nPoints];
            System.arraycopy(zs, 0, newZs, 0, zs.length);
            zs = newZs;
        }
        // Points appeared or vanished, so neither cached answer can be trusted to still hold.
        this.flatZ = null;
        this.simple = null;
        setFlags(FLAG_MATERIAL);
    }

    /**
     * <p>Returns the number of points of the {@link ShapeMultiplePoints} shape.</p>
     */
    @Override
    public int getNPoints() {
        return nPoints;
    }

    /**
     * <p>The given method sets the X-location and the Y-location of a point of the shape with the specified index.
     * The method can be treated as the joint call of <code>{@link #setPointDx(int, double)}</code> and <code>{@link #setPointDy(int, double)}</code> methods,
     * but, on the contrary, the coordinates are updated at once.</p>
     *
     * @param n  <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     * @param dx <code>double</code>—The point's new x-coordinate.
     * @param dy <code>double</code>—The point's new y-coordinate.
     */
    public void setPoint(int n, double dx, double dy) {
        // Z is untouched here, so flatZ stays valid; only the intersection cache is dropped.
        if (xs[n] != dx || ys[n] != dy) {
            ++modCount;
            xs[n] = dx;
            ys[n] = dy;
            this.simple = null;
            setFlags(FLAG_MATERIAL);
        }
    }

    /**
     * <p>The given method sets the X-location, the Y-location and the Z-location of a point of the shape with the specified index.
     * It can be treated as the joint call of <code>{@link #setPointDx(int, double)}</code>, <code>{@link #setPointDy(int, double)}</code> and <code>{@link #setPointDz(int, double)}</code> methods,
     * but the coordinates are updated at once.</p>
     *
     * @param n  <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     * @param dx <code>double</code>—The point's new x-coordinate.
     * @param dy <code>double</code>—The point's new y-coordinate.
     * @param dz <code>double</code>—The point's new z-coordinate.
     */
    public void setPoint(int n, double dx, double dy, double dz) {
        if (xs[n] != dx || ys[n] != dy || zs[n] != dz) {
            ++modCount;
            xs[n] = dx;
            ys[n] = dy;
            this.simple = null;
            // A non-zero Z settles flatZ as FALSE at once. Clearing a non-zero Z to zero may make
            // the shape flat again, so the answer becomes unknown. Writing zero over zero never
            // gets here because of the equality check.
            if (dz != 0) {
                this.flatZ = Boolean.FALSE;
            } else if (zs[n] != 0) {
                this.flatZ = null;
            }
            // The old zs[n] is read by the check above, so it is overwritten only afterwards.
            zs[n] = dz;
            setFlags(FLAG_MATERIAL);
        }
    }

    /**
     * <p>The given method sets the X-location of a point of the shape with the specified index.</p>
     *
     * @param n  <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     * @param dx <code>double</code>—The point's new x-coordinate.
     */
    public void setPointDx(int n, double dx) {
        if (xs[n] != dx) {
            ++modCount;
            xs[n] = dx;
            this.simple = null;
            setFlags(FLAG_MATERIAL);
        }
    }

    /**
     * <p>The given method returns the X-location of the point specified by the index.</p>
     *
     * @param n <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     */
    @Override
    public double getPointDx(int n) {
        return xs[n];
    }

    /**
     * <p>The given method sets the Y-location of a point of the shape with the specified index.</p>
     *
     * @param n  <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     * @param dy <code>double</code>—The point's new y-coordinate.
     */
    public void setPointDy(int n, double dy) {
        if (ys[n] != dy) {
            ++modCount;
            ys[n] = dy;
            this.simple = null;
            setFlags(FLAG_MATERIAL);
        }
    }

    /**
     * <p>The given method returns the Y-location of the point specified by the index.</p>
     *
     * @param n <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     */
    @Override
    public double getPointDy(int n) {
        return ys[n];
    }

    /**
     * <p>The given method sets the Z-location of a point of the shape with the specified index.</p>
     *
     * @param n  <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     * @param dz <code>double</code>—The point's new z-coordinate.
     */
    public void setPointDz(int n, double dz) {
        if (zs[n] != dz) {
            ++modCount;
            // Same flatZ rules as in setPoint with four arguments. X and Y are unchanged, so
            // simple stays valid.
            if (dz != 0) {
                this.flatZ = Boolean.FALSE;
            } else if (zs[n] != 0) {
                this.flatZ = null;
            }
            // Must follow the check above, which reads the old value.
            zs[n] = dz;
            setFlags(FLAG_MATERIAL);
        }
    }

    /**
     * <p>The given method returns the Z-location of the point specified by the index.</p>
     *
     * @param n <code>int</code>—The number of the point; a value within [0, <code>{@link #nPoints}-1</code>].
     */
    @Override
    public double getPointDz(int n) {
        return zs[n];
    }

    /**
     * <p>The given method configures the shape to be closed or not closed (all segments of the shape are connected into a closed contour or not).</p>
     *
     * @param closed <code>boolean</code>—Whether the shape is closed.
     */
    public void setClosed(boolean closed) {
        ++modCount;
        if (this.closed == closed) return;
        this.closed = closed;
        this.simple = null;
        setFlags(FLAG_MATERIAL);
    }

    /**
     * <p>The given method returns a <code>boolean</code> value indicating whether the shape is closed or not.</p>
     */
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    protected Shape cloneInGroup(ShapeGroup onwer) {
        ShapeMultiplePoints clone = (ShapeMultiplePoints) super.cloneInGroup(onwer);
        // The arrays are copied at full length, so the clone and this shape never share point
        // storage.
        clone.xs = new double[this.xs.length];
        System.arraycopy(this.xs, 0, clone.xs, 0, this.xs.length);
        clone.ys = new double[this.ys.length];
        System.arraycopy(this.ys, 0, clone.ys, 0, this.ys.length);
        clone.zs = new double[this.zs.length];
        System.arraycopy(this.zs, 0, clone.zs, 0, this.zs.length);
        return clone;
    }

    @Override
    void markRefresh() {
        // When either cached answer is known to be FALSE, the geometry flag is left as is;
        // otherwise it is set.
        if (Boolean.FALSE.equals(flatZ) || Boolean.FALSE.equals(simple)) {
            return;
        }
        setFlags(FLAG_MATERIAL);
    }

    @Override
    protected int partCount() {
        return super.partCount() + 1;
    }

    @Override
    protected DrawCommand[] collectParts() {
        DrawCommand[] cmd = super.collectParts();
        // The polyline command takes the slot right after the parent's parts, matching the extra
        // part counted in partCount.
        cmd[super.partCount()] = resetFlags();
        return cmd;
    }

    @Override
    protected void updateParts(RenderVisitor v) {
        super.updateParts(v);
        // The polyline command is rebuilt only when the geometry flag is set.
        if (hasFlags(FLAG_MATERIAL)) {
            v.draw(resetFlags());
        }
    }

    private DrawCommand resetFlags() {
        // Fill needs at least three points, all with zero Z and no self-intersections; otherwise
        // only the outline is sent.
        Paint fillColor = this.nPoints >= 3 ? this.fillColor : null;
        if (fillColor != null) {
            if (this.flatZ == null) {
                boolean flat = true;
                for (int i = 0; flat && i < this.nPoints; ++i) {
                    flat &= (this.zs[i] == 0);
                }
                this.flatZ = flat;
            }
            if (!this.flatZ) {
                fillColor = null;
            }
        }
        double[] xs = new double[this.nPoints], ys = new double[this.nPoints], zs = new double[this.nPoints];
        // NaN differs from every value, so the first point is always kept. Consecutive points
        // equal in X and Y are merged, keeping the Z of the first one; e.g. (0,0),(0,0),(10,5)
        // gives two points.
        double prevX = Double.NaN, prevY = Double.NaN;
        int j = 0;
        for (int i = 0; i < this.nPoints; ++i) {
            if (this.xs[i] != prevX || this.ys[i] != prevY) {
                prevX = this.xs[i];
                prevY = this.ys[i];
                xs[j] = this.xs[i];
                ys[j] = -this.ys[i];// Y is inverted
                zs[j] = this.zs[i];
                ++j;
            }
        }
        // For a closed shape, a last point equal to the first adds nothing, since the closing edge
        // is drawn anyway.
        if (this.closed && j >= 2 && xs[0] == xs[j - 1] && ys[0] == ys[j - 1]) {
            --j;// drop the duplicate closing point
        }
        final int n = j;// first N elements in arrays contain effective coordinates.
        if (fillColor != null) {
            if (this.simple == null) {
                boolean simple = true;
                // Three or fewer points cannot self-intersect, so the test runs only for four or
                // more.
                if (n > 3) {
                    for (int i = 0; i < n; ++i) {
                        double x1 = xs[i], y1 = ys[i];
                        // The edge from the last point back to the first is always included,
                        // whether or not the shape is closed.
                        int i1s = (i + 1) % n;
                        double x2 = xs[i1s], y2 = ys[i1s];// (xi ; si1) is one segment of the polyline
                        // Edges that share a vertex are skipped. j2 starts two edges ahead, and
                        // for i = 0 the last edge is left out because it ends at point 0. Each
                        // pair is tested once.
                        int j2E = (i != 0) ? n : (n - 1);
                        for (int j2 = i + 2; j2 < j2E; ++j2) {
                            int j2S = (j2 + 1) % n;
                            double x3 = xs[j2], y3 = ys[j2];
                            double x4 = xs[j2S], y4 = ys[j2S];// (xj;xj1) is another.
                            // Touching endpoints count as intersecting. This is why repeated
                            // points are merged first: a zero-length edge would make its
                            // neighbouring edges touch and mark the shape as non-simple.
                            if (Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) {
                                simple = false;
                                break;
                            }
                        }
                        if (!simple) break;
                    }
                }
                this.simple = simple;
            }
            if (!this.simple) {
                fillColor = null;
            }
        }
        return new PolylineCommand(this, n, xs, ys, zs, this.closed, this.lineWidth, this.zHeight, this.lineColor, fillColor);
    }
}
