package com.miremex.ui;

/**
 * Whether the AI views may be shown: only while the licence gives the AI features.
 */
public class AiFeatureAccess {

    public static boolean isAvailable() {
        return FeatureChecks.isAIEnabled();
    }
}
