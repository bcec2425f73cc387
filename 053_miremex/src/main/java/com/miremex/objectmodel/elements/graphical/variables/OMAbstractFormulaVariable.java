package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

import java.util.List;

/**
 * A system-dynamics variable given by a formula; it may be an array over dimensions, with custom
 * expressions for some of its elements (its children).
 */
public interface OMAbstractFormulaVariable extends OMAbstractGraphicalElement, OMAbstractContainerElement, IConnectable {

    /**
     * @return the formula (for a stock: its initial value)
     */
    ICodeValue getFormula();

    void setFormula(ICodeValue formula);

    boolean isArray();

    void setArray(boolean array);

    boolean isConstant();

    void setConstant(boolean constant);

    /**
     * @return true if the value comes from outside the agent type
     */
    boolean isExternal();

    void setExternal(boolean external);

    /**
     * @return the dimensions of an array variable, in order
     */
    List<OMDimension> getDimensions();

    void setDimensions(List<OMDimension> dimensions);

    List<OMCustomExpression> getCustomExpressions();
}
