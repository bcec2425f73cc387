package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * The entry point of a statechart.
 */
public class EntryPoint extends AbstractStateChartElement implements OMEntryPoint {
}
