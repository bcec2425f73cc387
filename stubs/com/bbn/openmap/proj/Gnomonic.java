// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

/** Gnomonic projection about the center: great circles become straight lines. The far hemisphere gives NaN. */
public class Gnomonic extends GeoProj {

    public Gnomonic(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    @Override
    protected double[] plane(double lat, double lon) {
        double lat0 = Math.toRadians(centerLat);
        double dLon = deltaLon(lon);
        double cosc = Math.sin(lat0) * Math.sin(lat) + Math.cos(lat0) * Math.cos(lat) * Math.cos(dLon);
        if (cosc <= 0) return new double[]{Double.NaN, Double.NaN};
        return new double[]{Math.cos(lat) * Math.sin(dLon) / cosc,
                (Math.cos(lat0) * Math.sin(lat) - Math.sin(lat0) * Math.cos(lat) * Math.cos(dLon)) / cosc};
    }

    @Override
    protected double[] unplane(double px, double py) {
        double lat0 = Math.toRadians(centerLat);
        double rho = Math.hypot(px, py);
        if (rho == 0) return new double[]{lat0, Math.toRadians(centerLon)};
        double c = Math.atan(rho);
        double lat = Math.asin(Math.cos(c) * Math.sin(lat0) + py * Math.sin(c) * Math.cos(lat0) / rho);
        double lon = Math.toRadians(centerLon) + Math.atan2(px * Math.sin(c),
                rho * Math.cos(lat0) * Math.cos(c) - py * Math.sin(lat0) * Math.sin(c));
        return new double[]{lat, lon};
    }
}
