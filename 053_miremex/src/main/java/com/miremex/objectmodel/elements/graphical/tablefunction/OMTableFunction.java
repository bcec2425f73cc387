/*
 * Declares a table function's settings: its list of points, how values between them are
 * interpolated, what happens outside their range, and the access and static flags of the function.
 */
package com.miremex.objectmodel.elements.graphical.tablefunction;

import java.util.List;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A table function.
 */
public interface OMTableFunction extends OMAbstractGraphicalElement, IEngineClassPresenter {

    AccessTypeEnum getAccess();

    void setAccess(AccessTypeEnum access);

    boolean isStaticFunction();

    void setStaticFunction(boolean staticFunction);

    /**
     * @return the points, in the order of their arguments
     */
    List<? extends OMTableFunctionValue> getValues();

    /**
     * Takes a list of the base value type while getValues returns a wildcard list, so a list read
     * back through getValues cannot be added to through that declared type.
     */
    void setValues(List<OMTableFunctionValue> values);

    InterpolationMethodEnum getInterpolationMethod();

    void setInterpolationMethod(InterpolationMethodEnum interpolationMethod);

    OutOfRangeBehaviourEnum getOutOfRangeBehaviour();

    void setOutOfRangeBehaviour(OutOfRangeBehaviourEnum outOfRangeBehaviour);
}
