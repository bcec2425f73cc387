package com.miremex.engine;

/**
 * A straight segment in space from its start (x, y, z) over (dx, dy, dz) to its end.
 */
public interface Segment3D extends Locatable3D {

    double getDx();

    double getDy();

    double getDz();

    double getEndX();

    double getEndY();

    double getEndZ();
}
