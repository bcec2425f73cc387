/*
 * Adds a line width, a point style and an optional horizontal axis expression to a data sequence
 * expression. The only constructor passes title, data set name, value expression and colour on to
 * DataSequenceExpression, then turns a null point style into NONE.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A data item of a plot.
 */
public class PlotExpression extends DataSequenceExpression implements OMPlotExpression {
    private double lineWidth = 1;
    private PointStyleEnum pointStyle;

    /**
     * For example, new PlotExpression("A", "ds", null, null, null) uses data set "ds" with
     * useValueExpression false, keeps colour 0 and gets point style NONE.
     */
    public PlotExpression(String title, String dataSetExpression, String valueExpression, PointStyleEnum pointStyle, Integer color) {
        super(title, dataSetExpression, valueExpression, color);
        this.pointStyle = pointStyle != null ? pointStyle : PointStyleEnum.NONE;
    }

    @Override public double getLineWidth() { return lineWidth; }
    @Override public void setLineWidth(double lineWidth) { this.lineWidth = lineWidth; }
    /**
     * Non-null after construction unless setPointStyle stores null, which it accepts.
     */
    @Override public PointStyleEnum getPointStyle() { return pointStyle; }
    @Override public void setPointStyle(PointStyleEnum pointStyle) { this.pointStyle = pointStyle; }
    /**
     * Null unless set, as the getter's comment allows.
     */
    @CodeField
    @Property("Horizontal Axis Expression")
    private String horizontalAxisExpression;
    /** @return the code of the item's horizontal value, or null */
    public String getHorizontalAxisExpression() { return horizontalAxisExpression; }
    public void setHorizontalAxisExpression(String horizontalAxisExpression) { this.horizontalAxisExpression = horizontalAxisExpression; }
}
