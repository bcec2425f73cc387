package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A group of escalators.
 */
public interface OMEscalatorGroup extends OMAbstractMarkup {

    /** @return the escalators' speed */
    com.miremex.objectmodel.elements.ICodeValue getSpeed();

    EscalatorPedestrianBehavior getPedestrianBehaviorUp();

    EscalatorPedestrianBehavior getPedestrianBehaviorDown();

    /** @return the code of the percentage of pedestrians walking up (walking behaviors) */
    String getWalkingPercentageUpCode();

    /** @return the code of the percentage of pedestrians walking down (walking behaviors) */
    String getWalkingPercentageDownCode();
}
