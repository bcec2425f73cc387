package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;

import java.util.List;

/**
 * A chart showing data sets given as expressions.
 */
public interface IDatasetExpressions {

    int indexOf(OMColoredExpression expression);

    List<? extends ColoredExpression> getDatasetExpressions();

    /** @return how many of the latest samples each data set of the chart keeps */
    long getSamplesToKeep();
}
