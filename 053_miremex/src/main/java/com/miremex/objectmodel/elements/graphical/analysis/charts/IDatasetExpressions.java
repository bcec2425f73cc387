package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;

/**
 * A chart showing data sets given as expressions.
 */
public interface IDatasetExpressions {

    int indexOf(OMDataSequenceExpression expression);
}
