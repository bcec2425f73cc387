/*
 * Holds one statistic's kind, condition and expression as plain fields. The condition and
 * expression are code text marked @CodeField with their display names. The kind is a
 * StatisticsTypeEnum constant such as count or average.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A statistic over the agents of a population: of the kind, over the expression of the agents
 * meeting the condition.
 */
public class StatisticsItem extends AbstractModelElement implements OMStatisticsItem {

    /**
     * Null until setType is called; no default kind is chosen here.
     */
    private StatisticsTypeEnum type;
    @CodeField
    @Property("Condition")
    private String condition;
    @CodeField
    @Property("Expression")
    private String expression;

    @Override
    public StatisticsTypeEnum getType() {
        return type;
    }

    public void setType(StatisticsTypeEnum type) {
        this.type = type;
    }

    @Override
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    @Override
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
