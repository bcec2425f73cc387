package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A data set shown by a plot or time chart: a data set element or one value per point.
 */
public class DataSequenceExpression extends ColoredExpression implements OMDataSequenceExpression {
    private boolean useValueExpression;
    @CodeField
    @Property("Value Expression")
    private String valueExpression;

    public DataSequenceExpression() {
    }

    /**
     * A data set of the given title and colour: the value expression sampled, or else the data
     * set element of the given name.
     */
    public DataSequenceExpression(String title, String dataSetExpression, String valueExpression, Integer color) {
        setTitle(title);
        this.useValueExpression = valueExpression != null;
        this.valueExpression = valueExpression != null ? valueExpression : dataSetExpression;
        if (color != null) {
            setColor(color);
        }
    }

    @Override
    public boolean isUseValueExpression() { return useValueExpression; }
    public void setUseValueExpression(boolean useValueExpression) { this.useValueExpression = useValueExpression; }
    @Override
    public String getValueExpression() { return valueExpression; }
    public void setValueExpression(String valueExpression) { this.valueExpression = valueExpression; }
}
