package com.miremex.engine;

/**
 * Extension of an agent holding where and how it is animated in the space of its owner.
 */
public interface ExtAnimationParams extends AgentExtension {

	Position getAnimationPosition(Position storeResult);

	double getAnimationX();

	double getAnimationY();

	double getAnimationZ();

	double getPresentationScaleOnOwnerSpace();

	Agent getSpace();

	void setSpace(Agent space);

	@MireMexInternalAPI
	boolean isAnimationVisible_xjal();
}
