package com.miremex.engine.internal.presentation;

import com.miremex.engine.Position;
import com.miremex.engine.presentation.LineArrowStyle;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.RoundRectangle2D;

/**
 * Fonts, strokes and small geometry shared by the presentation, its charts and overlays.
 */
public final class PresentationUtils {

    private PresentationUtils() {
    }

    private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);
    private static final Font LEGEND_FONT = new Font(Font.DIALOG, Font.PLAIN, 10);
    private static final Font OVERLAY_FONT = new Font(Font.DIALOG, Font.BOLD, 14);

    private static final BasicStroke BORDER_STROKE = new BasicStroke(1f);
    private static final BasicStroke OUTLINE_STROKE = new BasicStroke(0.5f);

    /** Antialiased, fractional-metrics context used to measure texts outside painting. */
    public static final ThreadLocal<FontRenderContext> fontRenderContext =
            ThreadLocal.withInitial(() -> new FontRenderContext(null, true, true));

    public static final ThreadLocal<RoundRectangle2D.Double> tempRoundRect =
            ThreadLocal.withInitial(RoundRectangle2D.Double::new);

    public static Font getDefaultFont() {
        return DEFAULT_FONT;
    }

    public static Font getLegendFont() {
        return LEGEND_FONT;
    }

    public static Font getOverlayFont() {
        return OVERLAY_FONT;
    }

    public static BasicStroke getBorderStroke() {
        return BORDER_STROKE;
    }

    /** Thin stroke for the outlines of bars and sectors. */
    public static BasicStroke getOutlineStroke() {
        return OUTLINE_STROKE;
    }

    /** Makes the rectangle fully transparent. */
    public static void clearArea(Graphics2D g, int x, int y, int width, int height) {
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(x, y, width, height);
        g.setComposite(old);
    }

    /**
     * Moves a position from the frame of a shape at (x, y, z), rotated and scaled, into the
     * shape's parent frame: its point is rotated, scaled and moved, and the rotation is added.
     */
    public static Position transformCoordinates(Position pos, double x, double y, double z, double rotation,
            double scaleX, double scaleY, double scaleZ) {
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        double px = pos.x * scaleX;
        double py = pos.y * scaleY;
        pos.x = x + px * cos - py * sin;
        pos.y = y + px * sin + py * cos;
        pos.z = z + pos.z * scaleZ;
        pos.rotation += rotation;
        return pos;
    }

    /**
     * How far a line end is cut back under an arrow head of the given style so that the line does
     * not stick out of it. The head is length by width, both in line widths. A filled head hides
     * the line from where it is as wide as the line; two thin strokes only need half a line width
     * to cover the line end at their tip.
     */
    public static float computeArrowSize(LineArrowStyle style, float halfLineWidth, float width, float length) {
        if (style == null || style == LineArrowStyle.ARROW_NONE || halfLineWidth == 0) {
            return 0f;
        }
        float lineWidth = 2 * halfLineWidth;
        if (style == LineArrowStyle.ARROW_FILLED) {
            float headLength = length * lineWidth;
            if (width <= 0) {
                return headLength;
            }
            return Math.min(headLength, lineWidth * length / width);
        }
        return halfLineWidth;
    }
}
