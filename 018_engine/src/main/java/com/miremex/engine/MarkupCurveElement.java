/*
 * Movement element shaped as a curve. placeCurve asks its curve source to build a curve from the
 * current start point to the given end point, stores that curve, and sets the end location and
 * rotations. It then places the element on the curve at the given offset. placeAt places it at a
 * single point instead.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

class MarkupCurveElement extends MarkupMovement<MarkupCurveSource, AbstractCurve<MarkupSegment>>
{
  private static final long serialVersionUID = 5089814565703405200L;

  MarkupCurveElement(MarkupContainer container, MarkupCurveSource curve)
  {
    super(container, curve);
  }

  MarkupCurveElement(MarkupParent parent, MarkupCurveSource curve)
  {
    super(parent, curve);
  }

  void placeCurve(double x, double y, double z, double rotation, double verticalRotation, Path2D diagram, double offsetAlongCurve)
  {
    AbstractCurve<MarkupSegment> dc =  (((MarkupCurveSource)source).createCurve(
        start.getX(), start.getY(), start.getZ(), x, y, z, diagram));
    curve = dc;
    end.setLocation(x, y, z);
    end.rotation = rotation;
    end.verticalRotation = verticalRotation;
    place(((MarkupCurveSource)source).positionOf(dc), offsetAlongCurve);
  }

  
  @Override
  void placeAt(Point p, double relativeOffset)
  {
    place(new Position(p), relativeOffset);
  }

}
