/*
 * Exposes read access to an elevator's markup settings: line colour and static fill from the
 * mixed-in interfaces, plus the colour and material of its walls and of its platform.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.IFillableStatic;

import com.miremex.objectmodel.elements.graphical.ILineColorable;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * An elevator.
 */
public interface OMElevator extends OMAbstractMarkup, ILineColorable, IFillableStatic {

    Integer getWallColor();
    MaterialEnum getWallMaterial();
    Integer getPlatformColor();
    MaterialEnum getPlatformMaterial();

    /**
     * String counterparts of the wall and platform colours above.
     */
    String getWallColorCode();
    String getPlatformColorCode();
}
