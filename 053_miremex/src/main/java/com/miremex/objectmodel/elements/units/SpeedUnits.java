package com.miremex.objectmodel.elements.units;

/**
 * Speed units of model values.
 */
public enum SpeedUnits implements IUnitEnum {
    MPS,
    KPH,
    FPS,
    FPM,
    MPH,
    KN;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.VELOCITY;
    }
}
