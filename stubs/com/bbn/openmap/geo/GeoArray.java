// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.geo;

/**
 * A sequence of points on the sphere.
 */
public interface GeoArray {

    int getSize();

    Geo get(int i);

    /** Writes point i into ret and returns it. */
    Geo get(int i, Geo ret);

    /** The points as latitude, longitude pairs in degrees. */
    double[] toLLDegrees();

    /** Points kept as unit vectors in a double array, three values per point. */
    class Double implements GeoArray {
        private final double[] xyz;

        public Double(Geo[] points) {
            xyz = new double[points.length * 3];
            for (int i = 0; i < points.length; i++) {
                xyz[3 * i] = points[i].x();
                xyz[3 * i + 1] = points[i].y();
                xyz[3 * i + 2] = points[i].z();
            }
        }

        /** @param latLon latitude, longitude pairs in degrees */
        public static Double createFromLatLonDegrees(double[] latLon) {
            Geo[] points = new Geo[latLon.length / 2];
            for (int i = 0; i < points.length; i++) {
                points[i] = new Geo(latLon[2 * i], latLon[2 * i + 1]);
            }
            return new Double(points);
        }

        @Override
        public int getSize() {
            return xyz.length / 3;
        }

        @Override
        public Geo get(int i) {
            return Geo.vector(xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]);
        }

        @Override
        public Geo get(int i, Geo ret) {
            ret.initialize(get(i));
            return ret;
        }

        @Override
        public double[] toLLDegrees() {
            int n = getSize();
            double[] ll = new double[2 * n];
            for (int i = 0; i < n; i++) {
                Geo g = get(i);
                ll[2 * i] = g.getLatitude();
                ll[2 * i + 1] = g.getLongitude();
            }
            return ll;
        }
    }
}
