package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A branch of a statechart.
 */
public class Branch extends BaseState implements OMBranch {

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
