package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ConditionBase;

/**
 * A constraint on the parameters an optimization experiment varies: expression, comparison and
 * bound, e.g. "x + y <= 10".
 */
public class Constraint extends ConditionBase implements OMConstraint {

    private ConstraintTypeEnum type;
    private double bound;

    public Constraint(boolean enabled, String expression, ConstraintTypeEnum type, double bound) {
        super(enabled, expression);
        this.type = type;
        this.bound = bound;
    }

    @Override
    public ConstraintTypeEnum getType() {
        return type;
    }

    public void setType(ConstraintTypeEnum type) {
        this.type = type;
    }

    @Override
    public double getBound() {
        return bound;
    }

    public void setBound(double bound) {
        this.bound = bound;
    }

    /**
     * @return the constraint as the optimizer reads it: expression, comparison and bound
     */
    public String format() {
        String comparison = type == ConstraintTypeEnum.LESS_OR_EQUAL ? "<=" : type == ConstraintTypeEnum.MORE_OR_EQUAL ? ">=" : "=";
        return getExpression() + " " + comparison + " " + bound;
    }
}
