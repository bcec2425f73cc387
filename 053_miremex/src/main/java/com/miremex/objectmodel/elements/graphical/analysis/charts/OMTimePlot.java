package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A time plot.
 */
public interface OMTimePlot extends ITimeChart {
}
