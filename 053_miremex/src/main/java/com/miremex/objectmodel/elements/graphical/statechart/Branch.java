/*
 * A statechart branch node that adds only an action code string to the base state data.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A branch of a statechart.
 */
public class Branch extends BaseState implements OMBranch {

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
