package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * The physical size of an agent: its length, width and height, each a code with its length units.
 */
public interface OMDimensionProperties {

    ICodeUnitValue<?, LengthUnits> getLength();

    void setLength(ICodeUnitValue<?, LengthUnits> length);

    ICodeUnitValue<?, LengthUnits> getWidth();

    void setWidth(ICodeUnitValue<?, LengthUnits> width);

    ICodeUnitValue<?, LengthUnits> getHeight();

    void setHeight(ICodeUnitValue<?, LengthUnits> height);
}
