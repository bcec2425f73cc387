package com.miremex.objectmodel.elements.util;

import com.bbn.openmap.proj.Projection;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.objectmodel.elements.IChildrenContainer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * Geographic helpers of the editor's GIS maps.
 */
public class GISUtils {

    private GISUtils() {
    }

    /**
     * @return the projection of the map: latitude and longitude to points of the map's area
     *         (relative to its location), at the map's centre and scale
     */
    public static Projection createProjection(GISMap map) {
        return BasicGISUtils.makeProjection(map.getLatitude(), map.getLongitude(), map.getScale(), (int) map.getWidth(), (int) map.getHeight());
    }

    /**
     * @return the GIS elements given by points (routes, regions) inside the container, at any depth
     */
    public static List<AbstractPointableGIS> getPointableElements(IChildrenContainer container) {
        List<AbstractPointableGIS> result = new ArrayList<>();
        for (AbstractModelElement child : container.getChildren()) {
            if (child instanceof AbstractPointableGIS) {
                result.add((AbstractPointableGIS) child);
            } else if (child instanceof IChildrenContainer) {
                result.addAll(getPointableElements((IChildrenContainer) child));
            }
        }
        return result;
    }

    /**
     * Drops the points (latitude, longitude pairs) that lie within tolerance of the line through
     * their neighbours, as drawn by the projection (Douglas-Peucker); the ends are kept.
     *
     * @param keptIndexes if not null, receives the indexes of the points kept
     * @return a new list of the points kept
     */
    public static PointList getSimplifiedPointList(GISMap map, Projection projection, PrecisionPointList points, List<Integer> keptIndexes, double tolerance) {
        int n = points.size();
        Point2D[] projected = new Point2D[n];
        for (int i = 0; i < n; i++) {
            projected[i] = projection.forward(points.getPrecisePoint(i).preciseX(), points.getPrecisePoint(i).preciseY());
        }
        boolean[] keep = new boolean[n];
        if (n > 0) {
            keep[0] = keep[n - 1] = true;
            simplify(projected, 0, n - 1, tolerance, keep);
        }
        PrecisionPointList result = new PrecisionPointList();
        for (int i = 0; i < n; i++) {
            if (keep[i]) {
                result.addPoint(points.getPrecisePoint(i));
                if (keptIndexes != null) {
                    keptIndexes.add(i);
                }
            }
        }
        return result;
    }

    private static void simplify(Point2D[] p, int first, int last, double tolerance, boolean[] keep) {
        int farthest = -1;
        double max = tolerance;
        for (int i = first + 1; i < last; i++) {
            double d = Line2D.ptSegDist(p[first].getX(), p[first].getY(), p[last].getX(), p[last].getY(), p[i].getX(), p[i].getY());
            if (d > max) {
                max = d;
                farthest = i;
            }
        }
        if (farthest >= 0) {
            keep[farthest] = true;
            simplify(p, first, farthest, tolerance, keep);
            simplify(p, farthest, last, tolerance, keep);
        }
    }
}
