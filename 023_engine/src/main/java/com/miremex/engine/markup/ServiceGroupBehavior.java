package com.miremex.engine.markup;

/**
 * How a service serves a pedestrian group: each member, or one member while the others wait in the queue or in the area.
 */
public enum ServiceGroupBehavior {
	SERVICE_GROUP_INDIVIDUAL_SERVING,
	SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE,
	SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA
}
