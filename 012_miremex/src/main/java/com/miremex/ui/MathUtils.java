package com.miremex.ui;

/**
 * Comparisons of computed numbers that allow for rounding.
 */
public class MathUtils {

    private static final double EPSILON = 1e-9;

    public static boolean isGreaterOrEqual(double a, double b) {
        return a >= b - EPSILON * Math.max(1, Math.abs(b));
    }
}
