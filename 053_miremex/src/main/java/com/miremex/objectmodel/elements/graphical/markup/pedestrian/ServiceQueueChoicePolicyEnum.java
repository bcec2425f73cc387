package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Values of the service queue choice policy setting of model elements.
 */
public enum ServiceQueueChoicePolicyEnum {
    MANUAL,
    PRIORITY_QUEUE,
    LONGEST_QUEUE,
    CLOSEST_QUEUE_STRICT,
    CLOSEST_QUEUE_NON_EMPTY,
    NEXT_ROUND_ROBIN_QUEUE
}
