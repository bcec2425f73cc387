package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * A two-dimensional histogram data element with the percentiles of its envelopes.
 */
public class Histogram2DData extends AbstractDataElement {
    private double[] envelopes = { 0.25, 0.5, 0.75 };

    public double[] getEnvelopes() { return envelopes; }
    public void setEnvelopes(double[] envelopes) { this.envelopes = envelopes; }
}
