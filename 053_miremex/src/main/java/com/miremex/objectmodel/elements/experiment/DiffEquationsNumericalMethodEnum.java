package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Numerical method for differential equations.
 */
public enum DiffEquationsNumericalMethodEnum {
    EULER,
    RK4;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
