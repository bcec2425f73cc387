package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * A histogram data element, optionally with the low and high percentiles.
 */
public class HistogramData extends AbstractDataElement {
    private boolean calculatePercentiles;
    private double lowPercent = 10;
    private double highPercent = 10;

    public boolean isCalculatePercentiles() { return calculatePercentiles; }
    public void setCalculatePercentiles(boolean calculatePercentiles) { this.calculatePercentiles = calculatePercentiles; }
    public double getLowPercent() { return lowPercent; }
    public void setLowPercent(double lowPercent) { this.lowPercent = lowPercent; }
    public double getHighPercent() { return highPercent; }
    public void setHighPercent(double highPercent) { this.highPercent = highPercent; }
}
