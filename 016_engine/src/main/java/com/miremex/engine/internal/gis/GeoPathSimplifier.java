package com.miremex.engine.internal.gis;

import java.util.Arrays;
import java.util.List;

/**
 * Simplifies GIS geo-path using the Douglas-Peucker algorithm via the
 * 'havesin' formula.
 */
public class GeoPathSimplifier {

  public static final double EARTH_RADIUS = 6371000.0;

  private static GeoPathSimplifier instance;

  private GeoPathSimplifier() {
    // singleton
  }

  public static final GeoPathSimplifier getInstance() {
    if (instance == null) {
      instance = new GeoPathSimplifier();
    }
    return instance;
  }
  
  /**
   * @return subset of original points (no shared coordinates between this 
   * subset and the initial path) - the 'coordinates' array is compacted - no need to 
   * store subset of points separately
   */
  public double[] simplify(double[] coordinates, double tolerance, List<Integer> indices) {
    // Tolerance in metres becomes the haversine of the matching central angle, sin²(d/2R), so it
    // compares directly with haversine() results. 1000 m gives about 6.2e-9.
    double a = havSin(tolerance);
    int start = 0;
    // Coordinates are interleaved pairs, so end is the index of the last point's first value.
    int end = coordinates.length - 2;
    int size = simplifySegment(coordinates, start, end, a);
    // size counts removed doubles, two per dropped point, and compact() trims that many from the
    // end.
    return compact(coordinates, size, indices);
  }

  /**
   * Slides every surviving pair down over the NaN holes, keeping order, and adds each survivor's
   * original point index to indices when given. The input array is overwritten.
   */
  private double[] compact(double[] coords, final int points, List<Integer> indices) {
    int j = 0, target = -1;
    while (j < coords.length) {
      if (Double.isNaN(coords[j])) {
        if (target < 0) {
          target = j;
        }
      } else {
        if (target >= 0) {
          coords[target] = coords[j];
          coords[target + 1] = coords[j + 1];
          if (indices != null) {
            indices.add(j / 2);
          }
          coords[j] = Double.NaN;
          coords[j + 1] = Double.NaN;
          // look for the next free slot after the one just filled
          int x = target + 2;
          target = j;
          for (; x < j; x += 2) {
            if (Double.isNaN(coords[x])) {
              target = x;
              break;
            }
          }
        } else {
          if (indices != null) {
            indices.add(j / 2);
          }
        }
      }
      j += 2;
    }
    return Arrays.copyOf(coords, coords.length - points);
  }

  /**
   * 
   * @return number of coordinates deleted in current iteration
   */
  private int simplifySegment(double[] coords, int start, int end, double a) {
    int points = 0;
    // Endpoints fewer than four doubles apart are adjacent, with nothing between them to drop.
    if (end - start < 4) {
      return 0;
    }
    int index = -1;
    double maxDistance = -1.0;
    double ax = coords[start];
    double ay = coords[start + 1];
    double bx = coords[end];
    double by = coords[end + 1];
    for (int i = start + 2; i < end; i += 2) {
      double x = coords[i];
      if (Double.isNaN(x)) {
        continue;
      }
      double distance = distanceToSegment(x, coords[i + 1], ax, ay, bx,  by);
      if (maxDistance < distance) {
        index = i;
        maxDistance = distance;
      }
    }
    // Only reached when every middle point is NaN or gives a NaN distance.
    if (index < 0) {
      throw new RuntimeException("DouglasPeucker: maximum not found in " + "[" + start + "," + end + "]");
    }
    if (maxDistance < a) {
      // remove all middle points from original array
      for (int i = start + 2; i < end; i += 2) {
        coords[i] = Double.NaN;
        coords[i + 1] = Double.NaN;
        points+=2;
      }
      return points;
    }
    // The farthest point is kept and becomes the shared endpoint of both halves.
    int left = simplifySegment(coords, start, index, a);
    int right = simplifySegment(coords, index, end, a);
    return left + right;
  }

  /**
   * Treats the area as planar, scaling longitude by the cosine of the endpoints' mean latitude,
   * and projects point 0 onto the segment from point 1 to point 2.
   */
  private double distanceToSegment(double x0, double y0, double x1, double y1, double x2, double y2) {
    double avx1 = Math.toRadians(x1);
    double avx2 = Math.toRadians(x2);
    double lat = (avx1 + avx2) / 2;
    double k = Math.cos(lat);
    
    double sy1 = y1 * k;
    double sy2 = y2 * k;
    double sy0 = y0 * k;
    
    double dx = x2 - x1;
    double dy = sy2 - sy1;
    if (dx == 0 && dy == 0) {
      // degenerate segment: distance to the single end
      return haversine(x1, y1, x0, y0);
    }
    
    double num = (x0 - x1) * dx + (sy0 - sy1) * dy;
    double byy2 = dx * dx + dy * dy;
    // clamped to the segment, so points beyond an end are measured to that end
    double t = Math.max(0, Math.min(1, num / byy2));
    
    double y = sy1 + t * dy;
    double x = x1 + t * dx;
    
    // Longitude is unscaled before measuring the spherical distance.
    return haversine(x, y / k, x0, y0);
  }

  /**
   * 
   * @param x0 latitude
   * @param y0 longitude
   * @param x1 latitude
   * @param y1 longitude
   * @return haversine of the central angle between the two points
   */
  private double haversine(double x0, double y0, double x1, double y1) {
    double r0 = Math.sin(Math.toRadians(x1 - x0) / 2);
    double r1 = Math.sin(Math.toRadians(y1 - y0) / 2);
    return r0 * r0 + r1 * r1 * Math.cos(Math.toRadians(x0)) * Math.cos(Math.toRadians(x1));
  }
  
  private double havSin(double distance) {
    distance = distance / 2 / EARTH_RADIUS;
    distance = Math.sin(distance);
    return distance * distance;
  }
}
