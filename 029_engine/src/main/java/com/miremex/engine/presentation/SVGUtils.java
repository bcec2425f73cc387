package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@MireMexInternalAPI
public class SVGUtils {

    /**
     * US symbols keep '.' as the decimal separator whatever the default locale is.
     */
    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    private static final DecimalFormat coarseFormat = new DecimalFormat("0.###E0", symbols);
    private static final DecimalFormat preciseFormat = new DecimalFormat("0.#####E0", symbols);
    private static final int[] powersOfTen = new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000 };

    protected SVGUtils() {
        throw new UnsupportedOperationException();
    }

    @MireMexInternalAPI
    public static final String svgColor(Color color) {
        if (color == null) {
            return "none";
        }
        int alpha = color.getAlpha();
        if (alpha == 255) {
            return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
        }
        // Alpha becomes a fraction of 1. For example, 128 gives 0.5019608.
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + (float) (alpha / 255.0) + ")";
    }

    @MireMexInternalAPI
    public static final String svgNumberFormat(double value) {
        return svgNumberFormatWithOptions(value, false);
    }

    @MireMexInternalAPI
    public static final String svgNumberFormatPrecise(double value) {
        return svgNumberFormatWithOptions(value, true);
    }

    @MireMexInternalAPI
    public static final String svgNumberFormatWithOptions(double value, boolean precise) {
        if (value == Double.NEGATIVE_INFINITY) {
            return "-Infinity";
        }
        if (value == Double.POSITIVE_INFINITY) {
            return "+Infinity";
        }
        if (Double.isNaN(value)) {
            return "NaN";
        }
        double absoluteValue = Math.abs(value);
        // Anything this close to zero, of either sign, is written as plain "0".
        if (absoluteValue < 1e-15) {
            return "0";
        }
        // Outside this range the exponent form is used. For example, 12345678 in coarse mode gives
        // "1.235E7".
        if (absoluteValue > 9999999. || absoluteValue < .001) {
            // DecimalFormat is not thread-safe, so each call formats with its own copy.
            return ((DecimalFormat) (precise ? preciseFormat : coarseFormat).clone()).format(value);
        }
        return precise ? formatFixed(value, 5) : formatFixed(value, 3);
    }

    public static final double angleBetween(double from, double to, boolean clockwise) {
        if (clockwise) {
            // The result is in [0, 2π) only when both angles lie within one 2π span. For example,
            // from π/2 to 0 clockwise gives 3π/2.
            return to >= from ? to - from : to + 2 * Math.PI - from;
        }
        return from >= to ? from - to : from + 2 * Math.PI - to;
    }

    /**
     * Moves the point (x, y) along the circle around (cx, cy) towards the target angle,
     * one step of 1/radius at a time, while the point stays near (x, y).
     * @param x x of the starting point on the circle
     * @param y y of the starting point on the circle
     * @param toleranceX    allowed x offset from the starting point, or the allowed distance if toleranceY is not positive
     * @param toleranceY    allowed y offset from the starting point
     * @param clockwise     true if the angle is moved clockwise
     * @param targetAngle   angle to move towards
     * @param cx            x of the circle centre
     * @param cy            y of the circle centre
     * @return the angle within five steps of the target angle, or the last angle tried
     */
    public static final double adjustArcAngle(double x, double y, double toleranceX, double toleranceY, boolean clockwise, double targetAngle, double cx, double cy) {
        double startAngle = Math.atan2(y - cy, x - cx);
        double radius = Math.hypot(x - cx, y - cy);
        // A step of 1/radius radians moves the point about one unit along the arc.
        double step = 1 / radius;
        double easyAdjust = clockwise ? step : -step;

        // If the tolerance is not positive, the loop never runs and the starting angle is
        // returned.
        for (double cx1 = x, cy1 = y; toleranceY > 0.0 ? -toleranceX < cx1 - x && cx1 - x < toleranceX && -toleranceY < cy1 - y && cy1 - y < toleranceY : Math.hypot(cx1 - x, cy1 - y) < toleranceX;) {
            if (angleBetween(startAngle, targetAngle, clockwise) < 5 * step) {
                return startAngle;
            }
            startAngle += easyAdjust;
            cx1 = cx + radius * Math.cos(startAngle);
            cy1 = cy + radius * Math.sin(startAngle);
        }

        return startAngle;
    }

    // Fixed-point formatting with at most the given number of fraction digits, trailing zeros dropped
    private static String formatFixed(double value, int digits) {
        final StringBuilder buffer = new StringBuilder();
        if (value < 0.0d) {
            buffer.append('-');
            value = -value;
        }
        // digits must be between 0 and 6 to index this table.
        final int x = powersOfTen[digits];
        // The sign was stripped first, so halves round away from zero. For example, 1.2346 gives
        // 1235.
        final long l = (long)((value * x) + 0.5);

        buffer.append(l / x);

        // For example, -0.05 with 3 digits gives 50, then a padding '0', then 5, producing
        // "-0.05".
        long whole = l % (x);
        if (whole != 0) {
            buffer.append(symbols.getDecimalSeparator());
            // Make sure leading zeros after decimal point are handled
            for (int i=digits-1; 0 < i && whole < powersOfTen[i]; --i) buffer.append('0');

            // Remove trailing zeros
            double d;
            while (0 < whole && (d = whole/10.0d) == (long)d) whole = (long)d;
            buffer.append(whole);
        }

        return buffer.toString();
    }

}
