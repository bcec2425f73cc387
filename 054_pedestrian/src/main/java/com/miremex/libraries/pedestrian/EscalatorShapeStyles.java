/*
 * Shared colours and an animation phase for drawing escalators: the true case gets green, the
 * false case silver, and the phase only advances in the true case.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.Serializable;

abstract class EscalatorShapeStyles implements Serializable {
    private static final long serialVersionUID = 1L;
    static final Color brightGreen;
    static final Color forestGreen;
    private static Color silver;
    static final Color royalBlue;
    private static Color accentColor;
    private static Color highlightColor;
    static final Color red;

    static {
        // Bright green is built here from RGB values; the other colours come from the engine's
        // colour utilities.
        brightGreen = new Color(46, 187, 46);
        forestGreen = UtilitiesColor.forestGreen;
        silver = UtilitiesColor.silver;
        royalBlue = UtilitiesColor.royalBlue;
        accentColor = UtilitiesColor.orange;
        highlightColor = UtilitiesColor.orange;
        red = UtilitiesColor.red;
    }

    static Color colorFor(boolean b) {
        return b ? brightGreen : silver;
    }

    static Color forestColorFor(boolean b) {
        return b ? forestGreen : silver;
    }

    /**
     * In the true case the phase is 8 times model time divided by the engine's real-time scale,
     * wrapped below 40. Time 7 at scale 1 gives 56 % 40 = 16.
     */
    static double phaseOf(Agent ag, boolean b, double speed) {
        if (!b) {
            return 0.0D;
        } else {
            double t = 8.0D * ag.time() / ag.getEngine().getRealTimeScale();
            return t % 40.0D;
        }
    }
}
