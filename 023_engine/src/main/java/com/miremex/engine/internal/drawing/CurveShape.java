/*
 * A PaintedShape that adds a second center point and a radius. The first center, side count,
 * stroke width and paints are passed up to PaintedShape, and accept sends it to the visitor's
 * CurveShape overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

/** This is an extended variant of PaintedShape for drawing curves. */
public final class CurveShape extends PaintedShape {

	public final double centerX2;
	public final double centerY2;
	public final double radius;

	public CurveShape(final Element3DHolder presentation, double centerX, double centerY, int sides, double centerX2, double centerY2,
						float halfStrokeWidth, double strokeWidth, double radius,
						Paint strokePaint, Paint fillPaint)
	{
		super(presentation, centerX, centerY, sides, halfStrokeWidth, strokeWidth, strokePaint, fillPaint);
		this.centerX2 = centerX2;
		this.centerY2 = centerY2;
		this.radius = radius;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
