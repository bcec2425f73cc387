package com.miremex.engine.internal;

/**
 * The engine's v-methods state as the controls, snapshots and the experiment host read it: each
 * of these is a level the licence grants (0: the feature is not available).
 */
public interface EngineVMethods extends VMethods {

	int getMode();

	int getLevel();

	int getStatus();

	int stateLoadingMode();
}
