/*
 * Plain enum with two constants, WIELDING_GUN and DISPENSER, and no fields.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public enum RobotProcessingTool
{
    WIELDING_GUN,
    DISPENSER
}
