package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.units.TimeUnits;

/**
 * A chart over a time window.
 */
public interface ITimeChart extends OMAbstractChart {

    TimeWindowsMovementTypeEnum getTimeWindowsMovementType();
    TimeUnits getTimeWindowUnits();
}
