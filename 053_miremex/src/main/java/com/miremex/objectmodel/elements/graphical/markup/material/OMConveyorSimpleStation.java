package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A station on a conveyor; its offset marks its far end.
 */
public interface OMConveyorSimpleStation extends OMAbstractMaterialMarkup, IOffset {
    IUnitValue<Double, LengthUnits> getLength();
}
