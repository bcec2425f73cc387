// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/**
 * Maps latitude/longitude (degrees) to pixels of a width x height image and back. Inverse
 * results are Point2D with x = longitude (or east coordinate) and y = latitude.
 */
public interface Projection {

    Point2D forward(double lat, double lon);

    Point2D forward(double lat, double lon, Point2D ret);

    Point2D inverse(double x, double y);

    <T extends Point2D> T inverse(double x, double y, T ret);

    <T extends Point2D> T inverse(Point2D pixel, T ret);

    int getWidth();

    int getHeight();

    float getMinScale();

    float getMaxScale();

    Projection makeClone();
}
