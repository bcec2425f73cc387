package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;

/**
 * Each constant squares its LengthUnits counterpart. All conversions go through a common factor to
 * square metres.
 */
public enum AreaUnits implements IUnits<AreaUnits> {
    SQ_MILLIMETER(LengthUnits.MILLIMETER, UiMessages.AREA_SQ_MILLIMETER),
    SQ_CENTIMETER(LengthUnits.CENTIMETER, UiMessages.AREA_SQ_CENTIMETER),
    SQ_METER(LengthUnits.METER, UiMessages.AREA_SQ_METER),
    SQ_KILOMETER(LengthUnits.KILOMETER, UiMessages.AREA_SQ_KILOMETER),
    SQ_INCH(LengthUnits.INCH, UiMessages.AREA_SQ_INCH),
    SQ_FOOT(LengthUnits.FOOT, UiMessages.AREA_SQ_FOOT),
    SQ_YARD(LengthUnits.YARD, UiMessages.AREA_SQ_YARD),
    SQ_MILE(LengthUnits.MILE, UiMessages.AREA_SQ_MILE),
    SQ_NAUTICAL_MILE(LengthUnits.NAUTICAL_MILE, UiMessages.AREA_SQ_NAUTICAL_MILE),
    ;

    private final LengthUnits lengthUnits;
    private double squareMeterFactor;
    private final String name;

    AreaUnits(LengthUnits units, String name) {
        // The length factor to metres is squared, because area scales with the square of length.
        // For example, a length factor of 1000 gives an area factor of 1,000,000.
        this.squareMeterFactor = units.modifier(LengthUnits.METER);
        this.squareMeterFactor *= squareMeterFactor;
        lengthUnits = units;
        this.name = name;
    }

    public LengthUnits getLengthUnits() {
        return lengthUnits;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Get modifier (multiplier) for converting current units to destination units.
     * <p> Multiply by this modifier value to convert values from the current units to destination ones or divide by this ones to get value from destinations in current units.
     *
     * @param units destination units
     * @return modifier value
     */
    @Override
    public double modifier(AreaUnits units) {
        // This is the ratio of the two square-metre factors. For example,
        // SQ_KILOMETER.modifier(SQ_METER) is 1e6 / 1 = 1e6, and the reverse is 1e-6.
        return squareMeterFactor / units.squareMeterFactor;
    }


    /**
     * Convert value from current units to destination units.
     * <p>Optimized converter. Uses modifier to convert value. Does not check type of value or type of units so be careful with it.
     *
     * @param value value in current units
     * @param units destination units
     * @return value in destination units
     */
    @Override
    public double convertTo(double value, AreaUnits units) {
        return value * modifier(units);
    }
}
