package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A statistic over a population of agents.
 */
public interface OMStatisticsItem extends OMAbstractModelElement {

    StatisticsTypeEnum getType();

    String getCondition();
    String getExpression();
}
