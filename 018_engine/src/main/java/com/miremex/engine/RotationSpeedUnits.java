/*
 * Units of rotation speed, each built from an angle unit, a time unit and a display name.
 * Conversion between two of these units is derived only from their angle and time components.
 * modifier gives the factor, and convertTo applies it.
 */
package com.miremex.engine;

import com.miremex.engine.internal.support.MessageTemplates;

/**
 * RotationSpeedUnits
 */
public enum RotationSpeedUnits implements IUnits<RotationSpeedUnits> {
    /**
     * revolutions per minute
     */
    RPM(AngleUnits.TURN, TimeUnits.MINUTE, MessageTemplates.rotationUnitRpm),
    /**
     * radians per second
     */
    RAD_PER_SECOND(AngleUnits.RADIAN, TimeUnits.SECOND, MessageTemplates.rotationUnitRadPerSecond),
    /**
     * degrees per second
     */
    DEG_PER_SECOND(AngleUnits.DEGREE, TimeUnits.SECOND, MessageTemplates.rotationUnitDegPerSecond);

    private final AngleUnits angleUnits;
    private final TimeUnits timeUnits;
    private final String unitName;

    RotationSpeedUnits(AngleUnits angleUnits, TimeUnits timeUnits, String name) {
        this.angleUnits = angleUnits;
        this.timeUnits = timeUnits;
        this.unitName = name;
    }

    public AngleUnits getLengthUnits() {
        return angleUnits;
    }

    public TimeUnits getTimeUnits() {
        return timeUnits;
    }

    @Override
    public String getName() {
        return unitName;
    }

    @Override
    public double modifier(RotationSpeedUnits dest_units) {
        // Time sits in the denominator of the unit, so the angle factor is divided by the time
        // factor rather than multiplied by it.
        return angleUnits.modifier(dest_units.angleUnits) / timeUnits.modifier(dest_units.timeUnits);
    }

    @Override
    public double convertTo(double value, RotationSpeedUnits dest_units) {
        // Converts by multiplying the value by the factor from modifier.
        return value * modifier(dest_units);
    }
}
