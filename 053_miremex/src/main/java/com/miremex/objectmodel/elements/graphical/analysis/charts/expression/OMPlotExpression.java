package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * A data item of a plot, drawn with a line width and point style.
 */
public interface OMPlotExpression extends OMDataSequenceExpression {
    double getLineWidth();

    void setLineWidth(double lineWidth);

    PointStyleEnum getPointStyle();

    void setPointStyle(PointStyleEnum pointStyle);
}
