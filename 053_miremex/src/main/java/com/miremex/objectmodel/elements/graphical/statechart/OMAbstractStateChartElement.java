package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An element of a statechart.
 */
public interface OMAbstractStateChartElement extends OMAbstractGraphicalElement {
}
