package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

/**
 * Point lists of curves (a point and its two control points per vertex) as an element keeps them.
 */
public final class CurveConverter {

    private CurveConverter() {
    }

    /**
     * @return the points relative to the first one, the way an element placed at the first point
     *         keeps them
     */
    public static GPointList toPointList(OMPointList<?> points) {
        GPrecisionPointList<GPrecisionPoint> result = new GPrecisionPointList<>();
        if (points.size() == 0) {
            return result;
        }
        GPrecisionPoint first = new GPrecisionPoint();
        points.get(first, 0);
        GPrecisionPoint p = new GPrecisionPoint();
        for (int i = 0; i < points.size(); i++) {
            points.get(p, i);
            result.addPoint(new GPrecisionPoint(p.preciseX() - first.preciseX(), p.preciseY() - first.preciseY()));
        }
        return result;
    }
}
