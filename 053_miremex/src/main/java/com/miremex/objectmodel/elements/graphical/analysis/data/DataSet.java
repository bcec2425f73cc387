package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * A data set element.
 */
public class DataSet extends AbstractDataElement implements AxisDataElement, OMDataSet {
    private int samplesToKeep = 100;
    public int getSamplesToKeep() { return samplesToKeep; }
    public void setSamplesToKeep(int samplesToKeep) { this.samplesToKeep = samplesToKeep; }
    private boolean freezeXAxis;
    private String horizontalAxisExpression;
    private String verticalAxisExpression;
    @Override public boolean isFreezeXAxis() { return freezeXAxis; }
    public void setFreezeXAxis(boolean freezeXAxis) { this.freezeXAxis = freezeXAxis; }
    @Override public String getHorizontalAxisExpression() { return horizontalAxisExpression; }
    public void setHorizontalAxisExpression(String horizontalAxisExpression) { this.horizontalAxisExpression = horizontalAxisExpression; }
    @Override public String getVerticalAxisExpression() { return verticalAxisExpression; }
    public void setVerticalAxisExpression(String verticalAxisExpression) { this.verticalAxisExpression = verticalAxisExpression; }
}
