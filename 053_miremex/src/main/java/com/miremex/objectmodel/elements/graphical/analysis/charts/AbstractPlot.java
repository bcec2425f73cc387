/*
 * Holds the settings of line charts on top of the shared chart ones. These are an ordered list of
 * data set expressions, the vertical scale type with its from and to code, the interpolation, and
 * how many samples each data set keeps. Data sets enter the list through addDatasetExpression or
 * through the returned list itself. indexOf gives a set's position in that list.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.IVerticalScaleType;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A chart drawing data sets as lines (plot, time plot), with its vertical scale.
 */
public abstract class AbstractPlot extends AbstractChart implements IOutput, IVerticalScaleType, IDatasetExpressions {
    /**
     * The list order is the order of the data sets, and indexOf relies on it; the list is never
     * replaced.
     */
    private final List<DataSequenceExpression> datasetExpressions = new ArrayList<>();
    /**
     * The scale starts as AUTO; the from and to codes, "0" and "1" by default, are kept whatever
     * the type is.
     */
    private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;
    @CodeField
    @Property("Ver Scale From Expression")
    private String verScaleFromExpression = "0";
    @CodeField
    @Property("Ver Scale To Expression")
    private String verScaleToExpression = "1";
    /**
     * Lines start with LINEAR interpolation.
     */
    private InterpolationEnum interpolation = InterpolationEnum.LINEAR;

    public List<DataSequenceExpression> getDatasetExpressions() { return datasetExpressions; }
    /**
     * Finds the position by equals, returning -1 when the expression is not one of this plot's
     * data sets; for two equal expressions it gives the first.
     */
    public int indexOf(OMColoredExpression expression) { return datasetExpressions.indexOf(expression); }
    public ScaleTypeEnum getVerScaleType() { return verScaleType; }
    public void setVerScaleType(ScaleTypeEnum verScaleType) { this.verScaleType = verScaleType; }
    public String getVerScaleFromExpression() { return verScaleFromExpression; }
    public void setVerScaleFromExpression(String expression) { this.verScaleFromExpression = expression; }
    public String getVerScaleToExpression() { return verScaleToExpression; }
    public void setVerScaleToExpression(String expression) { this.verScaleToExpression = expression; }
    public InterpolationEnum getInterpolation() { return interpolation; }
    public void setInterpolation(InterpolationEnum interpolation) { this.interpolation = interpolation; }

    /**
     * Adds a data set after the plot's others.
     */
    public void addDatasetExpression(OMDataSequenceExpression expression) {
        // The argument must be a DataSequenceExpression, since the list holds that class; any
        // other implementation throws ClassCastException here. A set that is added comes last.
        datasetExpressions.add((DataSequenceExpression) expression);
    }
    /**
     * Keeps the latest 100 samples per data set by default; the setter takes any long, including
     * zero or a negative value.
     */
    private long samplesToKeep = 100;
    @Override public long getSamplesToKeep() { return samplesToKeep; }
    public void setSamplesToKeep(long samplesToKeep) { this.samplesToKeep = samplesToKeep; }
}
