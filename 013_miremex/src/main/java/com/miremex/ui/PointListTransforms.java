package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Moves the points of an element's point list between the element's frame (relative to its
 * location) and the frame of its container.
 */
public final class PointListTransforms {

    private PointListTransforms() {
    }

    /**
     * @return the transform from the element's frame to its container's: a shift by its location
     */
    public static AffineTransform getTransform(OMAbstractGraphicalElement element) {
        return AffineTransform.getTranslateInstance(element.getX(), element.getY());
    }

    /**
     * Transforms every point of the list in place.
     */
    public static void apply(OMPointList<?> points, AffineTransform transform) {
        GPrecisionPoint p = new GPrecisionPoint();
        Point2D.Double q = new Point2D.Double();
        for (int i = 0; i < points.size(); i++) {
            points.get(p, i);
            transform.transform(new Point2D.Double(p.preciseX(), p.preciseY()), q);
            p.setPreciseLocation(q.x, q.y);
            points.setPoint(p, i);
        }
    }
}
