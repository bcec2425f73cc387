// Stand-in for GeoTools (org.geotools), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package org.geotools.referencing;

import net.sf.geographiclib.Geodesic;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/** Geodesic distance between two points on the WGS84 ellipsoid, handed to GeographicLib. */
public class GeodeticCalculator {

    private double lon1, lat1, lon2, lat2;

    /** Takes a geographic WGS84 system; distances are on its ellipsoid. */
    public GeodeticCalculator(CoordinateReferenceSystem crs) {
    }

    public void setStartingGeographicPoint(double longitude, double latitude) {
        lon1 = longitude;
        lat1 = latitude;
    }

    public void setDestinationGeographicPoint(double longitude, double latitude) {
        lon2 = longitude;
        lat2 = latitude;
    }

    /** Length of the shortest path between the two points, in meters. */
    public double getOrthodromicDistance() {
        return Geodesic.WGS84.Inverse(lat1, lon1, lat2, lon2).s12;
    }
}
