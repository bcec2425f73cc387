/*
 * Holds a plot's horizontal scale settings on top of AbstractPlot: a scale type that starts as
 * AUTO, and from and to expression strings that start as "0" and "1". Each getter and setter reads
 * or writes one field with no validation.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A plot of data sets over a horizontal scale.
 */
public class Plot extends AbstractPlot implements OMPlot {
    /**
     * Starts as AUTO; the from and to expressions below describe the fixed range that the other
     * scale type uses.
     */
    private ScaleTypeEnum horScaleType = ScaleTypeEnum.AUTO;
    @CodeField
    @Property("Hor Scale From Expression")
    private String horScaleFromExpression = "0";
    @CodeField
    @Property("Hor Scale To Expression")
    private String horScaleToExpression = "1";

    public ScaleTypeEnum getHorScaleType() { return horScaleType; }
    public void setHorScaleType(ScaleTypeEnum horScaleType) { this.horScaleType = horScaleType; }
    public String getHorScaleFromExpression() { return horScaleFromExpression; }
    public void setHorScaleFromExpression(String expression) { this.horScaleFromExpression = expression; }
    public String getHorScaleToExpression() { return horScaleToExpression; }
    public void setHorScaleToExpression(String expression) { this.horScaleToExpression = expression; }
}
