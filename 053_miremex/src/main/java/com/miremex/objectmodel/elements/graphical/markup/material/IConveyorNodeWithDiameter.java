package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A conveyor node with a diameter.
 */
public interface IConveyorNodeWithDiameter {
    IUnitValue<Double, LengthUnits> getDiameter();
}
