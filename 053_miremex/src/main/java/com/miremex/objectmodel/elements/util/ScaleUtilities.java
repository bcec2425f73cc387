package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.UnitValue;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * The scale of the space elements are drawn in: pixels per meter.
 */
public final class ScaleUtilities {

    /** Pixels per meter of a space without a scale. */
    public static final double DEFAULT_PIXELS_PER_METER = 10.0;

    private ScaleUtilities() {
    }

    /**
     * @return the scale the given scale follows (a scale placed inside another scale's element), or null
     */
    public static OMScale getParentRuler(OMScale scale) {
        for (OMAbstractModelElement e = scale.getParent(); e != null; e = e.getParent()) {
            if (e instanceof OMScale) {
                return (OMScale) e;
            }
        }
        return null;
    }

    /**
     * @return pixels per meter of the scale
     */
    public static double getPixelsPerMeter(OMScale scale) {
        OMScale ruler = getParentRuler(scale);
        if (ruler != null) {
            return getPixelsPerMeter(ruler);
        }
        double meters = UnitUtilities.getLengthInMeters(scale.getLengthUnits());
        switch (scale.getScaleType()) {
            case BASED_ON_LENGTH:
                return scale.getLength() / scale.getModelLength() / meters;
            case EXPLICITLY_DEFINED:
            default:
                return scale.getScale() / meters;
        }
    }

    /**
     * @return pixels per meter of the space of the agent type the element is in
     */
    public static double getPixelsPerMeter(OMAbstractModelElement element) {
        for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
            if (e instanceof OMActiveObjectClass) {
                OMScale scale = ((OMActiveObjectClass) e).getScale();
                return scale != null ? getPixelsPerMeter(scale) : DEFAULT_PIXELS_PER_METER;
            }
        }
        return DEFAULT_PIXELS_PER_METER;
    }

    /**
     * @return the length in meters as pixels of the element's space
     */
    public static double toPixels(OMAbstractModelElement element, double meters) {
        return meters * getPixelsPerMeter(element);
    }

    /**
     * @return the length as pixels of the element's space
     */
    public static double toPixels(OMAbstractModelElement element, IUnitValue<Double, LengthUnits> length) {
        return toPixels(element, UnitUtilities.convertTo(length.getUnit(), length.getValue(), LengthUnits.METER));
    }

    /**
     * @return how much a 3D object is enlarged: pixels per meter of its space over the default
     */
    public static double getObject3DScale(OMObject3D object) {
        return getPixelsPerMeter(object) / DEFAULT_PIXELS_PER_METER;
    }

    /**
     * @return the length given in pixels of the element's space, in the given units
     */
    public static IUnitValue<Double, LengthUnits> toUnits(double pixels, OMAbstractModelElement element, LengthUnits units) {
        return new UnitValue<>(UnitUtilities.convertTo(LengthUnits.METER, pixels / getPixelsPerMeter(element), units), units);
    }

    /**
     * @return the length given in pixels of the element's space, in the units of the given length
     */
    public static IUnitValue<Double, LengthUnits> toUnits(double pixels, OMAbstractModelElement element, IUnitValue<Double, LengthUnits> like) {
        return toUnits(pixels, element, like.getUnit());
    }
}
