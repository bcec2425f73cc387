package com.miremex.ui;

/**
 * Checks of the features a licence gives. The AI features need an installed licence that has not
 * expired; without one they stay off.
 */
public class FeatureChecks {

    public static boolean isAIEnabled() {
        try {
            LicenseManager.checkLicense();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
