package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.EngineConstantEnums;

/**
 * Values of the replication confidence level setting of model elements.
 */
public enum ReplicationConfidenceLevelEnum {
    LEVEL_80,
    LEVEL_90,
    LEVEL_95,
    LEVEL_98,
    LEVEL_99,
    LEVEL_99_9;

    /**
     * @return the engine's constant for the level, as generated code names it
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
