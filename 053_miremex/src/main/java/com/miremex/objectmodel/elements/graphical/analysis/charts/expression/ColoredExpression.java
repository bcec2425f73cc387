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
    private boolean expression2;
    private String expression2Code;
    /** @return whether the item also keeps a data set of the values of {@link #getExpression2()} */
    public boolean isExpression2() { return expression2; }
    public void setExpression2(boolean expression2) { this.expression2 = expression2; }
    public String getExpression2() { return expression2Code; }
    public void setExpression2Code(String expression2Code) { this.expression2Code = expression2Code; }
}
