/*
 * Holds a histogram's settings: its own list of histogram expressions, the bar settings, and three
 * flags for what is drawn. The list and the bars are created once and returned directly, so
 * callers edit them in place.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartBars;

import java.util.ArrayList;
import java.util.List;

/**
 * A histogram chart: bars of the PDF, optionally the CDF and the mean.
 */
public class Histogram extends AbstractChart implements OMHistogram, IBars, IOutput {
    private final List<HistogramExpression> histogramDataExpressions = new ArrayList<>();
    private final ChartBars bars = new ChartBars();
    /**
     * PDF bars are drawn by default, while CDF and mean start off, since boolean fields default to
     * false.
     */
    private boolean showPDF = true;
    private boolean showCDF;
    private boolean showMean;

    public List<HistogramExpression> getHistogramDataExpressions() { return histogramDataExpressions; }
    @Override public ChartBars getBars() { return bars; }
    public boolean isShowPDF() { return showPDF; }
    public void setShowPDF(boolean showPDF) { this.showPDF = showPDF; }
    public boolean isShowCDF() { return showCDF; }
    public void setShowCDF(boolean showCDF) { this.showCDF = showCDF; }
    public boolean isShowMean() { return showMean; }
    public void setShowMean(boolean showMean) { this.showMean = showMean; }
}
