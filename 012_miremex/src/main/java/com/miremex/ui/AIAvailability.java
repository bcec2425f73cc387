package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

/**
 * Which AI model the editor uses: the cloud's (premium, given with the licence's AI features) or
 * the user's own (model name, key, endpoint).
 */
public class AIAvailability {

    /** @return whether the licence gives the cloud's AI model */
    public static boolean hasPremium() {
        return FeatureChecks.isAIEnabled();
    }

    /** @return whether the user chose the cloud's AI model (the AI preference page's choice) */
    public static boolean isCloudModeOn() {
        return MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UseMireMexLLM");
    }
}
