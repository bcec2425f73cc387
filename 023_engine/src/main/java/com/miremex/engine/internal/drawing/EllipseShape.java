/*
 * Stores a start and end angle on top of the stroke and fill data of ShapeBase, and dispatches to
 * the visitor's EllipseShape overload. The angles are kept as given, with no normalization or
 * order check.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

/** This is an extended variant of ShapeBase for drawing ellipses or arcs. */
public final class EllipseShape extends ShapeBase {

	public final double startAngle;
	public final double endAngle;
	
	public EllipseShape(final Element3DHolder presentation, double startAngle, double endAngle, float halfStrokeWidth, double strokeWidth, Paint strokePaint, Paint fillPaint) {
		super(presentation, strokeWidth, halfStrokeWidth, strokePaint, fillPaint);
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
