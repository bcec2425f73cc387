package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the escalator movement direction setting of model elements.
 */
public enum EscalatorMovementDirection {
    UP,
    DOWN
}
