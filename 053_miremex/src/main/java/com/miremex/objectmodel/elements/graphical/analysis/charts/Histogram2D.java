/*
 * Holds a two-dimensional histogram's own list of histogram expressions, created once and returned
 * directly, and the way it is shown.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-dimensional histogram chart.
 */
public class Histogram2D extends AbstractChart implements OMHistogram2D, IOutput {
    private final List<HistogramExpression> histogramDataExpressions = new ArrayList<>();
    /**
     * Shown as envelopes until set otherwise; the setter stores whatever it gets, null included.
     */
    private ShowTypeEnum showType = ShowTypeEnum.SHOW_ENVELOPES;

    public List<HistogramExpression> getHistogramDataExpressions() { return histogramDataExpressions; }
    public ShowTypeEnum getShowType() { return showType; }
    public void setShowType(ShowTypeEnum showType) { this.showType = showType; }
}
