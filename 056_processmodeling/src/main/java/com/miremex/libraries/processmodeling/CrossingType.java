package com.miremex.libraries.processmodeling;

/**
 * The crossings of a piece on a conveyor that are scheduled as events: its tail passes the entry,
 * it closes up on the piece ahead, its front reaches the end, its tail leaves the end.
 */
enum CrossingType {
	FULL_ENTER,
	HIT,
	EXIT,
	FULL_EXIT,
}
