package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A transition of a statechart.
 */
public class Transition extends AbstractStateChartElement implements OMTransition {
}
