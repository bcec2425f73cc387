// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

/** Spherical Mercator; latitudes are clipped to about ±85.05°. */
public class Mercator extends GeoProj {

    private static final double MAX_LAT = Math.atan(Math.sinh(Math.PI));

    public Mercator(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    private static double y(double lat) {
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    @Override
    protected double[] plane(double lat, double lon) {
        return new double[]{deltaLon(lon), y(lat) - y(Math.toRadians(centerLat))};
    }

    @Override
    protected double[] unplane(double px, double py) {
        return new double[]{Math.atan(Math.sinh(py + y(Math.toRadians(centerLat)))), px + Math.toRadians(centerLon)};
    }
}
