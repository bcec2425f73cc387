package com.miremex.engine.presentation;

/** How an event or transition stands in the animation: not scheduled, scheduled, or executing now. */
enum ScheduleState {
	INACTIVE, SCHEDULED, CURRENT
}
