/*
 * Declares a slope's type together with its angle and offset values.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A slope.
 */
public interface OMSlope extends OMAbstractMarkup {

    SlopeTypeEnum getType();
    double getAngleZ();
    double getAngleX();
    double getDX();
    double getDY();
    double getDZ();
}
