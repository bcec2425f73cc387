package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * A chart item expression shown under a title (in the legend, the model tree, the run outputs).
 */
public interface ITitledExpression {

    String getTitle();
}
