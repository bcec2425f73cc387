// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.geo;

/**
 * Great-circle intersection and point-in-polygon tests on the sphere.
 */
public final class Intersection {

    private Intersection() {
    }

    /**
     * Intersection of the great circle through points 1 and 2 with the one through points 3 and 4
     * (all in degrees, latitude first). Of the two antipodal intersections, the one ahead of point
     * 1 in the direction of point 2 is returned. Coinciding circles give NaN components.
     */
    public static Geo getIntersectionGeo(double lat1, double lon1, double lat2, double lon2,
                                         double lat3, double lon3, double lat4, double lon4) {
        Geo g1 = new Geo(lat1, lon1);
        Geo n1 = g1.crossNormalize(new Geo(lat2, lon2));
        Geo n2 = new Geo(lat3, lon3).crossNormalize(new Geo(lat4, lon4));
        Geo i = n1.crossNormalize(n2);
        return g1.cross(i).dot(n1) < 0 ? i.antipode() : i;
    }

    /**
     * Whether point x lies inside the polygon: the signed angles the edges subtend at x add up to
     * a full turn inside and to zero outside. The polygon is closed implicitly.
     */
    public static boolean isPointInPolygon(Geo x, GeoArray polygon) {
        int n = polygon.getSize();
        if (n < 3) return false;
        double sum = 0;
        Geo a = polygon.get(n - 1);
        for (int i = 0; i < n; i++) {
            Geo b = polygon.get(i);
            Geo na = x.cross(a);
            Geo nb = x.cross(b);
            sum += Math.atan2(na.cross(nb).dot(x), na.dot(nb));
            a = b;
        }
        return Math.abs(sum) > Math.PI;
    }
}
