package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * The physical size of an agent type or of the agents of an embedded object (a size not given is
 * null).
 */
public class DimensionProperties implements OMDimensionProperties {

    private ICodeUnitValue<?, LengthUnits> length;
    private ICodeUnitValue<?, LengthUnits> width;
    private ICodeUnitValue<?, LengthUnits> height;

    @Override public ICodeUnitValue<?, LengthUnits> getLength() { return length; }
    @Override public void setLength(ICodeUnitValue<?, LengthUnits> length) { this.length = length; }
    @Override public ICodeUnitValue<?, LengthUnits> getWidth() { return width; }
    @Override public void setWidth(ICodeUnitValue<?, LengthUnits> width) { this.width = width; }
    @Override public ICodeUnitValue<?, LengthUnits> getHeight() { return height; }
    @Override public void setHeight(ICodeUnitValue<?, LengthUnits> height) { this.height = height; }
}
