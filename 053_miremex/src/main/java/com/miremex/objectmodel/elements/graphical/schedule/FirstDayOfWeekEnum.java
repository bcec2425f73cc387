package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the first day of week setting of model elements.
 */
public enum FirstDayOfWeekEnum {
    sunday,
    monday;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
