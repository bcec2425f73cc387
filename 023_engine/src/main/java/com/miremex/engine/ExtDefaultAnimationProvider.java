package com.miremex.engine;

import com.miremex.engine.presentation.Shape;

/**
 * Extension of an agent providing its default animation.
 */
public interface ExtDefaultAnimationProvider extends AgentExtension {

	Shape getDefaultAnimation();
}
