package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A history state of a statechart: entering it resumes the state last active in its composite state.
 */
public interface OMHistoryState extends OMAbstractStateChartElement {

    /** @return whether the history is shallow (the direct sub-state) or deep (the innermost one) */
    HistoryStateTypeEnum getType();
}
