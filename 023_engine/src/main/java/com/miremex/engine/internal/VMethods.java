package com.miremex.engine.internal;

/**
 * The v-methods state an engine holds (see {@link com.miremex.engine.Engine#getVMethods()}), as
 * the presentation reads it: the feature level decides whether snapshots and real-time sync may
 * be used (level 0: they may not).
 */
public interface VMethods {

	int getFeatureLevel();

	/** The licence level of the options (0: the level-gated features are not available). */
	int getLevel();

	/** The option flags. */
	int getFlags();
}
