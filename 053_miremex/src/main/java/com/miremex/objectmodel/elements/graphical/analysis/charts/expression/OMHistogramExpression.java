package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * An expression of a histogram chart: it gives the histogram data shown.
 */
public interface OMHistogramExpression extends OMAbstractModelElement {
}
