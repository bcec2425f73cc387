// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.geo;

/**
 * A point on the unit sphere as a 3-D vector: x points to latitude 0 / longitude 0, y to
 * latitude 0 / longitude 90 east, z to the north pole. Constructed from degrees; distances and
 * angles are in radians.
 */
public class Geo {

    private double x, y, z;

    public Geo() {
    }

    public Geo(double latDeg, double lonDeg) {
        initialize(latDeg, lonDeg);
    }

    public Geo(Geo g) {
        initialize(g);
    }

    private Geo(double x, double y, double z, boolean vector) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    static Geo vector(double x, double y, double z) {
        return new Geo(x, y, z, true);
    }

    public void initialize(double latDeg, double lonDeg) {
        double lat = Math.toRadians(latDeg);
        double lon = Math.toRadians(lonDeg);
        double c = Math.cos(lat);
        x = c * Math.cos(lon);
        y = c * Math.sin(lon);
        z = Math.sin(lat);
    }

    public void initialize(Geo g) {
        x = g.x;
        y = g.y;
        z = g.z;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public double getLatitude() {
        return Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
    }

    public double getLongitude() {
        return Math.toDegrees(Math.atan2(y, x));
    }

    public double dot(Geo b) {
        return x * b.x + y * b.y + z * b.z;
    }

    /** Cross product, not normalized. */
    public Geo cross(Geo b) {
        return vector(y * b.z - z * b.y, z * b.x - x * b.z, x * b.y - y * b.x);
    }

    /** Unit cross product; NaN components when the two are parallel. */
    public Geo crossNormalize(Geo b) {
        return crossNormalize(b, new Geo());
    }

    /** Unit cross product written into ret (which may be this or b). */
    public Geo crossNormalize(Geo b, Geo ret) {
        double cx = y * b.z - z * b.y;
        double cy = z * b.x - x * b.z;
        double cz = x * b.y - y * b.x;
        double n = Math.sqrt(cx * cx + cy * cy + cz * cz);
        ret.x = cx / n;
        ret.y = cy / n;
        ret.z = cz / n;
        return ret;
    }

    Geo normalize() {
        double n = Math.sqrt(x * x + y * y + z * z);
        return vector(x / n, y / n, z / n);
    }

    Geo scale(double f) {
        return vector(x * f, y * f, z * f);
    }

    Geo add(Geo b) {
        return vector(x + b.x, y + b.y, z + b.z);
    }

    double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Great-circle distance to b, in radians. */
    public double distance(Geo b) {
        return Math.atan2(cross(b).length(), dot(b));
    }

    public static double distance(Geo a, Geo b) {
        return a.distance(b);
    }

    /**
     * Angle at vertex p1 between the great-circle arcs p1-p0 and p1-p2, in radians within [0, π];
     * arcs on one great circle within rounding give exactly 0 (same way) or π (opposite ways).
     */
    public static double angle(Geo p0, Geo p1, Geo p2) {
        Geo n0 = p1.cross(p0);
        Geo n2 = p1.cross(p2);
        double sin = n0.cross(n2).length();
        double cos = n0.dot(n2);
        if (sin <= 1e-12 * n0.length() * n2.length()) {
            return cos >= 0 ? 0.0 : Math.PI;
        }
        return Math.atan2(sin, cos);
    }

    public Geo antipode() {
        return vector(-x, -y, -z);
    }

    /** The point reached from here after distance radians along the given azimuth (radians from north, clockwise). */
    public Geo offset(double distance, double azimuth) {
        return offset(distance, azimuth, new Geo());
    }

    public Geo offset(double distance, double azimuth, Geo ret) {
        double lat1 = Math.toRadians(getLatitude());
        double lon1 = Math.toRadians(getLongitude());
        double sinLat2 = Math.sin(lat1) * Math.cos(distance) + Math.cos(lat1) * Math.sin(distance) * Math.cos(azimuth);
        double lat2 = Math.asin(Math.max(-1, Math.min(1, sinLat2)));
        double lon2 = lon1 + Math.atan2(Math.sin(azimuth) * Math.sin(distance) * Math.cos(lat1),
                Math.cos(distance) - Math.sin(lat1) * sinLat2);
        ret.initialize(Math.toDegrees(lat2), Math.toDegrees(lon2));
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Geo)) return false;
        Geo g = (Geo) o;
        return x == g.x && y == g.y && z == g.z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }
}
