package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A final state of a statechart.
 */
public class FinalState extends BaseState implements OMFinalState {

    private String action;

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }
}
