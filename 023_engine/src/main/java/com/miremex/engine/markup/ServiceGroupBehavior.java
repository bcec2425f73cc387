package com.miremex.engine.markup;

/**
 * How a group of pedestrians is served.
 */
public enum ServiceGroupBehavior {
	SERVICE_GROUP_INDIVIDUAL_SERVING,
	SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE,
	SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA,
}
