/*
 * Exposes a parking lot as road markup whose parking space length is a double in LengthUnits.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A parking lot.
 */
public interface OMParkingLot extends OMAbstractRoadMarkup {

    IUnitValue<Double, LengthUnits> getParkingSpaceLength();
}
