// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

/** Equirectangular projection: latitude and longitude map linearly to y and x. */
public class LLXY extends GeoProj {

    public LLXY(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    @Override
    protected double[] plane(double lat, double lon) {
        return new double[]{deltaLon(lon), lat - Math.toRadians(centerLat)};
    }

    @Override
    protected double[] unplane(double px, double py) {
        return new double[]{py + Math.toRadians(centerLat), px + Math.toRadians(centerLon)};
    }
}
