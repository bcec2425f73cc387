package com.miremex.ui;

/**
 * Optional features of the editor.
 */
public final class Features {

	private Features() {
	}

	/**
	 * The extended mode makes a new model from a description through the AI service. Its client
	 * classes are not part of this build, so the mode is not available.
	 */
	public static boolean isExtendedModeAvailable() {
		return false;
	}

	/** Whether the AI requests go through the MireMex service of the user's account. */
	public static boolean isAccountBased() {
		return AIServiceMode.isMireMexService();
	}

	/** Whether the licence gives the AI features. */
	public static boolean isAiAvailable() {
		return FeatureChecks.isAIEnabled();
	}
}
