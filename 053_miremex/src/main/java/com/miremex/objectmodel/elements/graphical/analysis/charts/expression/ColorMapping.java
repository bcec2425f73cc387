/*
 * Stores one colour condition of a time colour chart: a title, a boxed colour, a comparison type
 * and a code value expression. The compare type sets the test between a value and the expression;
 * with GREATER and an expression of 10, a value of 12 matches and takes this colour, and 8 does
 * not.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A colour condition of a time colour chart: values comparing (by the compare type) to the
 * expression are drawn in the colour.
 */
public class ColorMapping extends AbstractModelElement implements OMColorMapping {
    private String title;
    /**
     * Boxed, so it stays null until a colour is set.
     */
    private Integer color;
    /**
     * Starts as GREATER; getCloudOperator on the chosen constant gives its operator text, here
     * ">".
     */
    private DoubleCompareTypeEnum compareType = DoubleCompareTypeEnum.GREATER;
    /**
     * Null until set, unlike the string expressions elsewhere that start with a default.
     */
    @CodeField
    @Property("Expression")
    private ICodeValue expression;

    @Override public String getTitle() { return title; }
    @Override public void setTitle(String title) { this.title = title; }
    @Override public Integer getColor() { return color; }
    @Override public void setColor(Integer color) { this.color = color; }
    @Override public DoubleCompareTypeEnum getCompareType() { return compareType; }
    @Override public void setCompareType(DoubleCompareTypeEnum compareType) { this.compareType = compareType; }
    @Override public ICodeValue getExpression() { return expression; }
    @Override public void setExpression(ICodeValue expression) { this.expression = expression; }
}
