package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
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

}
