/*
 * Shared base for shapes with arrowheads. It stores a style, size, width and length for each end,
 * on top of the stroke and fill kept by ShapeBase. All values are final and kept as given.
 * Subclasses such as ArrowLineShape use them to work out the drawn points.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.LineArrowStyle;

import java.awt.Paint;

public abstract class ArrowBase extends ShapeBase {

	public final LineArrowStyle startArrowStyle;
	public final float startArrowWidth;
	public final float startArrowSize;
	public final float startArrowLength;

	public final LineArrowStyle endArrowStyle;
	public final float endArrowWidth;
	public final float endArrowSize;
	public final float endArrowLength;

	/**
	 * The arguments come in size, width, length order for each end, unlike the field order, so
	 * callers must match this sequence.
	 */
	ArrowBase(final Element3DHolder presentation, double lineWidth, float halfLineWidth, 
			LineArrowStyle startArrowStyle, float startArrowSize, float startArrowWidth, float startArrowLength,
			LineArrowStyle endArrowStyle, float endArrowSize, float endArrowWidth, float endArrowLength,
			Paint strokePaint, Paint fillPaint) {
		super(presentation, lineWidth, halfLineWidth, strokePaint, fillPaint);
		this.startArrowStyle = startArrowStyle;
		this.startArrowSize = startArrowSize;
		this.startArrowWidth = startArrowWidth;
		this.startArrowLength = startArrowLength;
		this.endArrowStyle = endArrowStyle;
		this.endArrowSize = endArrowSize;
		this.endArrowWidth = endArrowWidth;
		this.endArrowLength = endArrowLength;
	}
	
}
