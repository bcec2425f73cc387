package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.EnumMap;
import java.util.Map;

/**
 * Conversions of lengths given with units, and lengths of elements in the pixels of their agent
 * type's space.
 */
public final class UnitUtilities {

    private static final Map<LengthUnits, Double> METERS = new EnumMap<>(LengthUnits.class);

    static {
        METERS.put(LengthUnits.MILLIMETER, 0.001);
        METERS.put(LengthUnits.CENTIMETER, 0.01);
        METERS.put(LengthUnits.METER, 1.0);
        METERS.put(LengthUnits.KILOMETER, 1000.0);
        METERS.put(LengthUnits.INCH, 0.0254);
        METERS.put(LengthUnits.FOOT, 0.3048);
        METERS.put(LengthUnits.YARD, 0.9144);
        METERS.put(LengthUnits.MILE, 1609.344);
        METERS.put(LengthUnits.NAUTICAL_MILE, 1852.0);
    }

    private UnitUtilities() {
    }

    /**
     * @return the length of one unit in meters
     */
    public static double getLengthInMeters(LengthUnits units) {
        return METERS.get(units);
    }

    /**
     * @return the length given in one unit, in another
     */
    public static double convertTo(LengthUnits from, double value, LengthUnits to) {
        return value * getLengthInMeters(from) / getLengthInMeters(to);
    }

    /**
     * @return the length in the pixels of the space the element is in, or the default when no
     *         length is given
     */
    public static double getDoubleValue(OMAbstractModelElement context, IUnitValue<Double, LengthUnits> value, double defaultValue) {
        if (value == null || value.getValue() == null || value.getUnit() == null) {
            return defaultValue;
        }
        return getDoubleValue(context, value.getValue(), value.getUnit(), defaultValue);
    }

    /**
     * @return the length in the pixels of the space the element is in
     */
    public static double getDoubleValue(OMAbstractModelElement context, double value, LengthUnits units, double defaultValue) {
        return ScaleUtilities.toPixels(context, convertTo(units, value, LengthUnits.METER));
    }
}
