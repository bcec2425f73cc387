package com.miremex.engine.markup;

/**
 * What the pedestrians do who arrive at a full queue path: they extend the queue into the free
 * space beyond its end, or crowd round its end.
 */
public enum ExceededQueuePolicy {
	EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE,
	EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END
}
