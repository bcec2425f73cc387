package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

/** This is an extended variant of ShapeBase for drawing shapes by index. */
public final class IndexedShape extends ShapeBase {

    /**
     * Stored as given; no range check is made here.
     */
    public final int index;

    public IndexedShape(Element3DHolder presentation, double strokeWidth, float halfStrokeWidth, Paint strokePaint, Paint fillPaint, int index) {
    	super(presentation, strokeWidth, halfStrokeWidth, strokePaint, fillPaint);
    	this.index = index; 
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
