package com.miremex.engine.markup;

/**
 * What pedestrians do when a service queue is full.
 */
public enum ExceededQueuePolicy {
	EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE,
	EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END,
}
