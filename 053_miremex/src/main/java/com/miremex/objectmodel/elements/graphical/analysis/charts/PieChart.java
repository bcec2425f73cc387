package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A pie chart.
 */
public class PieChart extends AbstractOrdinaryChart implements OMPieChart {
}
