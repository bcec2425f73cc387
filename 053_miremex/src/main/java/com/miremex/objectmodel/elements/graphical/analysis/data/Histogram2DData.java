/*
 * Stores the settings of a two-dimensional histogram data element: the envelope percentiles, the
 * interval count along each axis, code strings bounding each axis range, and the axis expressions
 * that give it points. Both ranges start as "0" to "1" with 20 intervals each. Freezing the x
 * axis, as AxisDataElement describes, puts the update time in place of the horizontal expression.
 * Each accessor reads or writes one field with no checks.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A two-dimensional histogram data element with the percentiles of its envelopes.
 */
public class Histogram2DData extends AbstractDataElement implements AxisDataElement, OMHistogram2DData {
    /**
     * Three percentiles by default: the lower quartile, the median and the upper quartile.
     */
    private double[] envelopes = { 0.25, 0.5, 0.75 };

    /**
     * The getter returns the stored array and the setter keeps the caller's array, so later
     * changes to it show through here; null or empty arrays are stored as given.
     */
    public double[] getEnvelopes() { return envelopes; }
    public void setEnvelopes(double[] envelopes) { this.envelopes = envelopes; }
    /**
     * Interval counts for each axis, 20 by default; the setters store any int as given.
     */
    private int horizontalIntervals = 20;
    private int verticalIntervals = 20;
    /**
     * Range bounds are kept as code strings, from "0" to "1" on both axes by default.
     */
    @CodeField
    @Property("Horizontal Range From Expression")
    private String horizontalRangeFromExpression = "0";
    @CodeField
    @Property("Horizontal Range To Expression")
    private String horizontalRangeToExpression = "1";
    @CodeField
    @Property("Vertical Range From Expression")
    private String verticalRangeFromExpression = "0";
    @CodeField
    @Property("Vertical Range To Expression")
    private String verticalRangeToExpression = "1";
    public int getHorizontalIntervals() { return horizontalIntervals; }
    public void setHorizontalIntervals(int horizontalIntervals) { this.horizontalIntervals = horizontalIntervals; }
    public int getVerticalIntervals() { return verticalIntervals; }
    public void setVerticalIntervals(int verticalIntervals) { this.verticalIntervals = verticalIntervals; }
    public String getHorizontalRangeFromExpression() { return horizontalRangeFromExpression; }
    public void setHorizontalRangeFromExpression(String horizontalRangeFromExpression) { this.horizontalRangeFromExpression = horizontalRangeFromExpression; }
    public String getHorizontalRangeToExpression() { return horizontalRangeToExpression; }
    public void setHorizontalRangeToExpression(String horizontalRangeToExpression) { this.horizontalRangeToExpression = horizontalRangeToExpression; }
    public String getVerticalRangeFromExpression() { return verticalRangeFromExpression; }
    public void setVerticalRangeFromExpression(String verticalRangeFromExpression) { this.verticalRangeFromExpression = verticalRangeFromExpression; }
    public String getVerticalRangeToExpression() { return verticalRangeToExpression; }
    public void setVerticalRangeToExpression(String verticalRangeToExpression) { this.verticalRangeToExpression = verticalRangeToExpression; }
    /**
     * The axis fields repeat DataSet's, and implement AxisDataElement the same way.
     */
    private boolean freezeXAxis;
    @CodeField
    @Property("Horizontal Axis Expression")
    private String horizontalAxisExpression;
    @CodeField
    @Property("Vertical Axis Expression")
    private String verticalAxisExpression;
    @Override public boolean isFreezeXAxis() { return freezeXAxis; }
    public void setFreezeXAxis(boolean freezeXAxis) { this.freezeXAxis = freezeXAxis; }
    @Override public String getHorizontalAxisExpression() { return horizontalAxisExpression; }
    public void setHorizontalAxisExpression(String horizontalAxisExpression) { this.horizontalAxisExpression = horizontalAxisExpression; }
    @Override public String getVerticalAxisExpression() { return verticalAxisExpression; }
    public void setVerticalAxisExpression(String verticalAxisExpression) { this.verticalAxisExpression = verticalAxisExpression; }
}
