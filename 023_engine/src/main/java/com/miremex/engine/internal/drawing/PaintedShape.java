package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

/**
 * Shape defined by a center point and a number of sides. Like EllipseShape it takes
 * halfStrokeWidth before strokeWidth and passes them on to ShapeBase in its order, with both
 * paints.
 */
public class PaintedShape extends ShapeBase {
    public final double centerX;
    public final double centerY;
    public final int sides;

    public PaintedShape(Element3DHolder element, double centerX, double centerY, int sides, float halfStrokeWidth, double strokeWidth, Paint linePaint, Paint fillPaint) {
        super(element, strokeWidth, halfStrokeWidth, linePaint, fillPaint);
        this.centerX = centerX;
        this.centerY = centerY;
        this.sides = sides;
    }

    /**
     * Double dispatch: the visitor picks its overload for this concrete type.
     */
    @Override
    void accept(RenderVisitor commandVisitor) {
        commandVisitor.visit(this);
    }
}
