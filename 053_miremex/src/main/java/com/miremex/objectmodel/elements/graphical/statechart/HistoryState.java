package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A history state of a statechart.
 */
public class HistoryState extends BaseState implements OMHistoryState {

    private HistoryStateTypeEnum type = HistoryStateTypeEnum.shallow;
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
