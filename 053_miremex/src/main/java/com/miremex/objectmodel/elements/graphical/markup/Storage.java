/*
 * Stores a storage's layout: its type, how cells are defined, where the aisle is, its width, depth
 * and rotation, its cell count and cell width, its aisle width and two colour codes. The class
 * computes nothing from these values. numberOfCells and cellWidth are both kept, whatever
 * cellsDefinitionType holds, and nothing here keeps them consistent with each other or with width.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A storage (pallet rack) of cells along its width, with an aisle in front of it or below it.
 */
public class Storage extends AbstractMarkup implements OMStorage {
    /**
     * type and cellsDefinitionType stay null until set. numberOfCells is different: it starts at
     * 1.
     */
    private StorageTypeEnum type;
    private StorageCellsDefinitionTypeEnum cellsDefinitionType;
    private boolean aisleBelow;
    private double width;
    private double depth;
    private double rotation;
    /**
     * Starts at 1, while the setter accepts 0 or a negative count without a check.
     */
    private int numberOfCells = 1;
    private double cellWidth;
    private double aisleWidth;
    /**
     * Both colour codes stay null until they are set.
     */
    @CodeField
    @Property("Line Color Code")
    private String lineColorCode;
    @CodeField
    @Property("Fill Color Code")
    private String fillColorCode;
    @Override public StorageTypeEnum getType() { return type; }
    public void setType(StorageTypeEnum type) { this.type = type; }
    @Override public StorageCellsDefinitionTypeEnum getCellsDefinitionType() { return cellsDefinitionType; }
    public void setCellsDefinitionType(StorageCellsDefinitionTypeEnum cellsDefinitionType) { this.cellsDefinitionType = cellsDefinitionType; }
    @Override public boolean isAisleBelow() { return aisleBelow; }
    public void setAisleBelow(boolean aisleBelow) { this.aisleBelow = aisleBelow; }
    @Override public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    @Override public double getDepth() { return depth; }
    public void setDepth(double depth) { this.depth = depth; }
    @Override public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }
    @Override public int getNumberOfCells() { return numberOfCells; }
    public void setNumberOfCells(int numberOfCells) { this.numberOfCells = numberOfCells; }
    @Override public double getCellWidth() { return cellWidth; }
    public void setCellWidth(double cellWidth) { this.cellWidth = cellWidth; }
    @Override public double getAisleWidth() { return aisleWidth; }
    public void setAisleWidth(double aisleWidth) { this.aisleWidth = aisleWidth; }
    @Override public String getLineColorCode() { return lineColorCode; }
    public void setLineColorCode(String lineColorCode) { this.lineColorCode = lineColorCode; }
    @Override public String getFillColorCode() { return fillColorCode; }
    public void setFillColorCode(String fillColorCode) { this.fillColorCode = fillColorCode; }
}
