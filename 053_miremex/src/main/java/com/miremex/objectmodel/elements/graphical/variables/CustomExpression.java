/*
 * Pairs an expression's text with the coordinates that choose which elements of an array variable
 * it covers.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.references.ISliceItemReference;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The expression of some elements of an array variable.
 */
public class CustomExpression extends Expression implements OMCustomExpression {

    @CodeField
    @Property("Expression")
    private String expression;
    /**
     * Starts as an empty ArrayList, so what getCoordinates returns can be added to directly;
     * setCoordinates replaces the list object itself rather than copying into it.
     */
    private List<ISliceItemReference<?>> coordinates = new ArrayList<>();

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public List<ISliceItemReference<?>> getCoordinates() {
        return coordinates;
    }

    @Override
    public void setCoordinates(List<ISliceItemReference<?>> coordinates) {
        this.coordinates = coordinates;
    }
}
