package com.miremex.objectmodel.elements.units;

/**
 * Rotation speed units of model values.
 */
public enum RotationSpeedUnits implements IUnitEnum {
    RPM,
    RAD_PER_SECOND,
    DEG_PER_SECOND;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.ROTATION_SPEED;
    }
}
