package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A condition of an experiment written as a Java expression (e.g. an additional stop condition of
 * a run), which the user may switch off without deleting it.
 */
public class ConditionBase extends AbstractModelElement {

    private boolean enabled = true;
    private String expression;

    public ConditionBase() {
    }

    public ConditionBase(boolean enabled, String expression) {
        this.enabled = enabled;
        this.expression = expression;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
