package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A decision block of an action chart: a branch for a true and one for a false condition.
 */
public class Decision extends AbstractActionElement implements OMDecision {

    @CodeField
    @Property("Condition Code")
    private String conditionCode;
    private AbstractActionElement trueAction;
    private AbstractActionElement falseAction;

    public String getConditionCode() { return conditionCode; }
    public void setConditionCode(String conditionCode) { this.conditionCode = conditionCode; }
    /** @return the first block of the true branch, or null */
    public AbstractActionElement getTrueAction() { return trueAction; }
    public void setTrueAction(AbstractActionElement trueAction) { this.trueAction = trueAction; }
    /** @return the first block of the false branch, or null */
    public AbstractActionElement getFalseAction() { return falseAction; }
    public void setFalseAction(AbstractActionElement falseAction) { this.falseAction = falseAction; }

    @Override
    protected java.util.List<AbstractActionElement> getFollowing() {
        java.util.List<AbstractActionElement> following = super.getFollowing();
        if (trueAction != null) {
            following.add(trueAction);
        }
        if (falseAction != null) {
            following.add(falseAction);
        }
        return following;
    }
}
