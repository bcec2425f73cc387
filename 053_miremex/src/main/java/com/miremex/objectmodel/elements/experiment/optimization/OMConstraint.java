/*
 * Read view of an optimization constraint: expression, comparison type and bound; the setters live
 * in Constraint.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A constraint of an optimization experiment.
 */
public interface OMConstraint extends OMAbstractModelElement {

    String getExpression();
    ConstraintTypeEnum getType();
    double getBound();
}
