/*
 * Progress bar model element: to the shared control settings it adds min and max range codes, a
 * code for determinacy, a code for the progress text, a code for the current value, and a flag for
 * whether that text is shown. Every value is stored exactly as set. It declares no default-value
 * code. Its interface does not include the variable link, though the class inherits Control's link
 * field.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;


/**
 * A progress bar.
 */
public class ProgressBar extends Control implements OMProgressBar {

    /**
     * The range bounds are code strings, so either may be an expression; neither is compared with
     * the other or with the value code.
     */
    @CodeField
    @Property("Min Value")
    private String minValue;
    @CodeField
    @Property("Max Value")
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

    /**
     * Determinacy is a code string rather than a boolean, so it may be computed; it is null until
     * set.
     */
    @CodeField
    @Property("Determinate Code")
    private String determinateCode;
    @Override public String getDeterminateCode() { return determinateCode; }
    public void setDeterminateCode(String determinateCode) { this.determinateCode = determinateCode; }
    @CodeField
    @Property("Progress String Code")
    private String progressStringCode;
    @Override public String getProgressStringCode() { return progressStringCode; }
    public void setProgressStringCode(String progressStringCode) { this.progressStringCode = progressStringCode; }
    /**
     * The current value code is kept with no check that it falls between minValue and maxValue.
     */
    @CodeField
    @Property("Value Code")
    private String valueCode;
    @Override public String getValueCode() { return valueCode; }
    public void setValueCode(String valueCode) { this.valueCode = valueCode; }
    /**
     * A plain boolean defaulting to false, independent of progressStringCode: a text code may be
     * set while showing stays off.
     */
    private boolean showProgressString;
    @Override public boolean isShowProgressString() { return showProgressString; }
    public void setShowProgressString(boolean showProgressString) { this.showProgressString = showProgressString; }
}
