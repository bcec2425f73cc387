package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A data item of a chart: its title, and the value expression sampled (or a data set
 * expression), in its colour.
 */
public class DataSequenceExpression extends AbstractModelElement implements OMDataSequenceExpression, ITitledExpression {
    private final String title;
    private final String dataSetExpression;
    private final String valueExpression;
    private final Integer color;

    public DataSequenceExpression(String title, String dataSetExpression, String valueExpression, Integer color) {
        this.title = title;
        this.dataSetExpression = dataSetExpression;
        this.valueExpression = valueExpression;
        this.color = color;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isUseValueExpression() {
        return valueExpression != null;
    }

    @Override
    public String getValueExpression() {
        return valueExpression;
    }

    public String getDataSetExpression() {
        return dataSetExpression;
    }

    public Integer getColor() {
        return color;
    }
}
