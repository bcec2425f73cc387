package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.IVerticalScaleType;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.units.TimeUnits;

/**
 * A time plot over a moving time window.
 */
public class TimePlot extends AbstractChart implements OMTimePlot, IVerticalScaleType {
    private String timeWindowExpression = "100";
    private long samplesToKeep = 100;
    private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;
    private String verScaleFromExpression = "0";
    private String verScaleToExpression = "1";

    private boolean drawLine = true;

    public boolean isDrawLine() { return drawLine; }

    public void setDrawLine(boolean drawLine) { this.drawLine = drawLine; }

    private final TimeWindowsMovementTypeEnum timeWindowsMovementType = TimeWindowsMovementTypeEnum.MOVEMENT_WITH_TIME;
    /** null: the window is in model time units */
    private TimeUnits timeWindowUnits;

    @Override public TimeWindowsMovementTypeEnum getTimeWindowsMovementType() { return timeWindowsMovementType; }
    @Override public TimeUnits getTimeWindowUnits() { return timeWindowUnits; }
    @Override public String getTimeWindowExpression() { return timeWindowExpression; }
    @Override public void setTimeWindowExpression(String timeWindowExpression) { this.timeWindowExpression = timeWindowExpression; }
    @Override public long getSamplesToKeep() { return samplesToKeep; }
    @Override public void setSamplesToKeep(long samplesToKeep) { this.samplesToKeep = samplesToKeep; }
    @Override public ScaleTypeEnum getVerScaleType() { return verScaleType; }
    @Override public void setVerScaleType(ScaleTypeEnum verScaleType) { this.verScaleType = verScaleType; }
    @Override public String getVerScaleFromExpression() { return verScaleFromExpression; }
    @Override public void setVerScaleFromExpression(String verScaleFromExpression) { this.verScaleFromExpression = verScaleFromExpression; }
    @Override public String getVerScaleToExpression() { return verScaleToExpression; }
    @Override public void setVerScaleToExpression(String verScaleToExpression) { this.verScaleToExpression = verScaleToExpression; }
}
