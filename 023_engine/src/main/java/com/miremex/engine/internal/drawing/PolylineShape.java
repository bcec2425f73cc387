/*
 * Holds parallel x, y and z arrays with a point count and a closed flag, and dispatches to the
 * visitor's PolylineShape overload. The arrays are kept by reference, so later changes by the
 * caller show through.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

/** This is an extended variant of ShapeBase for drawing polylines. */
public final class PolylineShape extends ShapeBase {

    public final double xs[];
    public final double ys[];
    public final double zs[];

    public final int count;
    public final int lastIndex;
    public final boolean closed;

	public PolylineShape(final Element3DHolder presentation, int count, double xs[], double ys[], double zs[], boolean closed,
							float halfStrokeWidth, double strokeWidth, Paint strokePaint, Paint fillPaint)
	{
		super(presentation, strokeWidth, halfStrokeWidth, strokePaint, fillPaint);
        this.xs = xs;
        this.ys = ys;
        this.zs = zs;
		this.count = count;
        // lastIndex counts segments. Four points give 3 when open and 4 when closed; with zero
        // points Math.max keeps it at 0.
        this.lastIndex = closed ? count : Math.max(0, count - 1);
        this.closed = closed;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
