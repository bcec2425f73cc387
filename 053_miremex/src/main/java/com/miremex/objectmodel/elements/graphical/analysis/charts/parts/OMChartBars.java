package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * The bars of a chart: their direction.
 */
public interface OMChartBars {
    DirectionEnum getDirection();
}
