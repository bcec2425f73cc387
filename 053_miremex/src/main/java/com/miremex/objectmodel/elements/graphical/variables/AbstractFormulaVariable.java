package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.dimension.OMDimension;

import java.util.ArrayList;
import java.util.List;

/**
 * A system-dynamics variable given by a formula; its custom expressions are its children.
 */
public abstract class AbstractFormulaVariable extends AbstractContainerElement implements OMAbstractFormulaVariable {

    private double x;
    private double y;
    private ICodeValue formula;
    private boolean array;
    private boolean constant;
    private boolean external;
    private List<OMDimension> dimensions = new ArrayList<>();

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public ICodeValue getFormula() {
        return formula;
    }

    @Override
    public void setFormula(ICodeValue formula) {
        this.formula = formula;
    }

    @Override
    public boolean isArray() {
        return array;
    }

    @Override
    public void setArray(boolean array) {
        this.array = array;
    }

    @Override
    public boolean isConstant() {
        return constant;
    }

    @Override
    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    @Override
    public boolean isExternal() {
        return external;
    }

    @Override
    public void setExternal(boolean external) {
        this.external = external;
    }

    @Override
    public List<OMDimension> getDimensions() {
        return dimensions;
    }

    @Override
    public void setDimensions(List<OMDimension> dimensions) {
        this.dimensions = dimensions;
    }

    @Override
    public List<OMCustomExpression> getCustomExpressions() {
        return getChildren(OMCustomExpression.class);
    }

    public void addCustomExpression(OMCustomExpression expression) {
        addModelElement(expression);
    }
}
