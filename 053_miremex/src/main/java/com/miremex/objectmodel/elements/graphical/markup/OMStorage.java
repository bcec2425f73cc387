/*
 * Declares a storage's layout: its type, whether the aisle is below, how cells are defined, its
 * sizes, cell count and cell width, its rotation, and its line and fill colour codes.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A storage (pallet rack) element.
 */
public interface OMStorage extends OMAbstractMarkup {

    boolean isAisleBelow();
    StorageCellsDefinitionTypeEnum getCellsDefinitionType();
    double getWidth();
    int getNumberOfCells();
    double getCellWidth();

    StorageTypeEnum getType();
    double getDepth();
    double getAisleWidth();
    double getRotation();

    String getLineColorCode();
    String getFillColorCode();
}
