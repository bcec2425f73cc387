package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A code block of an action chart: its code runs, then the chain goes on.
 */
public class Code extends AbstractActionElement implements OMCode {

    private String comment;
    @CodeField
    @Property("Action Code")
    private String actionCode;

    @Override public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    @Override public String getActionCode() { return actionCode; }
    public void setActionCode(String actionCode) { this.actionCode = actionCode; }
}
