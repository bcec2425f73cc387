package com.miremex.ui;

/**
 * Whether the AI requests go to the MireMex AI service (the cloud's model, chosen and given with
 * the licence) rather than to the user's own model.
 */
public class AIServiceMode {

    public static boolean isMireMexService() {
        return AIAvailability.isCloudModeOn() && AIAvailability.hasPremium();
    }
}
