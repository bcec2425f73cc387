package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An element of a statechart.
 */
public abstract class AbstractStateChartElement extends AbstractGraphicalElement implements OMAbstractStateChartElement {
}
