// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.api.referencing.operation;

import org.locationtech.jts.geom.Coordinate;

/** A transform of coordinates from one reference system to another. */
public interface MathTransform {

    /** Transforms src (x and y) into dst and returns dst. */
    Coordinate transform(Coordinate src, Coordinate dst);
}
