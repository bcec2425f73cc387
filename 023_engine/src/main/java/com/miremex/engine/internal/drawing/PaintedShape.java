package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

/**
 * Shape defined by a center point and a number of sides. Angle, line width and both paints are
 * passed on to ShapeBase.
 */
public class PaintedShape extends ShapeBase {
    public final double centerX;
    public final double centerY;
    public final int sides;

    public PaintedShape(Element3DHolder element, double centerX, double centerY, int sides, float lineW, double angle, Paint linePaint, Paint fillPaint) {
        super(element, angle, lineW, linePaint, fillPaint);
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
