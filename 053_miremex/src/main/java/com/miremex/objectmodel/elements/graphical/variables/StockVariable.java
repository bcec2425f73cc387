/*
 * Holds a stock's initial value and expression as code, its equation style and its drawn size, on
 * top of the dynamic-variable behaviour it inherits. New stocks start in classic style with a 50
 * by 30 box.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A stock of a system-dynamics diagram.
 */
public class StockVariable extends DynamicVariable implements OMStockVariable {

    @CodeField
    @Property("Initial Value")
    private ICodeValue initialValue;
    private EquationStyleEnum equationStyle = EquationStyleEnum.classic;
    @CodeField
    @Property("Expression")
    private String expression;

    @Override
    public ICodeValue getInitialValue() {
        return initialValue;
    }

    /**
     * The interface's String overload wraps its text in a CodeValue and ends up here.
     */
    @Override
    public void setInitialValue(ICodeValue initialValue) {
        this.initialValue = initialValue;
    }

    @Override
    public EquationStyleEnum getEquationStyle() {
        return equationStyle;
    }

    @Override
    public void setEquationStyle(EquationStyleEnum equationStyle) {
        this.equationStyle = equationStyle;
    }

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Default drawn size of a new stock is 50 wide by 30 high; the setters accept any value
     * unchecked.
     */
    private double width = 50;
    @Override public double getWidth() { return width; }
    @Override public void setWidth(double width) { this.width = width; }
    private double height = 30;
    @Override public double getHeight() { return height; }
    @Override public void setHeight(double height) { this.height = height; }
}
