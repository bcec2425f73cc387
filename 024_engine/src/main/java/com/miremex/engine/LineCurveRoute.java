/*
 * Builds straight-line curves in 3D, either as a single segment between two points or as a route
 * that follows a polyline path. For a path, it turns the points into line segments and finds the
 * segments nearest to the start and to the end. It then joins the start, the stretch of path
 * between those nearest points (walked forward or backward), and the end. Zero-length pieces are
 * skipped by a shared helper.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentLine;

class LineCurveRoute extends CurveRouteProvider2 {

    private static final long serialVersionUID = -4433603594625621373L;

    /**
     * The constructor is private, so this field is the only way other code gets an instance.
     */
    public static LineCurveRoute INSTANCE = new LineCurveRoute();

    private LineCurveRoute() {
    }

    /**
     * Unlike the path-based curves, equal endpoints still produce a segment here, because
     * addSegment is called directly rather than through addLineSegment.
     */
    public Curve<MarkupSegment> createLineCurve(double x1, double y1, double z1, double x2, double y2, double z2) {
        Curve<MarkupSegment> c = new Curve<MarkupSegment>();
        c.addSegment(new MarkupSegmentLine(x1, y1, z1, x2, y2, z2));
        c.initialize();
        return c;
    }

    @Override
    public double curveLength(double x1, double y1, double z1, double x2, double y2, double z2) {
        // The length is the plain straight-line distance, which matches the single segment that
        // createLineCurve builds.
        return Utilities.getDistance(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Path points are offsets from the path's own origin (getX/getY, plus getZ for a Path3D).
     */
    public AbstractCurve<MarkupSegment> createPathCurve(double x1, double y1, double z1,
                                                        double x2, double y2, double z2, Path2D path) {
        // A 2D path gets the mean endpoint height for every vertex, e.g. z1 = 0 and z2 = 10 put
        // the whole path at z = 5.
        double zz = (z1 + z2) / 2;
        Curve<MarkupSegment> pathCurve = new Curve<MarkupSegment>();
        Path3D path3D = path instanceof Path3D ? (Path3D) path : null;
        // N points give at most N-1 segments. Repeated consecutive points are dropped, so segment
        // indices can differ from point indices.
        for (int i = 0; i < path.getNPoints() - 1; i++) {
            if (path3D != null) {
                addLineSegment(pathCurve,
                        path3D.getX() + path3D.getPointDx(i),
                        path3D.getY() + path3D.getPointDy(i),
                        path3D.getZ() + path3D.getPointDz(i),
                        path3D.getX() + path3D.getPointDx(i + 1),
                        path3D.getY() + path3D.getPointDy(i + 1),
                        path3D.getZ() + path3D.getPointDz(i + 1));
            } else {
                addLineSegment(pathCurve,
                        path.getX() + path.getPointDx(i),
                        path.getY() + path.getPointDy(i),
                        zz,
                        path.getX() + path.getPointDx(i + 1),
                        path.getY() + path.getPointDy(i + 1),
                        zz);
            }
        }
        pathCurve.initialize();


        // The nearest values start at infinity so the first segment always wins. Because the
        // comparison is strict, a tie keeps the earlier segment.
        double nearest1 = Double.POSITIVE_INFINITY;
        double nearest2 = Double.POSITIVE_INFINITY;
        int seg1 = 0;
        int seg2 = 0;
        Point pt1 = new Point();
        Point pt2 = new Point();
        Point p1 = new Point();
        Point p2 = new Point();
        // Both endpoints are matched in one pass. pt1 and pt2 are scratch points overwritten on
        // each pass, so the best points are copied into p1 and p2.
        for (int i = 0; i < pathCurve.getSegmentCount(); i++) {
            double ntemp1, ntemp2;
            if (path3D != null) {
                ntemp1 = ((MarkupSegmentLine) pathCurve.getSegment(i)).getNearestPoint(x1, y1, z1, pt1);
                ntemp2 = ((MarkupSegmentLine) pathCurve.getSegment(i)).getNearestPoint(x2, y2, z2, pt2);
            } else {
                // For a 2D path, the search uses only x and y. The found point takes its z from
                // the path's mean height.
                ntemp1 = ((MarkupSegmentLine) pathCurve.getSegment(i)).getNearestPoint(x1, y1, pt1);
                ntemp2 = ((MarkupSegmentLine) pathCurve.getSegment(i)).getNearestPoint(x2, y2, pt2);
            }
            if (ntemp1 < nearest1) {
                nearest1 = ntemp1;
                p1.setLocation(pt1);
                seg1 = i;
            }
            if (ntemp2 < nearest2) {
                nearest2 = ntemp2;
                p2.setLocation(pt2);
                seg2 = i;
            }
        }
        // The result runs from the start to p1, then along the path, then from p2 to the end.
        Curve<MarkupSegment> newPath = new Curve<MarkupSegment>();
        addLineSegment(newPath, x1, y1, z1, p1.x, p1.y, p1.z);
        // On a single segment, a direct piece from p1 to p2 is enough, and it is omitted when the
        // two points coincide.
        if (seg1 == seg2) {
            double len = Utilities.getLengthSq(p1.x - p2.x, p1.y - p2.y, p1.z - p2.z);
            if (len != 0) {
                addLineSegment(newPath, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
            }
        } else if (seg1 < seg2) {
            MarkupSegmentLine ls = (MarkupSegmentLine) pathCurve.getSegment(seg1);
            addLineSegment(newPath, p1.x, p1.y, p1.z, ls.getEndX(), ls.getEndY(), ls.getEndZ());
            for (int i = seg1 + 1; i < seg2; i++) {
                newPath.addSegment(pathCurve.getSegment(i));
            }
            ls = (MarkupSegmentLine) pathCurve.getSegment(seg2);
            addLineSegment(newPath, ls.getStartX(), ls.getStartY(), ls.getStartZ(), p2.x, p2.y, p2.z);
        } else if (seg1 > seg2) {
            MarkupSegmentLine ls = (MarkupSegmentLine) pathCurve.getSegment(seg1);
            addLineSegment(newPath, p1.x, p1.y, p1.z, ls.getStartX(), ls.getStartY(), ls.getStartZ());
            for (int i = seg1 - 1; i > seg2; i--) {
                ls = (MarkupSegmentLine) pathCurve.getSegment(i);
                addLineSegment(newPath, ls.getEndX(), ls.getEndY(), ls.getEndZ(), ls.getStartX(), ls.getStartY(), ls.getStartZ());
            }
            ls = (MarkupSegmentLine) pathCurve.getSegment(seg2);
            addLineSegment(newPath, ls.getEndX(), ls.getEndY(), ls.getEndZ(), p2.x, p2.y, p2.z);
        }
        addLineSegment(newPath, p2.x, p2.y, p2.z, x2, y2, z2);
        newPath.initialize();
        return newPath;
    }

    private static void addLineSegment(AbstractCurve<MarkupSegment> path, double x1, double y1, double z1, double x2, double y2, double z2) {
        // Coordinates are compared exactly, so only identical endpoints are skipped.
        if (x1 != x2 || y1 != y2 || z1 != z2) {
            MarkupSegmentLine ls1 = new MarkupSegmentLine(x1, y1, z1, x2, y2, z2);
            path.addSegment(ls1);
        }
    }

    @Override
    public AbstractCurve createCurve(double x1, double y1, double z1, double x2, double y2, double z2) {
        return createLineCurve(x1, y1, z1, x2, y2, z2);
    }

}
