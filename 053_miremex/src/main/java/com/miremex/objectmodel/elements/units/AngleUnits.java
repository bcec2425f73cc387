package com.miremex.objectmodel.elements.units;

/**
 * Angle units of model values.
 */
public enum AngleUnits implements IUnitEnum {
    TURN,
    RADIAN,
    DEGREE;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.ANGLE;
    }
}
