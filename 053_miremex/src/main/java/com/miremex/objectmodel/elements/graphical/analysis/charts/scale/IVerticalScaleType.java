package com.miremex.objectmodel.elements.graphical.analysis.charts.scale;

/**
 * A chart with a vertical scale: automatic, or fixed between two expressions.
 */
public interface IVerticalScaleType {
    ScaleTypeEnum getVerScaleType();

    void setVerScaleType(ScaleTypeEnum scaleType);

    String getVerScaleFromExpression();

    void setVerScaleFromExpression(String expression);

    String getVerScaleToExpression();

    void setVerScaleToExpression(String expression);
}
