// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

/** Length units measured along the earth's surface (a sphere of the WGS84 equatorial radius). */
public enum Length {
    METER(1.0);

    private final double meters;

    Length(double meters) {
        this.meters = meters;
    }

    /** Converts a distance in this unit to an arc in radians. */
    public double toRadians(double value) {
        return value * meters / Planet.wgs84_earthEquatorialRadiusMeter_D;
    }

    /** Converts an arc in radians to a distance in this unit. */
    public double fromRadians(double radians) {
        return radians * Planet.wgs84_earthEquatorialRadiusMeter_D / meters;
    }
}
