package com.miremex.objectmodel.elements.graphical.analysis.charts.scale;

/**
 * A chart with a horizontal scale: automatic, or fixed between two expressions.
 */
public interface IHorizontalScaleType {
    ScaleTypeEnum getHorScaleType();

    void setHorScaleType(ScaleTypeEnum scaleType);

    String getHorScaleFromExpression();

    void setHorScaleFromExpression(String expression);

    String getHorScaleToExpression();

    void setHorScaleToExpression(String expression);
}
