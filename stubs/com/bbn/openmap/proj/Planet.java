// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

/** Earth and display constants shared by the projections. */
public final class Planet {
    private Planet() {
    }

    /** Equatorial radius of the WGS84 ellipsoid, in meters; the projections use a sphere of this radius. */
    public static final double wgs84_earthEquatorialRadiusMeter_D = 6378137.0;

    /** Screen pixels per meter of display (96 dots per inch). */
    public static final int defaultPixelsPerMeter = 3780;
}
