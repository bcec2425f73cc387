package com.miremex.engine.markup;

/**
 * Whether a service treats every pedestrian group the same way or as each incoming group asks.
 */
public enum ServiceGroupBehaviorMode {
	SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS,
	SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP
}
