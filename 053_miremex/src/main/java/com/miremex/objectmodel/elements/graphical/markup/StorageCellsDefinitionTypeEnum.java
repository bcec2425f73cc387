/*
 * Names the two ways a storage's cells can be defined.
 */
package com.miremex.objectmodel.elements.graphical.markup;

public enum StorageCellsDefinitionTypeEnum {
    NUMBER_OF_CELLS, CELL_WIDTH;
}
