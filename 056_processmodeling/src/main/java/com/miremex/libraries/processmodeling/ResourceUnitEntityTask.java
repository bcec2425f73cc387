package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

/**
 * A task of a resource unit done for an entity.
 */
@MireMexInternalAPI
public interface ResourceUnitEntityTask extends ResourceUnitTask
{
	/** The entity served, or null */
	Agent getEntity();
}
