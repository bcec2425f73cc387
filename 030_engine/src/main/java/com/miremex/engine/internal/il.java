package com.miremex.engine.internal;

import com.miremex.engine.LinkToAgentAnimationSettings;

/**
 * Small helpers of the hyper arrays and link animation settings.
 */
public final class il {

	/**
	 * Line separator of the texts these classes build.
	 */
	public static final String ce = System.lineSeparator();

	private il() {
	}

	/**
	 * Returns a runtime exception with the message, to be thrown by the caller.
	 */
	public static RuntimeException k(String message) {
		return new RuntimeException(message);
	}

	/**
	 * Whether the settings are the common (global) ones, i.e. their own common settings.
	 */
	public static boolean i(LinkToAgentAnimationSettings settings) {
		return EngineUtils.isLinkedToAgent(settings);
	}
}
