/*
 * A statechart final state that adds only an action code string to the base state data.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A final state of a statechart.
 */
public class FinalState extends BaseState implements OMFinalState {

    @CodeField
    @Property("Action")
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
