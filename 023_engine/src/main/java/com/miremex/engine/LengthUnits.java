package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Units of length. Every constant knows how many metres it holds; conversions go through metres.
 */
public enum LengthUnits implements IUnits<LengthUnits> {
    MILLIMETER(0.001, AnalysisMessages.MILLIMETER_NAME),
    CENTIMETER(0.01, AnalysisMessages.CENTIMETER_NAME),
    METER(1, AnalysisMessages.METER_NAME),
    KILOMETER(1000, AnalysisMessages.KILOMETER_NAME),
    INCH(0.0254, AnalysisMessages.INCH_NAME),
    FOOT(0.3048, AnalysisMessages.FOOT_NAME),
    YARD(0.9144, AnalysisMessages.YARD_NAME),
    MILE(1609.344, AnalysisMessages.MILE_NAME),
    NAUTICAL_MILE(1852, AnalysisMessages.NAUTICAL_MILE_NAME);

    /**
     * Metres per unit.
     */
    private final double meters;
    private final String name;

    LengthUnits(double meters, String name) {
        this.meters = meters;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(LengthUnits units) {
        // Example: KILOMETER.modifier(METER) = 1000 / 1 = 1000.
        return meters / units.meters;
    }

    @Override
    public double convertTo(double value, LengthUnits units) {
        return value * modifier(units);
    }
}
