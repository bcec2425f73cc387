package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A history state inside a composite state: entering it re-enters the state last active in its
 * composite (shallow: its direct child; deep: the simple state at any depth).
 */
public interface OMHistoryState extends OMBaseState {

    HistoryStateTypeEnum getType();

    /**
     * @return the code run when the history state is entered
     */
    String getAction();
}
