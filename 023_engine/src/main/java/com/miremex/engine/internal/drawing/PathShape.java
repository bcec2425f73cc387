/*
 * Wraps a CircularCurve with a PathDrawingType and a closed flag, on top of ShapeBase's stroke and
 * fill, and dispatches to the visitor's PathShape overload.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.PathDrawingType;

import java.awt.Paint;

/** This is an extended variant of ShapeBase for drawing CircularCurve (`markup`). */
public final class PathShape extends ShapeBase {

    public final CircularCurve curve;
    public final PathDrawingType drawingType;
    /**
     * Unlike the other fields, closed is not final, so code holding the command can change it
     * after construction.
     */
    public boolean closed;

    public PathShape(Element3DHolder presentation, CircularCurve curve, PathDrawingType drawingType, boolean closed, double strokeWidth, float halfStrokeWidth, Paint strokePaint, Paint fillPaint) {
    	super(presentation, strokeWidth, halfStrokeWidth, strokePaint, fillPaint);
        this.curve = curve;
        this.drawingType = drawingType;
        this.closed = closed;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
