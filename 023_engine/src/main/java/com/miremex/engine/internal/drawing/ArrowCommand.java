/*
 * Builds an arrow from a direction vector and arrowhead settings, shortening the vector so that
 * the heads fit. The constructor measures each head with LineArrowGeometry. It stores the start
 * head's share of the vector in startLength, middleLength and endLength, and scales the stored
 * vector down to what is left after both heads.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineArrowStyle;

import java.awt.Paint;

public class ArrowCommand extends ArrowBaseCommand {
  public final double startLength;
  public final double middleLength;
  public final double endLength;
  public final double vectorX;
  public final double vectorY;
  public final double vectorZ;

  public ArrowCommand(Element3DHolder element,
      double strokeWidth,
      float halfStroke,
      double vectorX,
      double vectorY,
      double vectorZ,
      LineArrowStyle startStyle,
      float startWidth,
      float startHeight,
      float startInset,
      LineArrowStyle endStyle,
      float endWidth,
      float endHeight,
      float endInset,
      Paint paint) {
    // Only a fill paint is passed and the stroke paint is null, so hasStroke reports whatever
    // EngineUtils.isPaintSet returns for null.
    super(
        element,
        strokeWidth,
        halfStroke,
        startStyle,
        startWidth,
        startHeight,
        startInset,
        endStyle,
        endWidth,
        endHeight,
        endInset,
        paint,
        null);
    // A head is measured only when its width is exactly zero; any nonzero width gives size 0, and
    // that end is not shortened.
    float startArrowSize = (startWidth == 0f)
        ? LineArrowGeometry.getArrowLength(startStyle, halfStroke, startHeight, startInset)
        : 0f;
    float endArrowSize = (endWidth == 0f)
        ? LineArrowGeometry.getArrowLength(endStyle, halfStroke, endHeight, endInset)
        : 0f;
    // The length is computed only when some head needs it; a zero-length vector cancels both
    // heads, so the divisions below never divide by zero.
    double len = (startArrowSize > 0f || endArrowSize > 0f) ? Utilities.getLength(vectorX, vectorY, vectorZ) : 1.;
    if (len == 0.) {
      startArrowSize = endArrowSize = 0.f;
    }
    double offset = 0.;
    if (startArrowSize > 0f) {
      // Example: a start head of 2 on a length of 10 gives an offset of 0.2, so the three fields
      // hold 0.2 times each vector component; min caps the fraction at 1.
      offset = Math.min(startArrowSize / len, 1.);
      startLength = offset * vectorX;
      middleLength = offset * vectorY;
      endLength = offset * vectorZ;
    } else {
      startLength = endLength = middleLength = 0.0d;
    }
    if (endArrowSize > 0f) {
      // This is the fraction left after both heads. With a start offset of 0.2 and an end head of
      // 3 on a length of 10, it is 1 - 0.2 - 0.3 = 0.5. It clamps to 0 when the heads overlap.
      offset = Math.max(1. - offset - endArrowSize / len, 0.);
      vectorX *= offset;
      vectorY *= offset;
      vectorZ *= offset;
    }

    this.vectorX = vectorX;
    this.vectorY = vectorY;
    this.vectorZ = vectorZ;

  }
  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
