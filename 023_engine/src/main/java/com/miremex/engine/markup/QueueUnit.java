package com.miremex.engine.markup;

import java.util.List;

import com.miremex.engine.Agent;

/**
 * A queue of a service markup (a queue area or a queue path): the pedestrians in it and its
 * capacity.
 */
public interface QueueUnit {

	/** The number of pedestrians in the queue. */
	int size();

	List<Agent> getPeds();

	boolean isCapacityLimited();

	int capacity();

	String getName();
}
