package com.miremex.engine;

/**
 * Extension of an environment that lays out its agents.
 */
public interface ExtEnvironmentWithLayout extends ExtEnvironmentInteractive {

	LayoutType getLayoutType();

	void setLayoutType(LayoutType type);

	void applyLayout();
}
