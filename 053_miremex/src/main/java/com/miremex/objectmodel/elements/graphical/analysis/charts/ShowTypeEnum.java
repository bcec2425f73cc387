package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * Values of the show type setting of model elements.
 */
public enum ShowTypeEnum {
    SHOW_ENVELOPES
}
