package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.units.TimeUnits;

/**
 * A chart over a time window.
 */
public interface ITimeChart extends OMAbstractChart {

    TimeWindowsMovementTypeEnum getTimeWindowsMovementType();
    TimeUnits getTimeWindowUnits();

    String getTimeWindowExpression();

    void setTimeWindowExpression(String timeWindowExpression);

    /**
     * @return how many samples the chart keeps
     */
    long getSamplesToKeep();

    void setSamplesToKeep(long samplesToKeep);
}
