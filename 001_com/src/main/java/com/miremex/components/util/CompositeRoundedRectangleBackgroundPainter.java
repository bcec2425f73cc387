/*
 * Paints a filled rounded rectangle with a border on an outer colour, onto the image the base
 * class sizes to the composite.
 */
package com.miremex.components.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * A composite's background as a filled rounded rectangle with a border, on the given outer colour.
 */
public class CompositeRoundedRectangleBackgroundPainter extends CompositeBackgroundPainter {

    private final Color outside;
    private final Color fill;
    private final Color border;

    public CompositeRoundedRectangleBackgroundPainter(Color outside, Color fill, Color border) {
        this.outside = outside;
        this.fill = fill;
        this.border = border;
    }

    @Override
    protected void paint(GC gc, int width, int height) {
        gc.setAntialias(SWT.ON);
        gc.setBackground(outside);
        // The outer colour covers the corners the rounded shape leaves open.
        gc.fillRectangle(0, 0, width, height);
        gc.setBackground(fill);
        // Width and height minus 1 keep the border's right and bottom edges inside the image.
        gc.fillRoundRectangle(0, 0, width - 1, height - 1, 10, 10);
        gc.setForeground(border);
        gc.drawRoundRectangle(0, 0, width - 1, height - 1, 10, 10);
    }
}
