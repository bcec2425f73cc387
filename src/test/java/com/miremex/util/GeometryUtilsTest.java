/*
 * Exercises GeometryUtils on a precision point list and an integer point list, and then on single
 * points: bounds, translation and distance.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GeometryUtilsTest {

    @Test
    void boundsOfPathsAndMovingPoints() {
        GPrecisionPointList<GPrecisionPoint> path = new GPrecisionPointList<>();
        path.addPoint(10.5, 20.25);
        path.addPoint(-4.5, 30.0);
        path.addPoint(2.0, 5.75);
        GPrecisionRectangle precise = GeometryUtils.getPreciseBounds(path);
        // For the three points, x runs from -4.5 to 10.5, giving a width of 15.0, and y runs from
        // 5.75 to 30.0, giving a height of 24.25.
        assertEquals(-4.5, precise.preciseX());
        assertEquals(5.75, precise.preciseY());
        assertEquals(15.0, precise.preciseWidth());
        assertEquals(24.25, precise.preciseHeight());

        // an integer list has pixel bounds that count both end points
        GPointList<OMPoint> pixels = new GPointList<>();
        pixels.addPoint(3, 4);
        pixels.addPoint(3, 4);
        // Two identical points give a one-pixel box, with width and height 1 rather than 0.
        GPrecisionRectangle widened = GeometryUtils.getPreciseBounds(pixels);
        assertEquals(3.0, widened.preciseX());
        assertEquals(1.0, widened.preciseWidth());
        assertEquals(1.0, widened.preciseHeight());

        GPrecisionPoint p = path.get(0);
        GeometryUtils.translate(p, new GPrecisionPoint(0.25, 1));
        // The point moves by 0.25 and 1, so 10.5 becomes 10.75 and 20.25 becomes 21.25.
        assertEquals(new GPrecisionPoint(10.75, 21.25), p);
        GPoint q = new GPoint(1, 1);
        GeometryUtils.translate(q, new GPrecisionPoint(0.75, 2.5));
        // Adding 0.75 and 2.5 to 1,1 gives 1,3, so an integer point drops the fractional part
        // instead of rounding it.
        assertEquals(new GPoint(1, 3), q);
        // A 3-4-5 right triangle, measured between an integer point and a precision point.
        assertEquals(5.0, GeometryUtils.getDistance(new GPoint(0, 0), new GPrecisionPoint(3, 4)));
    }
}
