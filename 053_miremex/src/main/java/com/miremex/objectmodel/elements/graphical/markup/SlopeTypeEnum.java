/*
 * Names the two slope types that OMSlope.getType returns.
 */
package com.miremex.objectmodel.elements.graphical.markup;

public enum SlopeTypeEnum {
    angle, dz;
}
