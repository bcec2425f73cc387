/*
 * A chart of single values drawn as bars; its bar settings live in one object created with the
 * chart and returned as is.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartBars;

/**
 * A bar chart.
 */
public class BarChart extends AbstractOrdinaryChart implements OMBarChart, IBars {
    private final ChartBars bars = new ChartBars();

    @Override
    public ChartBars getBars() {
        return bars;
    }
}
