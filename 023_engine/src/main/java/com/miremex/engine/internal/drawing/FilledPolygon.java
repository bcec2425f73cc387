/*
 * Holds a polygon's color, closed flag and coordinate array for the visitor to fill; the array is
 * kept by reference, so later changes to it show through.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Color;

public class FilledPolygon extends PresentationElement {
  public boolean closed;
  public Color color;
  public double[] points;

  public FilledPolygon(Element3DHolder presentation, boolean isClosed, Color color, double[] points) {
    super(presentation);
    this.closed = isClosed;
    this.color = color;
    this.points = points;
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
