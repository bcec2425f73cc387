/*
 * A straight cylinder between p1 and p2 that reports its length, draws itself through a
 * CircularSweepMesh and can cut itself at a distance from p1.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

class CylinderShape implements Measurable {
    Point3f p1, p2;

    /**
     * The points are kept by reference.
     */
    public CylinderShape(Point3f p1, Point3f p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public String toString() {
        return "CylinderShape [p1=" + p1 + ", p2=" + p2 + "]";
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void apply(TriangleStripShape parent, CircularSweepMesh sweep, double initRadius) {
        sweep.setEndpoints(p1, p2, initRadius);
        sweep.writeTo(parent);
    }

    @Override
    public float getValue() {
        return p1.distance(p2);
    }

    @Override
    public Measurable withScale(float scale, boolean front) {
        // tlen never exceeds the length: length 10 with scale -3 gives 3. front keeps p1 to
        // pCylEnd, while false keeps pCylEnd to p2.
        float tlen = Math.min(getValue(), Math.abs(scale));
        Point3f pCylEnd = new Point3f(p1);
        Vector3f trajectory = GeometryUtil.directionBetween(new Vector3f(), p1, p2);
        trajectory.scale(tlen);

        pCylEnd.add(trajectory);
        if (front) {
            return new CylinderShape(p1, pCylEnd);
        } else {
            return new CylinderShape(pCylEnd, p2);
        }
    }
}
