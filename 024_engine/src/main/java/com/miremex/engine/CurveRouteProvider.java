/*
 * Route provider contract for markup-segment curves: a curve factory taking two coordinate
 * triples, and a distance between two 3D points.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

@MireMexInternalAPI
interface CurveRouteProvider extends IRouteProvider<AbstractCurve<MarkupSegment>> {

    public AbstractCurve<MarkupSegment> createCurve(double sx, double sy, double sz, double ssx, double ssy, double ssz);

    double distance(double x1, double y1, double z1, double x2, double y2, double z2);

}
