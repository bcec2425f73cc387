/*
 * Holds a space's scale settings with defaults: metres, explicitly defined, a scale of 10, a
 * length of 100 and a model length of 10. Each setter stores its value as given. Nothing here
 * derives one value from another or checks which values match scaleType.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The scale of the space of an agent type.
 */
public class Scale extends AbstractGraphicalElement implements OMScale {

    private LengthUnits lengthUnits = LengthUnits.METER;
    @Override public LengthUnits getLengthUnits() { return lengthUnits; }
    public void setLengthUnits(LengthUnits lengthUnits) { this.lengthUnits = lengthUnits; }
    /**
     * Only the choice is stored here. The scale, length and model length are all kept, whichever
     * type is chosen.
     */
    private ScaleDefinitionTypeEnum scaleType = ScaleDefinitionTypeEnum.EXPLICITLY_DEFINED;
    @Override public ScaleDefinitionTypeEnum getScaleType() { return scaleType; }
    public void setScaleType(ScaleDefinitionTypeEnum scaleType) { this.scaleType = scaleType; }
    private double scale = 10;
    @Override public double getScale() { return scale; }
    public void setScale(double scale) { this.scale = scale; }
    private double length = 100;
    @Override public double getLength() { return length; }
    public void setLength(double length) { this.length = length; }
    private double modelLength = 10;
    @Override public double getModelLength() { return modelLength; }
    public void setModelLength(double modelLength) { this.modelLength = modelLength; }
}
