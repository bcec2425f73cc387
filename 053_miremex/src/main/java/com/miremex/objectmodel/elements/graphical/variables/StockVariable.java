package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A stock of a system-dynamics diagram.
 */
public class StockVariable extends AbstractFormulaVariable implements OMStockVariable {

    private ICodeValue initialValue;

    @Override
    public ICodeValue getInitialValue() {
        return initialValue;
    }

    @Override
    public void setInitialValue(ICodeValue initialValue) {
        this.initialValue = initialValue;
    }

    private double width = 50;
    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    private double height = 30;
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
}
