package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the value type setting of model elements.
 */
public enum ValueTypeEnum {
    onOff,
    integer,
    double_;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
