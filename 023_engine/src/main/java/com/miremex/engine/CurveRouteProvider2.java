/*
 * Implements the route provider calls on curves: path data is a fresh curve from the subclass's
 * createCurve between source and target coordinates, ignoring the passed-in path data. Length and
 * positions come from the curve itself.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

/**
 * Adapts the route provider calls to curve operations.
 */
abstract class CurveRouteProvider2 implements CurveRouteProvider {
    private static final long serialVersionUID = 7534306551856110992L;

    public AbstractCurve<MarkupSegment> getCurvePathData(Point source, Point target, AbstractCurve<MarkupSegment> pathData) {
        return createCurve(source.x, source.y, source.z, target.x, target.y, target.z);
    }

    public Position curvePositionAtOffset(AbstractCurve<MarkupSegment> curve, double distanceToGo, Position outPosition) {
        // distanceToGo counts back from the curve's end: length 50 with 20 to go gives offset 30
        // from the start.
        return curve.getPositionAtOffset(curve.length() - distanceToGo, outPosition);
    }

    @Override
    public double getDistance(Point source, Point target) {
        return curveLength(source.x, source.y, source.z, target.x, target.y, target.z);
    }

    public double curveLength(AbstractCurve<MarkupSegment> curve) {
        return curve.length();
    }

    @Override
    public Position getPositionAtOffset(AbstractCurve<MarkupSegment> pathData, double distanceToGo, Position outPosition) {
        return curvePositionAtOffset(pathData, distanceToGo, outPosition);
    }

    @Override
    public double getLength(AbstractCurve<MarkupSegment> pathData) {
        return curveLength(pathData);
    }

    @Override
    public AbstractCurve<MarkupSegment> getPathData(Point source, Point target, AbstractCurve<MarkupSegment> pathData) {
        return getCurvePathData(source, target, pathData);
    }
}
