/*
 * Progress bar contract: determinate, progress-string and value codes, a show-text flag and min
 * and max range codes, with no variable link.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A progress bar.
 */
public interface OMProgressBar extends OMControl, INumericRangeControl {

    String getDeterminateCode();
    String getProgressStringCode();
    String getValueCode();
    boolean isShowProgressString();
}
