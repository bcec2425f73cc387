package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * A stock of a system-dynamics diagram: it accumulates its flows from an initial value.
 */
public interface OMStockVariable extends OMAbstractFormulaVariable {

    ICodeValue getInitialValue();

    void setInitialValue(ICodeValue initialValue);

    double getWidth();
    double getHeight();
}
