package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

abstract class CurvePathData implements ik {
  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 7534306551856110992L;

  //
  // ---- Implement ik interface
  //


  /**
   * Returns the position on the curve located the given distance before its end.
   *
   * @param localDistCoord distance to the ending point from the point, 0 means that the end point is
   *                       returned.
   * @param posToUse       position instance to use for result or <code>null</code> to create a new result
   *                       instance.
   * @return a Position containing the x, y, and z coords of the requested position.
   */
  public Position positionBeforeEnd(AbstractCurve<MarkupSegment> curve, double localDistCoord, Position posToUse) {
    // The distance is measured back from the end, so it becomes an offset from the start: length
    // 10 and distance 3 give offset 7.
    return curve.getPositionAtOffset(curve.length() - localDistCoord, posToUse);
  }

  /**
   * Builds a curve from source to dest.
   *
   * @param source     the start point.
   * @param dest       the end point.
   * @param pathToUse  not used
   * @return the curve
   */
  public AbstractCurve<MarkupSegment> toCurve(Point source, Point dest, AbstractCurve<MarkupSegment> pathToUse) {
    // pathToUse is ignored; a new curve is always built.
    return k(source.x, source.y, source.z, dest.x, dest.y, dest.z);
  }

  @Override
  public double getDistance(Point p1, Point p2) {
    return h(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
  }

  @SuppressWarnings("unchecked")
  public double lengthOf(AbstractCurve<MarkupSegment> pathData) {
    return pathData.length();
  }

  @Override
  public double getLength(IPathData pathData) {
    // Works only for path data that is an AbstractCurve; any other IPathData causes a
    // ClassCastException.
    return lengthOf((AbstractCurve<MarkupSegment>) pathData);
  }

  @Override
  public IPathData getPathData(Point source, Point dest, IPathData pathToUse) {
    return toCurve(source, dest, (AbstractCurve<MarkupSegment>) pathToUse);
  }

  @Override
  public Position getPositionAtOffset(IPathData pathData, double localDistCoord, Position posToUse) {
    return positionBeforeEnd((AbstractCurve<MarkupSegment>) pathData, localDistCoord, posToUse);
  }
}
