package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

/**
 * Adapts generic `IPathData` calls to curve operations. Every path data passed in must be an
 * `AbstractCurve`, or the casts fail.
 */
abstract class CurveRouteProvider2 implements CurveRouteProvider {
    private static final long serialVersionUID = 7534306551856110992L;

    /**
     * Always builds a new curve from source to target; the previous `pathData` is not reused.
     */
    public AbstractCurve<MarkupSegment> getCurvePathData(Point source, Point target, AbstractCurve<MarkupSegment> pathData) {
        return createCurve(source.x, source.y, source.z, target.x, target.y, target.z);
    }

    public Position curvePositionAtOffset(AbstractCurve<MarkupSegment> curve, double distanceToGo, Position outPosition) {
        // `distanceToGo` counts back from the end. Example: length 50 with 20 to go gives offset
        // 30 from the start.
        return curve.getPositionAtOffset(curve.length() - distanceToGo, outPosition);
    }

    @Override
    public double getDistance(Point source, Point target) {
        return computeDistance(source.x, source.y, source.z, target.x, target.y, target.z);
    }

    public double curveLength(AbstractCurve<MarkupSegment> curve) {
        return curve.length();
    }

    @Override
    public Position getPositionAtOffset(IPathData pathData, double distanceToGo, Position outPosition) {
        return curvePositionAtOffset((AbstractCurve<MarkupSegment>) pathData, distanceToGo, outPosition);
    }

    @Override
    public double getLength(IPathData pathData) {
        return curveLength((AbstractCurve<MarkupSegment>) pathData);
    }

    @Override
    public IPathData getPathData(Point source, Point target, IPathData pathData) {
        return getCurvePathData(source, target, (AbstractCurve<MarkupSegment>) pathData);
    }
}
