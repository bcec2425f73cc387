/*
 * Reports the width and height another icon had when this one was built, and paints nothing, so it
 * takes up the same space as that icon while staying blank.
 */
package com.miremex.engine.internal.presentation;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class SizedIcon implements Icon {
    private final int width,height;

    public SizedIcon(Icon icon) {
        width = icon.getIconWidth();
        height = icon.getIconHeight();
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }
}
