package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A time stack chart.
 */
public interface OMTimeStackChart extends ITimeChart {
}
