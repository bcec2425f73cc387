package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A statechart.
 */
public class Statechart extends AbstractStateChartElement implements OMStatechart {
}
