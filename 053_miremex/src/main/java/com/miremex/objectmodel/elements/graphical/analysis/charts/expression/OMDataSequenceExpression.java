package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A data set given by expressions shown on a chart.
 */
public interface OMDataSequenceExpression extends OMAbstractModelElement {

    String getValueExpression();
}
