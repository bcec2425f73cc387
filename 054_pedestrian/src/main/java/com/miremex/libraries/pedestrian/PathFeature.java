/*
 * A walkable feature on a ground: gives aim points, tests containment with an optional margin, and
 * measures distances and segment crossings.
 */
package com.miremex.libraries.pedestrian;

interface PathFeature {
    PedGround_xjal getGround();

    PedPoint2D getPoint(PedSettings s);

    PedPoint2D getPoint(PedSettings s, PedPoint2D p);

    boolean contains(PedPoint2D p);

    boolean contains(PedPoint2D p, double d);

    double distance(PedPoint2D p);

    double distanceSq(PedPoint2D p);

    boolean intersects(PedPoint2D p0, PedPoint2D p1);
}
