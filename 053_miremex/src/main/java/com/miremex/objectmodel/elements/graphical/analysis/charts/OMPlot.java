package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A plot of data sets.
 */
public interface OMPlot extends OMAbstractChart {
}
