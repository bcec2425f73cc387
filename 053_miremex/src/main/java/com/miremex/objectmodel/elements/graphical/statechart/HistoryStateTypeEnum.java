package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Values of the history state type setting of model elements.
 */
public enum HistoryStateTypeEnum {
    shallow,
    deep
}
