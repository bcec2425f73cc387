/*
 * Exposes a bus stop as road markup whose length is a double in LengthUnits.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A bus stop.
 */
public interface OMBusStop extends OMAbstractRoadMarkup {

    IUnitValue<Double, LengthUnits> getLength();
}
