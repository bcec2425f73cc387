package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the pathfinding algorithm setting of model elements.
 */
public enum PathfindingAlgorithmEnum {
    ASTARBI,
    DIJKSTRABI
}
