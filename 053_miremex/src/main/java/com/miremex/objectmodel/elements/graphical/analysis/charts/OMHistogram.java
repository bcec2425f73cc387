package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A histogram chart.
 */
public interface OMHistogram extends OMAbstractChart {
}
