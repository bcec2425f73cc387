package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.MarkupSegment;

/**
 * Internal API (designed for use from the generated MireMex code).
 *
 */
@MireMexInternalAPI
interface CurveRouteProvider extends IRouteProvider<AbstractCurve<MarkupSegment>> {

    /**
     * Creates and returns route curve from the source point to the destination point.
     */
    AbstractCurve<MarkupSegment> createCurve(double sourceX, double sourceY, double sourceZ, double dstX, double dstY, double dstZ);

    /**
     * Returns the length of the route curve from the source point to the destination point.
     */
    double curveLength(double sourceX, double sourceY, double sourceZ, double dstX, double dstY, double dstZ);


    /**
     * Builds the route curve from the source through the points of the path (if any) to the
     * destination, as straight segments; coincident points are skipped.
     */
    static AbstractCurve<MarkupSegment> createCurve(double sourceX, double sourceY, double sourceZ, double dstX, double dstY, double dstZ, Path2D path) {
        Curve<MarkupSegment> curve = new Curve<>();
        Point last = new Point(sourceX, sourceY, sourceZ);
        int n = path == null ? 0 : path.getNPoints();
        for (int i = 0; i <= n; i++) {
            Point next = i == n ? new Point(dstX, dstY, dstZ)
                    : new Point(path.getX() + path.getPointDx(i), path.getY() + path.getPointDy(i),
                            path instanceof Path3D ? ((Path3D) path).getZ() + ((Path3D) path).getPointDz(i) : sourceZ);
            if (!next.equals(last, 0.0)) {
                curve.addSegment(new MarkupSegmentLine(last.x, last.y, last.z, next.x, next.y, next.z));
                last = next;
            }
        }
        curve.initialize();
        return curve;
    }

    static double getCurveLength(AbstractCurve<MarkupSegment> curve) {
        return curve.length();
    }
}
