/*
 * Holds the settings that charts over a time window share, on top of the common chart ones. These
 * are an ordered data set list, the window length as a code string with its units, how the window
 * moves, the label format, and how many samples are kept. The class is package private, so only
 * chart classes of this package extend it. It answers both ITimeChart and IDatasetExpressions from
 * the same fields.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The settings the charts over a time window share: their data sets, the window and its labels.
 */
abstract class AbstractTimeChart extends AbstractChart implements ITimeChart, IDatasetExpressions {
    /**
     * The list order is the data set order; indexOf uses equals and returns -1 for an expression
     * that is not in the list.
     */
    private final List<DataSequenceExpression> datasetExpressions = new ArrayList<>();
    /**
     * The window length is code, "100" by default, and is read together with timeWindowUnits, so a
     * new chart has a window of 100 seconds.
     */
    @CodeField
    @Property("Time Window Expression")
    private String timeWindowExpression = "100";
    private TimeUnits timeWindowUnits = TimeUnits.SECOND;
    /**
     * The window moves with time and labels use model time units until these are set otherwise.
     */
    private TimeWindowsMovementTypeEnum timeWindowsMovementType = TimeWindowsMovementTypeEnum.MOVEMENT_WITH_TIME;
    private LabelFormatEnum labelFormat = LabelFormatEnum.MODEL_TIME_UNITS;

    public List<DataSequenceExpression> getDatasetExpressions() { return datasetExpressions; }
    public int indexOf(OMColoredExpression expression) { return datasetExpressions.indexOf(expression); }
    public String getTimeWindowExpression() { return timeWindowExpression; }
    public void setTimeWindowExpression(String timeWindowExpression) { this.timeWindowExpression = timeWindowExpression; }
    @Override public TimeUnits getTimeWindowUnits() { return timeWindowUnits; }
    public void setTimeWindowUnits(TimeUnits timeWindowUnits) { this.timeWindowUnits = timeWindowUnits; }
    @Override public TimeWindowsMovementTypeEnum getTimeWindowsMovementType() { return timeWindowsMovementType; }
    public void setTimeWindowsMovementType(TimeWindowsMovementTypeEnum type) { this.timeWindowsMovementType = type; }
    public LabelFormatEnum getLabelFormat() { return labelFormat; }
    public void setLabelFormat(LabelFormatEnum labelFormat) { this.labelFormat = labelFormat; }

    /**
     * Keeps the latest 100 samples by default; here both the getter and the setter answer
     * ITimeChart.
     */
    private long samplesToKeep = 100;

    @Override public long getSamplesToKeep() { return samplesToKeep; }
    @Override public void setSamplesToKeep(long samplesToKeep) { this.samplesToKeep = samplesToKeep; }

    /**
     * Adds a data set after the chart's others.
     */
    public void addDatasetExpression(OMDataSequenceExpression expression) {
        // The argument must be a DataSequenceExpression or the cast throws ClassCastException; it
        // is appended, so it comes last in indexOf order.
        datasetExpressions.add((DataSequenceExpression) expression);
    }
}
