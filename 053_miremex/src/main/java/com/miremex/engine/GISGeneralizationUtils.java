package com.miremex.engine;

import com.miremex.engine.internal.gis.GeoPathSimplifier;

import java.util.List;

/**
 * Utility class which provides public methods to generalize polygon data.
 */
@MireMexInternalAPI
public class GISGeneralizationUtils {

    private static final int displayPPM = 3272;

    @MireMexInternalAPI
    public static double getDisplayPPM() {
        return displayPPM;
    }

    @MireMexInternalAPI
    public static double[] getSimplifiedPointList(double[] region, double ppm, List<Integer> compactSavings) {
        return GeoPathSimplifier.getInstance().simplify(region, ppm, compactSavings);
    }

    /**
     * Returns three points (as x/y pairs) built from the bounding box of the given coordinate pairs.
     */
    @MireMexInternalAPI
    public static double[] get3PointBasedRegion(double[] source) {
        // Empty input keeps these seeds, giving {90,180, -90,0, 90,-180}.
        double minX = 90;
        double maxX = -90;
        double minY = 180;
        double maxY = -180;
        // Reads x/y pairs; an odd-length array throws ArrayIndexOutOfBoundsException on the last
        // y.
        for (int j = 0; j < source.length; j += 2) {
            minX = Math.min(minX, source[j]);
            maxX = Math.max(maxX, source[j]);
            minY = Math.min(minY, source[j + 1]);
            maxY = Math.max(maxY, source[j + 1]);
        }
        // Left-bottom, right-middle and left-top corners, e.g. pairs (0,0),(4,10) give {0,0, 4,5,
        // 0,10}.
        return new double[] {minX, minY, maxX, (minY + maxY) / 2, minX, maxY};
    }


    /**
     * The precision shapes on a map of the given scale (1 : scale) are generalized with: the
     * pixels of the display one meter of the ground takes at that scale, at least 1.
     */
    @MireMexInternalAPI
    public static int getMapScaleBasedGeneralizationPrecision(double scale) {
        return scale > 0 ? Math.max(1, (int) Math.round(displayPPM / scale)) : displayPPM;
    }
}
