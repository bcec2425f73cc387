package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ConditionBase;

/**
 * A requirement of an optimization experiment: a value computed at the end of each run (the
 * expression) that must stay below or above a bound for the solution to be feasible.
 */
public class Requirement extends ConditionBase {

    private RequirementTypeEnum type;
    private double bound;

    public Requirement(boolean enabled, String expression, RequirementTypeEnum type, double bound) {
        super(enabled, expression);
        this.type = type;
        this.bound = bound;
    }

    public RequirementTypeEnum getType() {
        return type;
    }

    public void setType(RequirementTypeEnum type) {
        this.type = type;
    }

    public double getBound() {
        return bound;
    }

    public void setBound(double bound) {
        this.bound = bound;
    }
}
