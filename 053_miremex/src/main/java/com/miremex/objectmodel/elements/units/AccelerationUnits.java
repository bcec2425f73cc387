package com.miremex.objectmodel.elements.units;

/**
 * Acceleration units of model values.
 */
public enum AccelerationUnits implements IUnitEnum {
    MPS_SQ,
    FPS_SQ;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.ACCELERATION;
    }
}
