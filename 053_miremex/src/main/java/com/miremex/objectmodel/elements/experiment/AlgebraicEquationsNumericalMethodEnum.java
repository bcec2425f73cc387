package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Numerical method for algebraic equations.
 */
public enum AlgebraicEquationsNumericalMethodEnum {
    MODIFIED_NEWTON,
    FAST_NEWTON,
    CLASSICAL_NEWTON;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
