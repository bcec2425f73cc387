package com.miremex.engine.markup;

/**
 * How a service with several queues picks the queue an arriving pedestrian joins.
 */
public enum ServiceQueueChoicePolicy {
	SERVICE_QUEUE_CLOSEST_STRICT,
	SERVICE_QUEUE_CLOSEST_NON_EMPTY,
	SERVICE_QUEUE_LONGEST,
	SERVICE_QUEUE_NEXT_ROUND_ROBIN,
	SERVICE_QUEUE_PRIORITY,
	SERVICE_QUEUE_CUSTOM
}
