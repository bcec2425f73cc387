package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * The scale of the space of an agent type.
 */
public interface OMScale extends OMAbstractGraphicalElement {

    LengthUnits getLengthUnits();
    ScaleDefinitionTypeEnum getScaleType();
    double getScale();
    double getLength();
    double getModelLength();
}
