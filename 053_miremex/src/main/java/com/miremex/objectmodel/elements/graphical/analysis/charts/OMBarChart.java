package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A bar chart.
 */
public interface OMBarChart extends OMAbstractChart {
}
