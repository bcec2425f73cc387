/*
 * Declares a histogram chart that adds its list of histogram data expressions to the common chart
 * settings.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;

import java.util.List;

/**
 * A histogram chart.
 */
public interface OMHistogram extends OMAbstractChart {

    List<HistogramExpression> getHistogramDataExpressions();
}
