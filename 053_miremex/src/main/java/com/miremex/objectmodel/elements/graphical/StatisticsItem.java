package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A statistic over the agents of a population: of the kind, over the expression of the agents
 * meeting the condition.
 */
public class StatisticsItem extends AbstractModelElement implements OMStatisticsItem {

    private StatisticsTypeEnum type;
    private String condition;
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
