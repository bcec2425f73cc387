/*
 * Defines volume and mass units, each with a factor relative to the unit whose factor is 1.0
 * (CUBIC_METER for volume, KILOGRAM for mass). Conversion divides one factor by the other.
 */
package com.miremex.engine;

import com.miremex.engine.internal.x.Messages;

public enum AmountUnits implements IUnits<AmountUnits> {
    LITER(0.001, Messages.LITER_NAME, AmountType.VOLUME),
    OIL_BARREL(0.158987295, Messages.OIL_BARREL_NAME, AmountType.VOLUME),
    CUBIC_METER(1.0, Messages.CUBIC_METER_NAME, AmountType.VOLUME),
    KILOGRAM(1.0, Messages.KILOGRAM_NAME, AmountType.MASS),
    TON(1000.0, Messages.TON_NAME, AmountType.MASS);

    private final double factor;
    private final String unitName;
    private final AmountType amountType;
    AmountUnits(double factor, String unitName, AmountType amountType) {
        this.factor = factor;
        this.unitName = unitName;
        this.amountType = amountType;
    }

    @Override
    public String getName() {
        return this.unitName;
    }

    @Override
    public double modifier(AmountUnits units) {
        // Multiplier from this unit to the target: TON to KILOGRAM is 1000/1 = 1000, and LITER to
        // CUBIC_METER is 0.001/1 = 0.001. Only the factors are used here.
        return this.factor/units.factor;
    }

    @Override
    public double convertTo(double value, AmountUnits units) {
        // For example, 2.5 TON converted to KILOGRAM gives 2.5 * 1000 = 2500.
        return value*(this.modifier(units));
    }

    @MireMexInternalAPI
    public AmountType getAmountType() {
        return amountType;
    }
}
