/*
 * Derives each area unit from a LengthUnits constant by squaring that unit's conversion factor to
 * METER. Area conversions then divide one squared factor by another, the same way the length units
 * convert.
 */
package com.miremex.engine;

import com.miremex.engine.internal.x.Messages;

/**
 * Represents supported units of area.
 */
public enum AreaUnits implements IUnits<AreaUnits> {
    SQ_MILLIMETER(LengthUnits.MILLIMETER, Messages.SQ_MILLIMETER_NAME), // Millimeter,
    SQ_CENTIMETER(LengthUnits.CENTIMETER, Messages.SQ_CENTIMETER_NAME), // Centimeter,
    SQ_METER(LengthUnits.METER, Messages.SQ_METER_NAME), // Meter,
    SQ_KILOMETER(LengthUnits.KILOMETER, Messages.SQ_KILOMETER_NAME), // Kilometer,
    SQ_INCH(LengthUnits.INCH, Messages.SQ_INCH_NAME), // International inch,
    SQ_FOOT(LengthUnits.FOOT, Messages.SQ_FOOT_NAME), // International foot,
    SQ_YARD(LengthUnits.YARD, Messages.SQ_YARD_NAME), // International yard,
    SQ_MILE(LengthUnits.MILE, Messages.SQ_MILE_NAME), // International mile,
    SQ_NAUTICAL_MILE(LengthUnits.NAUTICAL_MILE, Messages.SQ_NAUTICAL_MILE_NAME); // International nautical mile

    /**
     * Square meters per one unit of this area. Set only in the constructor, so it is fixed once
     * the enum is initialised.
     */
    private double areaFactor;
    private final LengthUnits lengthUnits;
    private final String unitName;
    AreaUnits(LengthUnits units, String unitName) {
        // Takes the length unit's multiplier to METER. For example, a length unit with a modifier
        // of 1000 becomes 1000 * 1000 = 1,000,000 on the next line.
        areaFactor = units.modifier(LengthUnits.METER);
        areaFactor *= areaFactor;
        lengthUnits = units;
        this.unitName = unitName;
    }

    public LengthUnits getLengthUnits() {
        return this.lengthUnits;
    }

    @Override
    public String getName() {
        return unitName;
    }

    /**
     * Ratio of squared factors. A length ratio of 1000 between two units becomes an area ratio of
     * 1,000,000.
     */
    @Override
    public double modifier(AreaUnits units) {
        return this.areaFactor / units.areaFactor;
    }

    @Override
    public double convertTo(double value, AreaUnits units) {
        return value * modifier(units);
    }
}
