package com.miremex.engine.presentation;

/** What the browser last got of an event or transition: its remaining time and schedule state. */
final class EventState {
	double rest;
	ScheduleState state;
}
