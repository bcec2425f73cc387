/*
 * Pairs a chart type with a description builder and resolves it for one element into a
 * PreparedChart.
 */
package com.miremex.chartgen.components;

import com.miremex.objectmodel.elements.graphical.analysis.charts.ChartType;

@SuppressWarnings("exports")
record Chart(ChartType type, ChartDescriptionBuilder description) {
    
public PreparedChart prepare(String element) {
    return new PreparedChart(type, description.build(element));
}

}
