package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * A value shown by a bar, stack or pie chart.
 */
public class DataItem extends ColoredExpression implements OMDataItem {
    private String expression;
    @Override public String getExpression() { return expression; }
    public void setExpression(String expression) { this.expression = expression; }
}
