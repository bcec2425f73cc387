/*
 * Stores a data set element's settings: how many samples to keep, and the horizontal and vertical
 * axis code expressions. When freezeXAxis is set, the horizontal value is the update time instead
 * of the horizontal expression, as AxisDataElement describes.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A data set element.
 */
public class DataSet extends AbstractDataElement implements AxisDataElement, OMDataSet {
    /**
     * An int count that starts at 100; the setter stores any value unchecked.
     */
    private int samplesToKeep = 100;
    public int getSamplesToKeep() { return samplesToKeep; }
    public void setSamplesToKeep(int samplesToKeep) { this.samplesToKeep = samplesToKeep; }
    /**
     * False by default, so the horizontal expression gives each point's horizontal value.
     */
    private boolean freezeXAxis;
    @CodeField
    @Property("Horizontal Axis Expression")
    private String horizontalAxisExpression;
    @CodeField
    @Property("Vertical Axis Expression")
    private String verticalAxisExpression;
    @Override public boolean isFreezeXAxis() { return freezeXAxis; }
    public void setFreezeXAxis(boolean freezeXAxis) { this.freezeXAxis = freezeXAxis; }
    @Override public String getHorizontalAxisExpression() { return horizontalAxisExpression; }
    public void setHorizontalAxisExpression(String horizontalAxisExpression) { this.horizontalAxisExpression = horizontalAxisExpression; }
    @Override public String getVerticalAxisExpression() { return verticalAxisExpression; }
    public void setVerticalAxisExpression(String verticalAxisExpression) { this.verticalAxisExpression = verticalAxisExpression; }
}
