package com.miremex.objectmodel.elements.units;

/**
 * Flow rate units of model values.
 */
public enum FlowRateUnits implements IUnitEnum {
    LITER_PER_SECOND,
    OIL_BARREL_PER_SECOND,
    CUBIC_METER_PER_SECOND,
    KILOGRAM_PER_SECOND,
    TON_PER_SECOND;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.FLOW_RATE;
    }
}
