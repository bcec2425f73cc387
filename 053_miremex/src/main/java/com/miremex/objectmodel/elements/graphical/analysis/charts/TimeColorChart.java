/*
 * Models a time colour chart: a time chart that owns a bars setting, a list of colour conditions
 * and an optional default colour. The list starts empty and getColorConditionExpressions returns
 * it directly, so callers add or remove conditions through that reference.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartBars;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart colouring bars over a moving time window by conditions on their values.
 */
public class TimeColorChart extends AbstractTimeChart implements OMTimeColorChart, IBars, IOutput {
    private final ChartBars bars = new ChartBars();
    private final List<ColorMapping> colorConditionExpressions = new ArrayList<>();
    /**
     * Null until set; the boxed type lets "no default colour" differ from every int colour value.
     */
    private Integer defaultColor;

    @Override
    public ChartBars getBars() { return bars; }
    public List<ColorMapping> getColorConditionExpressions() { return colorConditionExpressions; }
    public Integer getDefaultColor() { return defaultColor; }
    public void setDefaultColor(Integer defaultColor) { this.defaultColor = defaultColor; }
}
