package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A pie chart.
 */
public interface OMPieChart extends OMAbstractChart {
}
