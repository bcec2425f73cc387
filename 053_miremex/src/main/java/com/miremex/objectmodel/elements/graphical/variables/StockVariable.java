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
}
