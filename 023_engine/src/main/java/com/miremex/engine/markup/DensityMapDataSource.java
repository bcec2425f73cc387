package com.miremex.engine.markup;

import java.awt.Color;

/**
 * Data source of a density map.
 */
public interface DensityMapDataSource {
    void show(boolean flag);

    double currentDensity(double x, double y);

    double maximumDensity(double x, double y);

    /**
     * x is a density value, from critical density down toward zero.
     */
    Color getColor(double x);

    void onChange();
}
