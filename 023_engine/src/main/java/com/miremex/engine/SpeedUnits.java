package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Units of speed: a length unit per a time unit.
 */
public enum SpeedUnits implements IUnits<SpeedUnits> {
    /** metres per second */
    MPS(LengthUnits.METER, TimeUnits.SECOND, AnalysisMessages.MPS_NAME),
    /** kilometres per hour */
    KPH(LengthUnits.KILOMETER, TimeUnits.HOUR, AnalysisMessages.KPH_NAME),
    /** feet per second */
    FPS(LengthUnits.FOOT, TimeUnits.SECOND, AnalysisMessages.FPS_NAME),
    /** feet per minute */
    FPM(LengthUnits.FOOT, TimeUnits.MINUTE, AnalysisMessages.FPM_NAME),
    /** miles per hour */
    MPH(LengthUnits.MILE, TimeUnits.HOUR, AnalysisMessages.MPH_NAME),
    /** knots: nautical miles per hour */
    KN(LengthUnits.NAUTICAL_MILE, TimeUnits.HOUR, AnalysisMessages.KN_NAME);

    private final LengthUnits lengthUnits;
    private final TimeUnits timeUnits;
    private final String name;

    SpeedUnits(LengthUnits lengthUnits, TimeUnits timeUnits, String name) {
        this.lengthUnits = lengthUnits;
        this.timeUnits = timeUnits;
        this.name = name;
    }

    public LengthUnits getLengthUnits() {
        return lengthUnits;
    }

    public TimeUnits getTimeUnits() {
        return timeUnits;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(SpeedUnits units) {
        // The length factor is divided by the time factor: KPH to MPS is 1000 / 3600.
        return lengthUnits.modifier(units.lengthUnits) / timeUnits.modifier(units.timeUnits);
    }

    @Override
    public double convertTo(double value, SpeedUnits units) {
        return value * modifier(units);
    }
}
