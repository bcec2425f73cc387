package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A histogram data shown by a histogram chart, its PDF drawn in one colour (ARGB).
 */
public class HistogramExpression extends AbstractModelElement implements OMHistogramExpression, ITitledExpression {
    private String title;
    private int colorPDF;

    @Override
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getColorPDF() { return colorPDF; }
    public void setColorPDF(int colorPDF) { this.colorPDF = colorPDF; }
}
