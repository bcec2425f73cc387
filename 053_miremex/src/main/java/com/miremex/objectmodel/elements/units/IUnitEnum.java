package com.miremex.objectmodel.elements.units;

import com.miremex.codegen.EngineConstantEnums;

/**
 * A unit of measure of model values; implemented by the unit enums of each kind.
 */
public interface IUnitEnum {

    String name();

    /**
     * @return the kind of quantity the unit measures
     */
    UnitType getType();

    /**
     * @return the unit's name for users, e.g. "meter per second" for METER_PER_SECOND
     */
    default String getText() {
        return name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
    }

    /**
     * @return the engine constant generated code uses for the unit, as source text
     */
    default String getEngineConstant() {
        return EngineConstantEnums.getEngineConstant((Enum<?>) this);
    }
}
