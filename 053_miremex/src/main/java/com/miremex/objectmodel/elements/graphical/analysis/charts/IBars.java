package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartBars;

/**
 * A chart drawn with bars.
 */
public interface IBars {

    OMChartBars getBars();
}
