package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the out of range behaviour setting of model elements.
 */
public enum OutOfRangeBehaviourEnum {
    NEAREST,
    ERROR,
    REPEATING,
    CUSTOM,
    EXTRAPOLATE;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
