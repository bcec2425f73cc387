package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Numerical method for mixed equations.
 */
public enum MixedEquationsNumericalMethodEnum {
    EULER_NEWTON,
    RK45_NEWTON;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
