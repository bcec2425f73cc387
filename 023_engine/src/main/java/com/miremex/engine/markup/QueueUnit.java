package com.miremex.engine.markup;

/**
 * A queue of a pedestrian service (a path or an area) that pedestrians wait in.
 */
public interface QueueUnit {

	String getName();
}
