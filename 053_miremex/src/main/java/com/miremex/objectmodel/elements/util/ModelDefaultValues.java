package com.miremex.objectmodel.elements.util;

/**
 * Default values of element settings the user left unset.
 */
public final class ModelDefaultValues {

    /** The color of an elevator's walls (silver). */
    public static final Integer DEFAULT_ELEVATOR_WALL_COLOR = 0xFFC0C0C0;

    /** The color of an elevator's platform (dark gray). */
    public static final Integer DEFAULT_ELEVATOR_PLATFORM_COLOR = 0xFF404040;

    private ModelDefaultValues() {
    }

    /** The width of a crane's cabin, in meters. */
    public static final double DEFAULT_CRANE_CABIN_WIDTH = 2.0;
}
