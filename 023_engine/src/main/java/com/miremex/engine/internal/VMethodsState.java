package com.miremex.engine.internal;

/**
 * The engine's v-methods state: its run-time options word as set by the generated code.
 */
public final class VMethodsState extends com.miremex.engine.internal.localization.EngineVMethods implements EngineVMethods {

	private static final long serialVersionUID = -1703164417285129427L;

	public VMethodsState(Number value) {
		super(value.intValue());
	}

	/**
	 * The encoded word of the default state.
	 */
	public static Number createDefault() {
		return defaultValue();
	}

	public static Number defaults() {
		return defaultValue();
	}

	/**
	 * The feature level is the licence level of the options.
	 */
	@Override
	public int getFeatureLevel() {
		return getLevel();
	}

	/**
	 * Whether the controls may be used: the licence level of the options.
	 */
	@Override
	public int getStatus() {
		return getLevel();
	}

	/**
	 * Whether snapshots may be loaded: the licence level of the options.
	 */
	@Override
	public int stateLoadingMode() {
		return getLevel();
	}
}
