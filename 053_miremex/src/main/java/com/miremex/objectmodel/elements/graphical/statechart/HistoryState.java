/*
 * A history state that adds its type and an action code string to the base state data.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A history state of a statechart.
 */
public class HistoryState extends BaseState implements OMHistoryState {

    /**
     * Starts as shallow; setType accepts any value, null included.
     */
    private HistoryStateTypeEnum type = HistoryStateTypeEnum.shallow;
    @CodeField
    @Property("Action")
    private String action;

    @Override
    public HistoryStateTypeEnum getType() {
        return type;
    }

    public void setType(HistoryStateTypeEnum type) {
        this.type = type;
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
