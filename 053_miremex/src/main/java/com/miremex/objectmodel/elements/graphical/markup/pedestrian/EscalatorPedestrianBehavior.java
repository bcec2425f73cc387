package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the escalator pedestrian behavior setting of model elements.
 */
public enum EscalatorPedestrianBehavior {
    ESCALATOR_WALK_ON_LEFT_SIDE,
    ESCALATOR_WALK_ON_RIGHT_SIDE,
    ESCALATOR_STAY_ALL,
    ESCALATOR_WALK_ALL
}
