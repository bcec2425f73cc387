/*
 * Wraps another cell painter and draws a rectangular border around the cell. The border comes from
 * the cell's configured style and falls back to the one passed to the constructor. Its thickness
 * is added twice to the preferred width and height, and the wrapped painter is drawn in the
 * rectangle shrunk by that thickness on every side. paintCell then strokes the border inside the
 * original rectangle and restores the GC settings it changed.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.CellPainterWrapper;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class LineBorderDecorator extends CellPainterWrapper {

    /**
     * Fallback border, possibly null; in that case cells without a border in their style get no
     * border.
     */
    private final BorderStyle borderStyle;

    public LineBorderDecorator(ICellPainter painter) {
        this(painter, null);
    }

    public LineBorderDecorator(ICellPainter painter, BorderStyle borderStyle) {
        super(painter);
        this.borderStyle = borderStyle;
    }

    public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {

        // Thickness counts on both sides: a 2-pixel border adds 4 to the wrapped painter's
        // preferred width.
        BorderStyle borderStyle = getBorderStyle(cell, configRegistry);
        int thick = borderStyle != null ? borderStyle.getThickness() : 0;

        return super.getPreferredWidth(cell, gc, configRegistry) + 2 * thick;
    }

    public int getPreferredHeight(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {

        BorderStyle borderStyle = getBorderStyle(cell, configRegistry);
        int thick = borderStyle != null ? borderStyle.getThickness() : 0;

        return super.getPreferredHeight(cell, gc, configRegistry) + 2 * thick;
    }

    private BorderStyle getBorderStyle(ILayerCell cell, IConfigRegistry configRegistry) {

        IStyle style = CellStyleUtil.getCellStyle(cell, configRegistry);

        BorderStyle borderStyle = style.getAttributeValue(CellStyleAttributes.BORDER_STYLE);
        // A border set in the cell style wins over the constructor's border.
        if (borderStyle == null) borderStyle = this.borderStyle;

        return borderStyle;
    }

    public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {

        BorderStyle style = getBorderStyle(cell, configRegistry);
        int thick = style != null ? style.getThickness() : 0;

        // The inner content is painted first, inset by the thickness. With thick 2 and a 100x20
        // cell at (0,0), the wrapped painter gets (2,2,96,16).
        super.paintCell(cell, gc,
                new Rectangle(
                        rectangle.x + thick,
                        rectangle.y + thick,
                        rectangle.width - 2 * thick,
                        rectangle.height - 2 * thick),
                configRegistry);

        // No border to draw; nothing in the GC has been changed yet, so returning here needs no
        // restore.
        if (style == null || thick <= 0) return;

        Color oldForeground = gc.getForeground();
        int oldLineWidth = gc.getLineWidth();
        int oldLineStyle = gc.getLineStyle();

        gc.setLineWidth(thick);

        Rectangle rect = new Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        if (thick >= 1) {
            int offset = 0;
            int diff = 0;

            // SWT strokes a line centred on its path, so the rectangle is pulled in by half the
            // width to keep the line inside the cell, and odd widths take one more pixel off the
            // size. Example: thick 3 gives offset 1 and diff 3, so a 100x20 rectangle at (0,0)
            // becomes (1,1,97,17).
            if (thick % 2 == 0) {
                offset = (thick / 2);
                diff = 2 * offset;
            } else {
                offset = (thick / 2);
                diff = 2 * offset + 1;
            }

            rect.x += offset;
            rect.y += offset;
            rect.width -= diff;
            rect.height -= diff;
        }

        gc.setLineStyle(BorderStyle.LineStyleEnum.toSWT(style.getLineStyle()));
        gc.setForeground(style.getColor());
        gc.drawRectangle(rect);

        // Restores the saved colour, width and style, so painters that use this GC afterwards are
        // not affected.
        gc.setForeground(oldForeground);
        gc.setLineWidth(oldLineWidth);
        gc.setLineStyle(oldLineStyle);
    }
    
}
