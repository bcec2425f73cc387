package com.miremex.objectmodel.elements.units;

import com.miremex.codegen.EngineConstantEnums;

/**
 * The kind of quantity a value measures, which chooses its unit enum.
 */
public enum UnitType {
    NONE,
    TIME,
    RATE,
    LENGTH,
    VELOCITY,
    ACCELERATION,
    AREA,
    AMOUNT,
    FLOW_RATE,
    ANGLE,
    ROTATION_SPEED;

    /**
     * @return the kind's name for users, e.g. "flow rate" for FLOW_RATE
     */
    public String getText() {
        return name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
    }

    /**
     * @return the engine constant generated code uses for this value, as source text
     */
    public String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant(this);
    }
}
