/*
 * Holds a time stack chart's vertical scale settings: a type that starts as AUTO and an upper
 * bound expression that starts as "1". It is both a time chart and an output, and its accessors
 * are plain field reads and writes.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A chart of data sets stacked over a moving time window.
 */
public class TimeStackChart extends AbstractTimeChart implements OMTimeStackChart, IOutput {
    private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;
    /**
     * Code text for the upper end of the fixed vertical scale, default "1".
     */
    @CodeField
    @Property("Ver Scale To Expression")
    private String verScaleToExpression = "1";

    public ScaleTypeEnum getVerScaleType() { return verScaleType; }
    public void setVerScaleType(ScaleTypeEnum verScaleType) { this.verScaleType = verScaleType; }
    public String getVerScaleToExpression() { return verScaleToExpression; }
    public void setVerScaleToExpression(String expression) { this.verScaleToExpression = expression; }
}
