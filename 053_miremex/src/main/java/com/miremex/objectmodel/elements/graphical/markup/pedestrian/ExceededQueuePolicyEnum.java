package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the exceeded queue policy setting of model elements.
 */
public enum ExceededQueuePolicyEnum {
    EXTEND_QUEUE_TO_THE_FREE_SPACE,
    CROWD_ROUND_AT_THE_QUEUE_END
}
