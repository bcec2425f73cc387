package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * Chart's types.
 */
public enum ChartType {

    /**
     * Bar Chart type.
     */
    BAR_CHART,

    /**
     * Pie Chart type.
     */
    PIE_CHART,

    /**
     * Stack Chart type.
     */
    STACK_CHART,

    /**
     * Time Stack Chart type.
     */
    TIME_STACK_CHART,

    /**
     * Time Color Chart type.
     */
    TIME_COLOR_CHART,

    /**
     * Time Plot type.
     */
    TIME_PLOT,

    /**
     * Histogram Chart type.
     */
    HISTOGRAM
}
