package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * A chart item drawn in one colour (ARGB) under a title.
 */
public interface OMColoredExpression extends ITitledExpression {
    int getColor();
}
