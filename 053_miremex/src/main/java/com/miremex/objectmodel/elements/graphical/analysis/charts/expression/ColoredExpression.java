package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A chart item expression drawn in one colour (ARGB) under a title.
 */
public abstract class ColoredExpression extends AbstractModelElement implements OMColoredExpression {
    private String title;
    private int color;

    @Override
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
}
