package com.miremex.engine.markup;

/**
 * What restricts the access to an area: nothing but manual closing, its capacity, its throughput, a schedule or a condition.
 */
public enum AreaAccessRestrictionType {
	AREA_ACCESS_RESTRICTION_MANUAL,
	AREA_ACCESS_RESTRICTION_BY_CAPACITY,
	AREA_ACCESS_RESTRICTION_BY_THROUGHPUT,
	AREA_ACCESS_RESTRICTION_BY_SCHEDULE,
	AREA_ACCESS_RESTRICTION_BY_CONDITION
}
