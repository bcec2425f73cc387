/*
 * Models a stack chart as an ordinary chart with its own bars settings: one ChartBars, created
 * with the chart and returned by getBars.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartBars;

/**
 * A stack chart.
 */
public class StackChart extends AbstractOrdinaryChart implements OMStackChart, IBars {
    private final ChartBars bars = new ChartBars();

    @Override
    public ChartBars getBars() {
        return bars;
    }
}
