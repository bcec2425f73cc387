package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

/**
 * Units of acceleration: a length unit per second squared.
 */
public enum AccelerationUnits implements IUnits<AccelerationUnits> {
    /** metres per second squared */
    MPS_SQ(LengthUnits.METER, AnalysisMessages.MPS_SQ_NAME),
    /** feet per second squared */
    FPS_SQ(LengthUnits.FOOT, AnalysisMessages.FPS_SQ_NAME);

    private final LengthUnits lengthUnits;
    private final String name;

    AccelerationUnits(LengthUnits lengthUnits, String name) {
        this.lengthUnits = lengthUnits;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(AccelerationUnits units) {
        // Both are per second squared, so only the length factor differs.
        return lengthUnits.modifier(units.lengthUnits);
    }

    @Override
    public double convertTo(double value, AccelerationUnits units) {
        return value * modifier(units);
    }
}
