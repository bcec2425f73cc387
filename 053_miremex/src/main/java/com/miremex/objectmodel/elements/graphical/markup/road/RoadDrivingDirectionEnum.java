package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the road driving direction setting of model elements.
 */
public enum RoadDrivingDirectionEnum {
    RIGHT_HAND,
    LEFT_HAND;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
