package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * A level element. Can be attached to a Level.
 */
public interface LevelElement extends AggregatableAnimationElement, Serializable {
	/**
	 * Retrieves the level to which the element is assigned.
	 */
	Level getLevel();

	/**
	 * Internal method, assigns level.
	 * 
	 * @param level Level to assign.
	 */
	@MireMexInternalAPI
	void setLevel(Level level);
}
