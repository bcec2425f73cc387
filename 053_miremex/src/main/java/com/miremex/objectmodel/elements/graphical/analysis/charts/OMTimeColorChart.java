package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A time color chart.
 */
public interface OMTimeColorChart extends ITimeChart {
}
