/*
 * Declares a two-dimensional histogram chart: the common chart settings plus a list of histogram
 * data expressions to draw.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;

import java.util.List;

/**
 * A two-dimensional histogram chart.
 */
public interface OMHistogram2D extends OMAbstractChart {

    List<HistogramExpression> getHistogramDataExpressions();
}
