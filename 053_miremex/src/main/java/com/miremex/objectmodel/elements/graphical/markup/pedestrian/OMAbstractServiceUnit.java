package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A pedestrian service unit.
 */
public interface OMAbstractServiceUnit extends OMAbstractMarkup {

    boolean isOverrideQueueChoicePolicy();
    ServiceQueueChoicePolicyEnum getQueueChoicePolicy();
}
