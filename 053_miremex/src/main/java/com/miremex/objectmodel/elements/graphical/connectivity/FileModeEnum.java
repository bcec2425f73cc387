package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the file mode setting of model elements.
 */
public enum FileModeEnum {
    READ,
    WRITE,
    WRITE_APPEND;

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
