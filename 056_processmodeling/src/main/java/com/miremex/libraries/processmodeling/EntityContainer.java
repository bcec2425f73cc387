package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

/**
 * A block that keeps agents: tells how many are in it and hears when one is removed from it.
 */
@MireMexInternalAPI
public interface EntityContainer<T extends Agent>
{
	int size();

	void onRemove(T agent);
}
