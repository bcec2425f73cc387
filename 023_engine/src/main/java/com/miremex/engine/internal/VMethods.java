package com.miremex.engine.internal;

/**
 * The v-methods state an engine holds (see {@link com.miremex.engine.Engine#getVMethods()}), as
 * the presentation reads it: the feature level decides whether snapshots and real-time sync may
 * be used (level 0: they may not).
 */
public interface VMethods {

	int getFeatureLevel();
}
