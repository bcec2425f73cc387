package com.miremex.engine.markup;

/**
 * Defines how density map colors are distributed.
 */
public enum DensityMapColorScheme {
    /** Colors are given by the density map's customColor() function, which should be overridden. */
    CUSTOM,
    /** Colors are distributed linearly. */
    LINEAR,
    /** Colors are distributed logarithmically. */
    LOGARITHMIC,
}
