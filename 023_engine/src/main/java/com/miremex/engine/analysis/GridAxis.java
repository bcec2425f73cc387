package com.miremex.engine.analysis;

import com.miremex.engine.analysis.Chart.Direction;
import com.miremex.engine.analysis.Chart.GridPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * The value axis of a chart: its range, its ticks at "round" values (steps of 1, 2 or 5 times a
 * power of ten), their grid lines across the picture and their labels on one side of it.
 */
public class GridAxis implements Serializable {

    private static final long serialVersionUID = -6094217384671203519L;

    /** The number of ticks aimed at; the step is the round value giving about this many. */
    private static final int TICKS = 5;

    private final Direction direction;
    private final boolean exactMinimum;
    private final boolean exactMaximum;
    private final GridPosition position;
    private final Font font;
    private final Color lineColor;
    private final Color textColor;
    private final boolean drawLines;

    private double minimum = 0;
    private double maximum = 1;
    private double step = 0.2;
    private double width;
    private double height;
    private DecimalFormat format = new DecimalFormat("#,##0.###");

    /**
     * @param direction the direction values grow in: {@link Chart#EAST} or {@link Chart#WEST} for a
     *        horizontal axis, {@link Chart#NORTH} or {@link Chart#SOUTH} for a vertical one
     * @param exactMinimum keep the minimum as set; otherwise it is lowered to the tick below it
     * @param exactMaximum keep the maximum as set; otherwise it is raised to the tick above it
     * @param position where the labels are: {@link Chart#GRID_DEFAULT} below / left of the
     *        picture, {@link Chart#GRID_OPPOSITE} above / right of it
     * @param drawLines draw a grid line across the picture at each tick
     */
    public GridAxis(Direction direction, boolean exactMinimum, boolean exactMaximum, GridPosition position,
            Font font, Color lineColor, Color textColor, boolean drawLines) {
        this.direction = direction;
        this.exactMinimum = exactMinimum;
        this.exactMaximum = exactMaximum;
        this.position = position;
        this.font = font;
        this.lineColor = lineColor;
        this.textColor = textColor;
        this.drawLines = drawLines;
    }

    /**
     * Sets the size of the chart picture the axis spans.
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the label format (a {@link DecimalFormat} pattern).
     */
    public void setFormat(String pattern) {
        format = new DecimalFormat(pattern);
    }

    /**
     * Sets the range of the axis. An empty range (no values: minimum above maximum) becomes 0..1;
     * a range of one value is widened by one on each side.
     */
    public void setRange(double min, double max) {
        if (!(min <= max) || Double.isInfinite(min) || Double.isInfinite(max)) {
            min = 0;
            max = 1;
        } else if (min == max) {
            min -= 1;
            max += 1;
        }
        step = niceStep((max - min) / TICKS);
        minimum = exactMinimum ? min : Math.floor(min / step) * step;
        maximum = exactMaximum ? max : Math.ceil(max / step) * step;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    /** The start of the range the axis shows (its minimum). */
    public double getRangeStart() {
        return minimum;
    }

    /** The end of the range the axis shows (its maximum). */
    public double getRangeEnd() {
        return maximum;
    }

    /** The label of the tick at the value. */
    protected String label(double value) {
        return format.format(value);
    }

    /** The smallest of 1, 2, 5 times a power of ten not below the raw step. */
    static double niceStep(double raw) {
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / power;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return nice * power;
    }

    private boolean isHorizontal() {
        return direction == Direction.EAST || direction == Direction.WEST;
    }

    /**
     * @return the coordinate of the value along the axis, in the picture
     */
    private double toPixel(double value) {
        double share = (value - minimum) / (maximum - minimum);
        switch (direction) {
            case WEST:
                return width * (1 - share);
            case NORTH:
                return height * (1 - share);
            case SOUTH:
                return height * share;
            default:
                return width * share;
        }
    }

    /**
     * Paints the grid lines and labels; the picture's origin is at the top left.
     */
    public void paint(Graphics2D g) {
        if (position == GridPosition.GRID_NONE || !(maximum > minimum)) {
            return;
        }
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        boolean opposite = position == GridPosition.GRID_OPPOSITE;
        double first = Math.ceil(minimum / step - 1e-9) * step;
        for (double v = first; v <= maximum + step * 1e-9; v += step) {
            // values like 0.30000000000000004 are shown rounded by the format
            int p = (int) Math.round(toPixel(v));
            String label = label(Math.abs(v) < step * 1e-9 ? 0 : v);
            int labelWidth = fm.stringWidth(label);
            if (isHorizontal()) {
                if (drawLines) {
                    g.setColor(lineColor);
                    g.drawLine(p, 0, p, (int) height);
                }
                g.setColor(textColor);
                int y = opposite ? -fm.getDescent() - 2 : (int) height + fm.getAscent() + 2;
                g.drawString(label, p - labelWidth / 2, y);
            } else {
                if (drawLines) {
                    g.setColor(lineColor);
                    g.drawLine(0, p, (int) width, p);
                }
                g.setColor(textColor);
                int x = opposite ? (int) width + 3 : -labelWidth - 3;
                g.drawString(label, x, p + fm.getAscent() / 2);
            }
        }
    }
}
