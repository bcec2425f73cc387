package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;

/**
 * Animation parameters of an agent that takes part in no environment: the space it is drawn
 * in and its position there. An agent in an environment gets them from its interactive
 * extension instead, which comes first by priority.
 */
class AnimationParamsExtension extends AgentExtensionImpl implements ExtAnimationParams {

	private static final long serialVersionUID = -6027417330519823504L;

	static {
		AgentExtensionFactory.register(ExtAnimationParams.class, new AgentExtensionFactory() {
			@Override
			public AgentExtension create(Agent agent) {
				return new AnimationParamsExtension(agent);
			}
		});
	}

	private Agent space;

	AnimationParamsExtension(Agent agent) {
		super(agent);
	}

	@Override
	public Agent getSpace() {
		return space;
	}

	/**
	 * Moves the agent from the space it was drawn in to the given one.
	 */
	@Override
	public void setSpace(Agent space) {
		if (space == this.space)
			return;
		if (this.space != null)
			this.space.ext(ExtSpace.class).removeAgent(agent);
		this.space = space;
		if (space != null)
			space.ext(ExtSpace.class).addAgent(agent);
	}

	@Override
	public double getAnimationX() {
		return agent.getX();
	}

	@Override
	public double getAnimationY() {
		return agent.getY();
	}

	@Override
	public double getAnimationZ() {
		return agent.getZ();
	}

	@Override
	public Position getAnimationPosition(Position storeResult) {
		return agent.getPosition(storeResult);
	}

	/**
	 * Visible when drawn in a space, or when the agent isn't kept in a set outside environments.
	 */
	@Override
	public boolean isAnimationVisible_xjal() {
		return space != null || !(agent.getPopulation() instanceof NonEnvironmentAgentSet);
	}

	@Override
	public double getPresentationScaleOnOwnerSpace() {
		return EngineUtils.scaleRatio(agent, space != null ? space : agent.getOwner());
	}

	@Override
	@MireMexInternalAPI
	public int priority() {
		return 50;
	}
}
