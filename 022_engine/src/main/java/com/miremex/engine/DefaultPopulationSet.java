package com.miremex.engine;

import com.miremex.engine.internal.Messages;

/** A specialized agent set implementation for the default population
 * of the root model agent.
 */
class DefaultPopulationSet extends AgentLinkedHashSet<Agent> {
	private static final long serialVersionUID = 7239299256946877951L;

	DefaultPopulationSet(Agent owner) {
		super(owner);
	}

	/** Always reports an error: the environment can't be set for this set.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void setEnvironment(Agent environment) {
		// The result of error() is thrown, so this method never returns normally.
		throw getOwner().error(Messages.CANNOT_SET_ENVIRONMENT);
	}
	
	/**
	 * Presentation is always reported as enabled for the default population.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPresentationEnabled() { return true; }


}
