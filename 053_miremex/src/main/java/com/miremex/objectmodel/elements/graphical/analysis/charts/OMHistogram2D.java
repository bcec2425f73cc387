package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A two-dimensional histogram chart.
 */
public interface OMHistogram2D extends OMAbstractChart {
}
