/*
 * Settings holder for a histogram data element: the code of the value fed to it, how its range is
 * split into intervals, and which extra results (low and high percentiles, cumulative
 * distribution) are calculated. Each accessor only stores or returns its field, with no checks, so
 * counts, sizes and percents are whatever callers set. When minMaxAutodetect is true, the range
 * follows the values, starting from intervals of initialIntervalSize.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A histogram data element, optionally with the low and high percentiles.
 */
public class HistogramData extends AbstractDataElement implements OMHistogramData {
    private boolean calculatePercentiles;
    /**
     * Defaults to 10, like highPercent; the setters accept any double and do not compare the two
     * bounds.
     */
    private double lowPercent = 10;
    private double highPercent = 10;

    public boolean isCalculatePercentiles() { return calculatePercentiles; }
    public void setCalculatePercentiles(boolean calculatePercentiles) { this.calculatePercentiles = calculatePercentiles; }
    public double getLowPercent() { return lowPercent; }
    public void setLowPercent(double lowPercent) { this.lowPercent = lowPercent; }
    public double getHighPercent() { return highPercent; }
    public void setHighPercent(double highPercent) { this.highPercent = highPercent; }
    @CodeField
    @Property("Value")
    private String value;
    /**
     * Defaults to 20; not checked, so zero or negative counts pass through unchanged.
     */
    private int numberOfIntervals = 20;
    private boolean minMaxAutodetect = true;
    private double initialIntervalSize = 0.1;
    @CodeField
    @Property("Range Min Expression")
    private String rangeMinExpression = "0";
    @CodeField
    @Property("Range Max Expression")
    private String rangeMaxExpression = "1";
    private boolean calculateCDF;
    /** @return the code of the value added to the histogram */
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getNumberOfIntervals() { return numberOfIntervals; }
    public void setNumberOfIntervals(int numberOfIntervals) { this.numberOfIntervals = numberOfIntervals; }
    /** @return whether the range follows the values added, starting with intervals of {@link #getInitialIntervalSize()} */
    public boolean isMinMaxAutodetect() { return minMaxAutodetect; }
    public void setMinMaxAutodetect(boolean minMaxAutodetect) { this.minMaxAutodetect = minMaxAutodetect; }
    public double getInitialIntervalSize() { return initialIntervalSize; }
    public void setInitialIntervalSize(double initialIntervalSize) { this.initialIntervalSize = initialIntervalSize; }
    public String getRangeMinExpression() { return rangeMinExpression; }
    public void setRangeMinExpression(String rangeMinExpression) { this.rangeMinExpression = rangeMinExpression; }
    public String getRangeMaxExpression() { return rangeMaxExpression; }
    public void setRangeMaxExpression(String rangeMaxExpression) { this.rangeMaxExpression = rangeMaxExpression; }
    /** @return whether the cumulative distribution is calculated too */
    public boolean isCalculateCDF() { return calculateCDF; }
    public void setCalculateCDF(boolean calculateCDF) { this.calculateCDF = calculateCDF; }
}
