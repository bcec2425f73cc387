package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.util.Collection;

/**
 * Tells which pedestrians are on a level (set by the pedestrian library).
 */
public interface LevelDataSource {

	Collection<Agent> getPeds();

	int size();
}
