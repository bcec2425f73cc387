package com.miremex.engine.markup;

import com.miremex.engine.Agent;

/**
 * A lift placed on a level.
 *
 * @param <T> type of the agents it carries
 */
public interface Lift<T extends Agent> extends LevelMarkup {
}
