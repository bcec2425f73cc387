/*
 * Checks ConnectionPaths.toOriginRelative, which shifts a point list so its first point sits at
 * the origin and every later point keeps its offset from it. One test gives a three-dimensional
 * list and expects a three-dimensional list back, with heights shifted too; the other gives a flat
 * list of precise points.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.geometry3d.GVector3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConnectionPathsTest {

    @Test
    void originRelativePointsOfAnElevatedConnectorKeepTheirHeights() {
        GPointList3D points = new GPointList3D();
        points.add(new GVector3DImpl(100, 50, 4));
        points.add(new GVector3DImpl(110, 50, 4));
        points.add(new GVector3DImpl(130, 70, 9));

        // The cast only holds if a 3D list in gives a 3D list out; the third point becomes
        // (130-100, 70-50, 9-4) = (30, 20, 5).
        GPointList3D relative = (GPointList3D) ConnectionPaths.toOriginRelative(points);

        GVector3D last = relative.getPoint3D(2);
        assertEquals(30, last.getX(), 1e-9);
        assertEquals(20, last.getY(), 1e-9);
        assertEquals(5, last.getZ(), 1e-9);
        GVector3D first = relative.getPoint3D(0);
        assertEquals(0, first.getX() + first.getY() + first.getZ(), 1e-9);
        // the list the connector keeps is not moved
        assertEquals(100, points.getPoint3D(0).getX(), 1e-9);
        assertEquals(9, points.getPoint3D(2).getZ(), 1e-9);
    }

    @Test
    void originRelativePointsOfAFlatPath() {
        GPrecisionPointList<GPrecisionPoint> points = new GPrecisionPointList<>();
        points.addPoint(new GPrecisionPoint(10.5, 20));
        points.addPoint(new GPrecisionPoint(40, 25.25));

        // Offsets from the first point are 40-10.5 = 29.5 and 25.25-20 = 5.25.
        GPointList relative = ConnectionPaths.toOriginRelative(points);

        // get fills the passed point with the entry at the index, so one point object serves both
        // reads.
        GPrecisionPoint p = new GPrecisionPoint();
        relative.get(p, 1);
        assertEquals(29.5, p.preciseX(), 1e-9);
        assertEquals(5.25, p.preciseY(), 1e-9);
        relative.get(p, 0);
        assertEquals(0, p.preciseX(), 1e-9);
    }
}
