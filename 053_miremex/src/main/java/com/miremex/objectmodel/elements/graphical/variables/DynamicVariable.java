/*
 * Base for system-dynamics variables that keeps position, label, array dimensions, colour and
 * units in fields, while custom expressions and shadows are stored as children of the container
 * and read back by type through getChildren. Adding either goes through addModelElement or
 * insertBefore, so their order is the container's child order.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.references.OMDimensionReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A dynamic variable of a system-dynamics diagram; its custom expressions and shadows are its
 * children.
 */
public abstract class DynamicVariable extends AbstractContainerElement implements OMDynamicVariable {
    /**
     * Final and created with the object, so the same list is always returned and changes go
     * through it; dimensions, by contrast, can be swapped out by setDimensions.
     */
    private final List<OMDimensionReference> dimensionReferences = new ArrayList<>();
    /**
     * Each variable gets its own Label when created, and no setter replaces it.
     */
    private final OMLabel label = new Label();
    private double x;
    private double y;
    private boolean array;
    private List<OMDimension> dimensions = new ArrayList<>();
    /**
     * Null until set, which the interface treats as the default colour.
     */
    private Integer color;
    private String unit;
    private boolean useUnits;

    /**
     * @return the dimensions of the variable when it is an array
     */
    @Override
    public List<OMDimensionReference> getDimensionReferences() {
        return dimensionReferences;
    }

    @Override
    public OMLabel getLabel() {
        return label;
    }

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
    public boolean isArray() {
        return array;
    }

    @Override
    public void setArray(boolean array) {
        this.array = array;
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

    /**
     * Inserts the expression at the given place among the custom expressions.
     */
    public void addCustomExpression(OMCustomExpression expression, int index) {
        // The index counts only custom expressions, not other children. With E0 and E1 present,
        // index 1 inserts before E1; an index of 2 or more passes null to insertBefore, and a
        // negative one makes expressions.get fail.
        List<OMCustomExpression> expressions = getCustomExpressions();
        insertBefore(expression, index < expressions.size() ? expressions.get(index) : null);
    }

    @Override
    public Collection<OMShadow> getShadows() {
        return getChildren(OMShadow.class);
    }

    @Override
    public void addShadow(OMShadow shadow) {
        addModelElement(shadow);
    }

    @Override
    public Integer getColor() {
        return color;
    }

    @Override
    public void setColor(Integer color) {
        this.color = color;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public boolean isUseUnits() {
        return useUnits;
    }

    @Override
    public void setUseUnits(boolean useUnits) {
        this.useUnits = useUnits;
    }
}
