/*
 * Holds one chart value's expression text in a private field, read through an overriding getter
 * and written through a setter.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A value shown by a bar, stack or pie chart.
 */
public class DataItem extends ColoredExpression implements OMDataItem {
    /**
     * The text is stored as given, with no checks, and stays null until setExpression is called.
     */
    @CodeField
    @Property("Expression")
    private String expression;
    @Override public String getExpression() { return expression; }
    public void setExpression(String expression) { this.expression = expression; }
}
