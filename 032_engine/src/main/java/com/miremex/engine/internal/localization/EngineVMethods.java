package com.miremex.engine.internal.localization;

import com.miremex.engine.internal.RuntimeOptions;

/**
 * The engine's v-methods word as the experiment host reads it (licence level and flags).
 */
public class EngineVMethods extends RuntimeOptions {

	private static final long serialVersionUID = 1L;

	public EngineVMethods(Number value) {
		super(value.intValue());
	}

	/**
	 * The encoded word of the default state.
	 */
	public static Number defaultState() {
		return defaultValue();
	}
}
