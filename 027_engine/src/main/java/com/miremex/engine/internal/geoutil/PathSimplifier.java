package com.miremex.engine.internal.geoutil;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

import java.util.Arrays;
import java.util.List;

/***
 * Implements Ramer-Douglas-Peucker algorithm to simplify paths to a specified threshold
 */
public class PathSimplifier {
    /* NOTE implementation adjusted to work over geo coordinates: lat, lon */
    public static final double EARTH_RADIUS = 6371000;
    private static PathSimplifier instance;

    private PathSimplifier() {
    }

    /**
     * The instance has no fields; all working state lives in the array passed to simplify.
     */
    public final static PathSimplifier getInstance() {
        if (instance == null) {
            instance = new PathSimplifier();
        }
        return instance;
    }

    /**
     * @param pl coordinates: lat, lon
     */
    public double[] simplify(double[] pl, double threshold, List<Integer> removedList) {
        // The threshold in metres becomes the haversine term sin²(d/2R), so distances compare
        // without arcsine or square root; 10 m gives about 6.2e-13.
        double term = haversineTerm(threshold);

        // pl is modified in place: dropped points become NaN and are compacted afterwards. The
        // first and last points are never dropped.
        int removed = simplifySegment(pl, 0, pl.length - 2, term);
        return compact(pl, removed, removedList);
    }

    /**
     * Moves the remaining points to the front, adding their original indices to removedList (if it is not null),
     * and cuts off the entries filled with NaN
     */
    private double[] compact(double[] pl, int removed, List<Integer> removedList) {
        int dff = -1;
        for (int i = 0, j; i < pl.length; i += 2) {
            if (Double.isNaN(pl[i])) {
                if (dff < 0) {
                    dff = i;
                }
                continue;
            } else if (dff >= 0) {
                pl[dff] = pl[i];
                pl[dff + 1] = pl[i + 1];
                if (removedList != null) {
                    removedList.add(i / 2);
                }

                pl[i] = Double.NaN;
                pl[i + 1] = Double.NaN;
                j = i; //keep it in case all next points will be NaN, not very likely though as simplify() always keeps first and last points

                // The next free slot is the first NaN after dff, or the slot just vacated at i if
                // there is none.
                int k = dff + 2;
                dff = j;
                while (k < j) {
                    if (Double.isNaN(pl[k])) {
                        dff = k;
                        break;
                    }
                    k += 2;
                }
            } else if (removedList != null) {
                removedList.add(i / 2);
            }
        }
        // removed counts doubles, not points, so it subtracts straight from the array length.
        return Arrays.copyOf(pl, pl.length - removed);
    }

    private int simplifySegment(double[] pl, int i, int j, double term) {
        // i and j are latitude indices; j - i < 4 means there is no point between the two ends.
        if (j - i < 4) { //4: 2x2
            return 0;
        }

        int dpi = -1;
        double mdist = -1;
        double lata = pl[i];
        double lona = pl[i + 1];
        double latb = pl[j];
        double lonb = pl[j + 1];

        // NaN points count as dropped; if every interior point is NaN no maximum exists and the
        // exception below follows.
        for (int ix = i + 2; ix < j; ix += 2) { //look for a point at farthest distance
            double lat = pl[ix];
            if (Double.isNaN(lat)) {
                continue;
            }
            double dist = perpendicularDistance(lat, pl[ix + 1], lata, lona, latb, lonb);
            if (mdist < dist) {
                dpi = ix;
                mdist = dist;
            }
        }
        if (dpi < 0) {
            throw new RuntimeException("DouglasPeucker: maximum not found in [" + i + "," + j + "]");
        }

        int removed = 0;

        // All interior points lie within the threshold, so all are dropped; each point adds 2 to
        // removed.
        if (mdist < term) {
            for (int ix = i + 2; ix < j; ix += 2) {
                pl[ix] = Double.NaN;
                pl[ix + 1] = Double.NaN;
                removed += 2;
            }
            return removed;
        }

        // The farthest point is kept and becomes the shared end of both halves.
        removed += simplifySegment(pl, i, dpi, term);
        removed += simplifySegment(pl, dpi, j, term);
        return removed;
    }

    /**
     * Finds the perpendicular distance between point (defined by Lat lon) and segment (defined by Lat1 Lon1 - Lat2 Lon2)
     */
    private double perpendicularDistance(double lat, double lon, double lat1, double lon1, double lat2, double lon2) {
        // longitudes are scaled by the cosine of the mean latitude to find the base point on a flat surface,
        // the distance itself is measured with the haversine formula
        double mlat = (toRadians(lat1) + toRadians(lat2)) / 2;
        double coeff = cos(mlat);
        double x1 = lon1*coeff;
        double x2 = lon2*coeff;
        double x0 = lon*coeff;
        double y1 = lat1;
        double y2 = lat2;
        double y0 = lat;
        double dx = x2 - x1;
        double dy = y2 - y1;
        if (dx == 0 && dy == 0) {
            return haversineDistance(lat1, lon1, lat, lon); //degenerate segment: distance to the single end
        }
        // t is clamped to [0, 1], so points beyond the segment ends are measured to the nearer end.
        double t = ( (x0 - x1)*dx + (y0 - y1)*dy ) / (dx*dx + dy*dy); // base point parameter
        t = Math.max(0, Math.min(1, t));
        // Dividing by coeff turns the base point's x back into a longitude.
        return haversineDistance(y1 + t*dy, (x1 + t*dx)/coeff, lat, lon);
    }

    /**
     * @param lat0 - starting point latitude
     * @param lon0 - starting point longitude
     * @param lat1 - ending point latitude
     * @param lon1 - ending point longitude
     * @return haversine formula value
     */
    private double haversineDistance(double lat0, double lon0, double lat1, double lon1) {
        // Returns the haversine term, not metres; it is compared with haversineTerm(threshold) on
        // the same scale.
        double dlat = sin(toRadians(lat1 - lat0) / 2);
        double dlon = sin(toRadians(lon1 - lon0) / 2);
        return  dlat*dlat + dlon*dlon * cos(toRadians(lat0)) * cos(toRadians(lat1));
    }

    /**
     * Calculate the s term in haversine formula
     * @param threshold - input threshold
     * @return s square value
     */
    private double haversineTerm(double threshold) {
        double s = sin(threshold / 2 / EARTH_RADIUS);
        return s*s;
    }
}
