package com.miremex.engine.markup;

/**
 * Whether all groups are served the same way or as each incoming group says.
 */
public enum ServiceGroupBehaviorMode {
	SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS,
	SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP,
}
