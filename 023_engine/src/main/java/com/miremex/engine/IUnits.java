package com.miremex.engine;

/**
 * Common interface of the units enums (time, rate, length, area, speed, ...): each constant knows
 * its display name and converts values to another constant of the same enum.
 *
 * @param <T> the units enum itself
 */
public interface IUnits<T extends IUnits<T>> {

    /**
     * Returns the name of the constant (the units are enums).
     */
    String name();

    /**
     * Returns the display name of these units.
     */
    String getName();

    /**
     * Returns the multiplier that converts a value in these units into the given units.
     */
    double modifier(T units);

    /**
     * Converts the value given in these units into the given units.
     */
    double convertTo(double value, T units);
}
