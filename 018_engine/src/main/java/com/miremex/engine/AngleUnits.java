package com.miremex.engine;

import com.miremex.engine.internal.x.Messages;

/**
 * Represents supported units of planar angle.
 */
public enum AngleUnits implements IUnits<AngleUnits> {
    /** The turn, a full circle. */
    TURN(Math.TAU, Messages.TURN_NAME, Messages.TURN_NAME),
    /** The radian is an SI derived unit of measure. */
    RADIAN(1.0, Messages.RADIAN_NAME, Messages.RADIAN_SHORT_NAME),
    /** The degree is a non-SI unit of measure. */
    DEGREE(0.017453292519943295, Messages.DEGREE_NAME, Messages.DEGREE_SHORT_NAME);

    /**
     * Radians per unit: TURN is 2π and DEGREE is π/180.
     */
    private final double factor;
    private final String longName;
    private final String shortName;

    AngleUnits(double factor, String longName, String shortName) {
        this.factor = factor;
        this.longName = longName;
        this.shortName = shortName;
    }

    /**
     * Returns the name of the unit in long or short format.
     */
    public String formatName(boolean longFormat) {
        return longFormat ? longName : shortName;
    }

    @Override
    public String getName() {
        return longName;
    }

    @Override
    public double modifier(AngleUnits units) {
        // Example: DEGREE to RADIAN gives 0.01745..., so 180 degrees convert to π. TURN to DEGREE
        // gives 360.
        return factor / units.factor;
    }

    @Override
    public double convertTo(double value, AngleUnits units) {
        return value * this.modifier(units);
    }

}
