package com.miremex.objectmodel.elements.graphical.controls;


/**
 * A progress bar.
 */
public class ProgressBar extends Control implements OMProgressBar {

    private String minValue;
    private String maxValue;

    @Override
    public String getMinValue() {
        return minValue;
    }

    @Override
    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    @Override
    public String getMaxValue() {
        return maxValue;
    }

    @Override
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    private String determinateCode;
    @Override public String getDeterminateCode() { return determinateCode; }
    public void setDeterminateCode(String determinateCode) { this.determinateCode = determinateCode; }
    private String progressStringCode;
    @Override public String getProgressStringCode() { return progressStringCode; }
    public void setProgressStringCode(String progressStringCode) { this.progressStringCode = progressStringCode; }
    private String valueCode;
    @Override public String getValueCode() { return valueCode; }
    public void setValueCode(String valueCode) { this.valueCode = valueCode; }
    private boolean showProgressString;
    @Override public boolean isShowProgressString() { return showProgressString; }
    public void setShowProgressString(boolean showProgressString) { this.showProgressString = showProgressString; }
}
