/*
 * A mutable 2D vector whose instance methods change the receiver in place, with private static
 * versions that return new instances instead. Multiply and the Displacement-argument divide work
 * per component, not as dot or cross products.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class Displacement implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;
    protected double dx;
    protected double dy;

    protected Displacement() {
        this(0, 0);
    }

    protected Displacement(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Private copy, used by normalized for the zero-length case.
     */
    private Displacement(Displacement source) {
        this.dx = source.dx;
        this.dy = source.dy;
    }

    /**
     * Vector from a to b: a (1,2) and b (4,6) give (3,4), whose length is 5.
     */
    protected final void setFromPoints(PedPoint2D a, PedPoint2D b) {
        this.dx = b.x - a.x;
        this.dy = b.y - a.y;
    }

    private void setFromCoordinates(double x1, double y1, double x2, double y2) {
        this.dx = x2 - x1;
        this.dy = y2 - y1;
    }

    public final double getDx() {
        return this.dx;
    }

    protected final void setDx(double dx) {
        this.dx = dx;
    }

    public final double getDy() {
        return this.dy;
    }

    protected final void setDy(double dy) {
        this.dy = dy;
    }

    public final double getLength() {
        return Math.sqrt(this.dx * this.dx + this.dy * this.dy);
    }

    protected final void copyFrom(Displacement that) {
        this.dx = that.dx;
        this.dy = that.dy;
    }

    protected final void set(double nx, double ny) {
        this.dx = nx;
        this.dy = ny;
    }

    /**
     * Changes only this object; adding a Displacement to itself doubles it.
     */
    protected final void add(Displacement that) {
        this.dx += that.dx;
        this.dy += that.dy;
    }

    private static Displacement sum(Displacement u, Displacement v) {
        return new Displacement(u.dx + v.dx, u.dy + v.dy);
    }

    protected final void subtract(Displacement that) {
        this.dx -= that.dx;
        this.dy -= that.dy;
    }

    private static Displacement difference(Displacement u, Displacement v) {
        return new Displacement(u.dx - v.dx, u.dy - v.dy);
    }

    /**
     * Per component: (2,3) times (4,5) gives (8,15).
     */
    protected final void multiply(Displacement that) {
        this.dx *= that.dx;
        this.dy *= that.dy;
    }

    private static Displacement product(Displacement u, Displacement v) {
        return new Displacement(u.dx * v.dx, u.dy * v.dy);
    }

    protected final void scale(double scalar) {
        this.dx *= scalar;
        this.dy *= scalar;
    }

    private static Displacement scaled(Displacement v, double s) {
        return new Displacement(v.dx * s, v.dy * s);
    }

    private void divide(Displacement that) {
        this.dx /= that.dx;
        this.dy /= that.dy;
    }

    private static Displacement quotient(Displacement u, Displacement v) {
        return new Displacement(u.dx / v.dx, u.dy / v.dy);
    }

    /**
     * Dividing by zero follows double arithmetic, giving infinities or NaN rather than an
     * exception.
     */
    protected final void divide(double scalar) {
        this.dx /= scalar;
        this.dy /= scalar;
    }

    private static Displacement divided(Displacement v, double s) {
        return new Displacement(v.dx / s, v.dy / s);
    }

    /**
     * A zero vector is left as is rather than divided by zero; otherwise (3,4) becomes (0.6, 0.8),
     * length 1.
     */
    protected final void normalize() {
        double len;
        if ((len = this.getLength()) != 0.0D) {
            this.divide(len);
        }

    }

    /**
     * Zero length returns a fresh copy, so the result is never the argument object itself.
     */
    private static Displacement normalized(Displacement v) {
        double len;
        return (len = v.getLength()) == 0.0D ? new Displacement(v) : divided(v, len);
    }

    @Override
    public final String toString() {
        // Prints both components with %s, for example {3.0, 4.0}.
        return String.format("{%s, %s}", this.dx, this.dy);
    }
}
