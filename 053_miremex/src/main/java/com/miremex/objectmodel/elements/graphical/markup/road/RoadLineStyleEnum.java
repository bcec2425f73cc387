package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the road line style setting of model elements.
 */
public enum RoadLineStyleEnum {
    SINGLE,
    SINGLE_DASHED,
    DOUBLE,
    DOUBLE_DASHED;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
