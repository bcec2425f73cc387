// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.proj.coords.LatLonPoint;

/** Great-circle distance, azimuth and interpolation on the sphere. */
public final class GreatCircle {
    private GreatCircle() {
    }

    /** Central angle between two points, all in radians (haversine form). */
    public static double sphericalDistance(double phi1, double lambda0, double phi, double lambda) {
        double sdLat = Math.sin((phi - phi1) / 2);
        double sdLon = Math.sin((lambda - lambda0) / 2);
        double h = sdLat * sdLat + Math.cos(phi1) * Math.cos(phi) * sdLon * sdLon;
        return 2 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Initial azimuth from the first point toward the second, radians clockwise from north; inputs in radians. */
    public static double sphericalAzimuth(double phi1, double lambda0, double phi, double lambda) {
        double dLon = lambda - lambda0;
        return Math.atan2(Math.sin(dLon) * Math.cos(phi),
                Math.cos(phi1) * Math.sin(phi) - Math.sin(phi1) * Math.cos(phi) * Math.cos(dLon));
    }

    /**
     * The point reached from the first point (degrees) after distance radians: along the given
     * azimuth (radians), or, when the azimuth is negative, along the great circle toward the
     * second point.
     */
    public static LatLonPoint pointAtDistanceBetweenPoints(double lat1, double lon1, double lat2, double lon2,
                                                           double distance, double azimuth) {
        if (azimuth < 0) {
            azimuth = sphericalAzimuth(Math.toRadians(lat1), Math.toRadians(lon1),
                    Math.toRadians(lat2), Math.toRadians(lon2));
        }
        Geo g = new Geo(lat1, lon1).offset(distance, azimuth);
        return new LatLonPoint.Double(g.getLatitude(), g.getLongitude());
    }
}
