package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Units of flow rate: an amount (volume or mass) per second. Volume and mass flow share this type
 * (see AgentConstants), so the factors are in cubic metres per second for volume and kilograms per
 * second for mass.
 */
public enum FlowRateUnits implements IUnits<FlowRateUnits> {
    LITER_PER_SECOND(0.001, AnalysisMessages.LITER_PER_SECOND_NAME),
    OIL_BARREL_PER_SECOND(0.158987295, AnalysisMessages.OIL_BARREL_PER_SECOND_NAME),
    CUBIC_METER_PER_SECOND(1.0, AnalysisMessages.CUBIC_METER_PER_SECOND_NAME),
    KILOGRAM_PER_SECOND(1.0, AnalysisMessages.KILOGRAM_PER_SECOND_NAME),
    TON_PER_SECOND(1000.0, AnalysisMessages.TON_PER_SECOND_NAME);

    /**
     * Base units (cubic metres or kilograms) per second in one unit.
     */
    private final double factor;
    private final String name;

    FlowRateUnits(double factor, String name) {
        this.factor = factor;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(FlowRateUnits units) {
        return factor / units.factor;
    }

    @Override
    public double convertTo(double value, FlowRateUnits units) {
        return value * modifier(units);
    }
}
