package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A statechart.
 */
public interface OMStatechart extends OMAbstractStateChartElement {
}
