package com.miremex.objectmodel.support.indication;

/**
 * Keeps the indicator the editors show as the current place (e.g. the text to select after an
 * element is made, or a found reference).
 */
public class IndicatorManager {

    private static Indicator activeIndicator;

    private IndicatorManager() {
    }

    /**
     * Makes the indicator the current place.
     */
    public static void setActiveIndicator(Indicator indicator) {
        activeIndicator = indicator;
    }
}
