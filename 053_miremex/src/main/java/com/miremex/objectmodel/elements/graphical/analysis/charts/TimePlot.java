/*
 * Holds a time plot's settings on top of AbstractPlot: the time window length as a code string
 * with its time units, how the window moves, the label format, flags for filling and line drawing,
 * and how many samples to keep. Each accessor reads or writes one field with no checks, and
 * several override methods of the inherited contracts.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A plot of data sets over a moving time window.
 */
public class TimePlot extends AbstractPlot implements OMTimePlot {
    /**
     * Code text rather than a number; the default "100" with SECOND units describes a 100-second
     * window once the code gives 100.
     */
    @CodeField
    @Property("Time Window Expression")
    private String timeWindowExpression = "100";
    private TimeUnits timeWindowUnits = TimeUnits.SECOND;
    /**
     * Starts as moving with time; MOVEMENT_WITH_DATA is the only other choice.
     */
    private TimeWindowsMovementTypeEnum timeWindowsMovementType = TimeWindowsMovementTypeEnum.MOVEMENT_WITH_TIME;
    private LabelFormatEnum labelFormat = LabelFormatEnum.MODEL_TIME_UNITS;
    private boolean fillAreaUnderLine;

    public String getTimeWindowExpression() { return timeWindowExpression; }
    public void setTimeWindowExpression(String timeWindowExpression) { this.timeWindowExpression = timeWindowExpression; }
    @Override public TimeUnits getTimeWindowUnits() { return timeWindowUnits; }
    public void setTimeWindowUnits(TimeUnits timeWindowUnits) { this.timeWindowUnits = timeWindowUnits; }
    @Override public TimeWindowsMovementTypeEnum getTimeWindowsMovementType() { return timeWindowsMovementType; }
    public void setTimeWindowsMovementType(TimeWindowsMovementTypeEnum type) { this.timeWindowsMovementType = type; }
    public LabelFormatEnum getLabelFormat() { return labelFormat; }
    public void setLabelFormat(LabelFormatEnum labelFormat) { this.labelFormat = labelFormat; }
    public boolean isFillAreaUnderLine() { return fillAreaUnderLine; }
    public void setFillAreaUnderLine(boolean fillAreaUnderLine) { this.fillAreaUnderLine = fillAreaUnderLine; }
    /**
     * A long here, while DataSet keeps an int count; both start at 100, and the setter stores any
     * value unchecked.
     */
    private long samplesToKeep = 100;
    /**
     * Line drawing starts on, while filling the area under the line starts off.
     */
    private boolean drawLine = true;

    @Override public long getSamplesToKeep() { return samplesToKeep; }
    @Override public void setSamplesToKeep(long samplesToKeep) { this.samplesToKeep = samplesToKeep; }
    public boolean isDrawLine() { return drawLine; }
    public void setDrawLine(boolean drawLine) { this.drawLine = drawLine; }
}
