package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A stack chart.
 */
public interface OMStackChart extends OMAbstractChart {
}
