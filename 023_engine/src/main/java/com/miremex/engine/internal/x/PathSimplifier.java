package com.miremex.engine.internal.x;

import java.util.Arrays;
import java.util.List;

public class PathSimplifier {
    
    public static final double EARTH_RADIUS = 6371000;
    
    private static PathSimplifier instance;
    
    private PathSimplifier() {

    }
    
    public static final PathSimplifier getInstance() {
        if (instance == null) {
            instance = new PathSimplifier();
        }
        return instance;
    }
    
    /**
     * Simplifies the path using the Douglas Peucker algorithm.
     * Simplification is performed in-place: removed points are marked with NaN,
     * the remaining coordinates are shifted to the beginning of the array.
     * 
     * @param pathCoords path coordinate array (latitude, longitude pairs)
     * @param precision precision in meters
     * @param indices if not null, stores indices of original discrete points in the simplified array
     * @return compacted simplified path coordinate array. Length is count of values used.
     */
    public double[] simplify(double[] pathCoords, double precision, List<Integer> indices) {
        
        double epsilon = haversineHalf(precision);

        int k = douglasPeucker(pathCoords, 0, pathCoords.length - 2, epsilon);
        
        double[] result = compactNaN(pathCoords, k, indices);
        
        return result;
    }

    private double[] compactNaN(double[] coords, int unused, List<Integer> indices) {
        
        int lastNaN = -1;
        
        for (int i = 0; i < coords.length; i += 2) {
            if (Double.isNaN(coords[i])) { // this point is unused
                if (lastNaN < 0) { // remember as start of a sequence
                    lastNaN = i;
                }
            }
            else {
                if (lastNaN >= 0) { // there were collapsed points before, copy this point to last NaN
                    coords[lastNaN] = coords[i];
                    coords[lastNaN + 1] = coords[i + 1];
                    if (indices != null) {
                        indices.add(i / 2);
                    }
                    coords[i] = Double.NaN; // mark this point as unused
                    coords[i+1] = Double.NaN;
                    // find the first NaN after the filled slot
                    int old = i;
                    int start = lastNaN + 2;
                    lastNaN = i;
                    for (int j = start; j < old; j += 2) {
                        if (Double.isNaN(coords[j])) {
                            lastNaN = j;
                            break;
                        }
                    }
                }
                else { // no unused points before, the point stays in place
                    if (indices != null) {
                        indices.add(i / 2);
                    }
                }
            }
        }
        
        // There could be a sequence of trailing unused points
        // - nothing to do, sub-array would do the job
        return Arrays.copyOf(coords, coords.length - unused);
    }
    
    
    private int douglasPeucker(double[] coords, int i, int j, double epsilon) {
        
        // range is empty, nothing to do
        if (j - i < 4) { // no intermediate points, y1,x1 and y2,x2 are two ends, nothing to simplify
            return 0;
        }
        
        double y1 = coords[i], x1 = coords[i + 1], y2 = coords[j], x2 = coords[j + 1];
        
        int k = -1;
        double dMax = -1;
        
        // Find the furthest intermediate point, skipping NaN's
        for (int x = i + 2; x < j; x += 2) {
            double y = coords[x];
            if (!Double.isNaN(y)) {
                double dX = coords[x + 1];
                double h = pointToSegmentDistance(y, dX, y1, x1, y2, x2);
                
                if (dMax < h) {
                    k = x;
                    dMax = h;
                }
            }
        }
        
        if (k < 0) {
            throw new RuntimeException("DouglasPeucker: maximum not found in [" + i + "," + j + "]");
        }

        if (dMax < epsilon) {
            int nans = 0;
            // zero all range
            for (int x = i + 2; x < j; x += 2) {
                coords[x] = Double.NaN;
                coords[x + 1] = Double.NaN;
                nans += 2;
            }
            return nans;
        }
        else {
            int d1 = douglasPeucker(coords, i, k, epsilon);
            int d2 = douglasPeucker(coords, k, j, epsilon);

            return d1 + d2;
        }
    }
    
    
    private double pointToSegmentDistance(double y0, double x0, double y1, double x1, double y2, double x2) {
        
        double cosy = Math.cos((Math.toRadians(y1) + Math.toRadians(y2)) / 2);
        
        // scale longitudes by the cosine of the mean latitude
        double sx1 = x1 * cosy;
        double sx2 = x2 * cosy;
        double sx0 = x0 * cosy;
        
        double A = sx0 - sx1;
        double B = y0 - y1;
        double C = sx2 - sx1;
        double D = y2 - y1;

        double dot = A * C + B * D;
        double len_sq = C * C + D * D;
        if (len_sq == 0) { // degenerate segment: distance to the single endpoint
            return haversine(y1, x1, y0, x0);
        }
        
        double param = dot / len_sq;
        if (param < 0) { // projection falls before the first endpoint
            param = 0;
        } else if (param > 1) { // projection falls beyond the second endpoint
            param = 1;
        }

        double xx, yy;

        yy = y1 + param * D;
        xx = sx1 + param * C;

        return haversine(yy, xx / cosy, y0, x0);

    }
    
    
    /**
     * Haversine formula for a pair of points on a sphere
     * 
     * @param lat1 latitude of first point
     * @param lon1 longitude of first point
     * @param lat2 latitude of second point
     * @param lon2 longitude of second point
     * @return haversine of the central angle between the points.
     */
    private double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dlat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
        double dlon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        return dlat * dlat + dlon * dlon * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
    }

    /**
     * Converts a distance to the haversine of the corresponding central angle,
     * comparable with the values of {@link #haversine}.
     * @param distance distance in meters
     * @return haversine of the central angle
     */
    private double haversineHalf(double distance) {
        double h_sin = Math.sin(distance / 2 / EARTH_RADIUS);
        return h_sin * h_sin;
    }
}
