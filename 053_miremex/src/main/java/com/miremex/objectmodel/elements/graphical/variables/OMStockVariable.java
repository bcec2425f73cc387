package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.IResizable;

/**
 * A stock of a system-dynamics diagram: it accumulates its flows from an initial value. In the
 * classic equation style its rate is its flows; in the custom style, its expression.
 */
public interface OMStockVariable extends OMDynamicVariable, IResizable {
    ICodeValue getInitialValue();

    void setInitialValue(ICodeValue initialValue);

    default void setInitialValue(String initialValue) {
        setInitialValue(new CodeValue(initialValue));
    }

    EquationStyleEnum getEquationStyle();

    void setEquationStyle(EquationStyleEnum equationStyle);

    String getExpression();

    void setExpression(String expression);

    double getWidth();

    void setWidth(double width);

    double getHeight();

    void setHeight(double height);
}
