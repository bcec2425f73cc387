package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A data set given by expressions shown on a chart.
 */
public interface OMDataSequenceExpression extends OMAbstractModelElement, OMColoredExpression {

    /**
     * @return true if the expression gives one value per point rather than a whole data set
     */
    boolean isUseValueExpression();

    String getValueExpression();
}
