package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the selection mode for simultaneous events setting of model elements.
 */
public enum SelectionModeForSimultaneousEventsEnum {
    LIFO,
    FIFO,
    random;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
