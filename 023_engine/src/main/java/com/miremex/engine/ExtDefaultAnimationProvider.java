package com.miremex.engine;

import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * Extension of an agent providing its default animation.
 */
public interface ExtDefaultAnimationProvider extends AgentExtension {

	Shape getDefaultAnimation();

	/** Creates a new default animation of the agent. */
	ShapeTopLevelPresentationGroup createDefaultAnimation();

	/** Called when the default animation is clicked; true if the click is consumed. */
	boolean onClick();
}
