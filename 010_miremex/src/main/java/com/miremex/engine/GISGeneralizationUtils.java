/*
 * Simplifies a flat longitude/latitude array through a delegate, and reduces such an array to
 * three corner-like points of its bounding box.
 */
package com.miremex.engine;

import com.miremex.engine.internal.gis.d;

import java.util.List;

@MireMexInternalAPI
public class GISGeneralizationUtils {
   private static final int DISPLAY_PPM = 3272;

   @MireMexInternalAPI
   public static double getDisplayPPM() {
      return 3272.0D;
   }

   @MireMexInternalAPI
   public static double[] getSimplifiedPointList(double[] lonLatPairs, double ppm, List<Integer> filteredIndexes) {
      // Forwards all three arguments unchanged to the instance from d.a() and returns its result.
      return d.a().a(lonLatPairs, ppm, filteredIndexes);
   }

   @MireMexInternalAPI
   public static double[] get3PointBasedRegion(double[] lonLatPairs) {
      double lonMin = 90.0D;
      double lonMax = -90.0D;
      double latMin = 180.0D;
      double latMax = -180.0D;

      // Even indexes hold longitudes and odd indexes hold latitudes.
      for(int i = 0; i < lonLatPairs.length; i += 2) {
         lonMin = Math.min(lonMin, lonLatPairs[i]);
         lonMax = Math.max(lonMax, lonLatPairs[i]);
         latMin = Math.min(latMin, lonLatPairs[i + 1]);
         latMax = Math.max(latMax, lonLatPairs[i + 1]);
      }

      // Returns the lower-left point, the right edge at mid-latitude, and the upper-left point;
      // for example, (1,2),(3,6) gives {1,2,3,4,1,6}.
      return new double[]{lonMin, latMin, lonMax, (latMin + latMax) / 2.0D, lonMin, latMax};
   }
}
