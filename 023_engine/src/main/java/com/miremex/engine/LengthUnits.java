/*
 * Converts lengths between units through metres: each constant holds metres per unit, and modifier
 * divides the source's metres by the target's. Each constant also carries a singular and a plural
 * display name, chosen by formatName.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Units of length. Every constant knows how many metres it holds; conversions go through metres.
 */
public enum LengthUnits implements IUnits<LengthUnits> {
    MILLIMETER(0.001, AnalysisMessages.MILLIMETER_NAME, AnalysisMessages.MILLIMETER_PLURAL_NAME),
    CENTIMETER(0.01, AnalysisMessages.CENTIMETER_NAME, AnalysisMessages.CENTIMETER_PLURAL_NAME),
    /**
     * Whole-number factors widen to double, so METER and KILOMETER divide like the rest.
     */
    METER(1, AnalysisMessages.METER_NAME, AnalysisMessages.METER_PLURAL_NAME),
    KILOMETER(1000, AnalysisMessages.KILOMETER_NAME, AnalysisMessages.KILOMETER_PLURAL_NAME),
    INCH(0.0254, AnalysisMessages.INCH_NAME, AnalysisMessages.INCH_PLURAL_NAME),
    FOOT(0.3048, AnalysisMessages.FOOT_NAME, AnalysisMessages.FOOT_PLURAL_NAME),
    YARD(0.9144, AnalysisMessages.YARD_NAME, AnalysisMessages.YARD_PLURAL_NAME),
    MILE(1609.344, AnalysisMessages.MILE_NAME, AnalysisMessages.MILE_PLURAL_NAME),
    NAUTICAL_MILE(1852, AnalysisMessages.NAUTICAL_MILE_NAME, AnalysisMessages.NAUTICAL_MILE_PLURAL_NAME);

    /**
     * Metres per unit.
     */
    private final double meters;
    private final String name;
    private final String pluralName;

    LengthUnits(double meters, String name, String pluralName) {
        this.meters = meters;
        this.name = name;
        this.pluralName = pluralName;
    }

    /**
     * Returns the name of the units, in the plural form if asked.
     */
    public String formatName(boolean plural) {
        // formatName(true) gives the plural name, while getName() always gives the singular one.
        return plural ? pluralName : name;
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
        // Example: 3 FOOT to INCH is 3 * (0.3048 / 0.0254), about 36; floating-point division may
        // leave a tiny remainder.
        return value * modifier(units);
    }
}
