/*
 * Values of the units definition type that a rack storage reports.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public enum RackUnitsDefinitionTypeEnum {
    NUMBER_OF_UNITS, RACK_DEPTH;
}
