package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A pedestrian service unit.
 */
public interface OMAbstractServiceUnit extends OMAbstractMarkup {

    boolean isOverrideQueueChoicePolicy();
    ServiceQueueChoicePolicyEnum getQueueChoicePolicy();

    /** @return the code choosing the queue (manual queue choice policy) */
    String getManualQueueChoice();

    /** @return the code giving a queue's priority (priority queue choice policy) */
    String getQueuePriorityChoice();
}
