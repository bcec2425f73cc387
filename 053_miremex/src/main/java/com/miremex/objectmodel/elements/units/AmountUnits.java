package com.miremex.objectmodel.elements.units;

/**
 * Amount units of model values.
 */
public enum AmountUnits implements IUnitEnum {
    LITER,
    OIL_BARREL,
    CUBIC_METER,
    KILOGRAM,
    TON;

    /**
     * @return the kind of quantity the unit measures
     */
    @Override
    public UnitType getType() {
        return UnitType.AMOUNT;
    }
}
