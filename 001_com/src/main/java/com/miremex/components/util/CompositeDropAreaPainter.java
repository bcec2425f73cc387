package com.miremex.components.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * A composite's border as a rounded rectangle of the given line width and colour, dashed when a
 * dash pattern is given (a drop area, an error frame).
 */
public class CompositeDropAreaPainter extends CompositeBackgroundPainter {

    private final int lineWidth;
    private final Color color;
    private final int[] dash;

    public CompositeDropAreaPainter(int lineWidth, Color color, int[] dash) {
        this.lineWidth = lineWidth;
        this.color = color;
        this.dash = dash;
    }

    @Override
    protected void paint(GC gc, int width, int height) {
        gc.setAntialias(SWT.ON);
        gc.setForeground(color);
        gc.setLineWidth(lineWidth);
        if (dash != null) {
            gc.setLineDash(dash);
        }
        int inset = lineWidth / 2 + 1;
        gc.drawRoundRectangle(inset, inset, width - 2 * inset, height - 2 * inset, 10, 10);
    }
}
