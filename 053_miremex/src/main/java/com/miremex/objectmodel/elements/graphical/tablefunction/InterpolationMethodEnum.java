package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the interpolation method setting of model elements.
 */
public enum InterpolationMethodEnum {
    LINEAR,
    NONE,
    STEP,
    SPLINE,
    APPROXIMATION;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
