/*
 * Turns a density value into a translucent AWT colour for drawing a density map. If the current
 * scheme reports itself cacheable, getColor rounds the value to hundredths and reuses the colour
 * stored for that rounded value. Otherwise it builds a new colour on every call. createColor
 * chooses by scheme: the custom source, a linear hue ramp or a logarithmic hue ramp. The two ramps
 * pass a hue between 0 and 160 (out of 255) to hsvToRgb. Scale, transparency and scheme all shape
 * the colours, so each setter empties the cache.
 */
package com.miremex.engine.markup;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class DensityMapColorizer implements Serializable {
    private static final long serialVersionUID = -6608809199643996910L;
    /**
     * Keys are values already rounded to two decimals, so nearby inputs share one entry, and the
     * map holds colours for the current settings only.
     */
    Map<Double, Color> colorCache = new HashMap<>(); // caching colors
    private double scale = 1.5;
    private double transparency = 0.25;
    private DensityMapColorScheme colorScheme = DensityMapColorScheme.LOGARITHMIC;
    private DensityMapColorSource customSource;

    DensityMapColorizer(DensityMapColorSource customSource) {
        this.customSource = customSource;
    }

    public Color getColor(double value) {
        Color color;

        if (colorScheme.isCacheable()) {
            // Rounding bounds the number of cache keys, e.g. 0.123 and 0.1249 both become 0.12 and
            // share one colour.
            value = roundValue(value);
            color = colorCache.get(value);
            if (color == null) {
                color = createColor(value);
                colorCache.put(value, color);
            }
        } else {
            color = createColor(value);
        }
        return color;
    }

    private Color createColor(double value) {
        Color color = null;
        switch (colorScheme) {
            case CUSTOM:
                color = getCustomColor(value);
                // Transparency is applied only to fully opaque custom colours, so a source that
                // sets its own alpha keeps it; with transparency 0.25 the opacity is (int) (0.75 *
                // 255) = 191.
                if (color.getAlpha() == 255) {
                    int opacity = (int) ((1 - transparency) * 255);
                    color = new Color(color.getRed(), color.getGreen(), color.getBlue(), opacity);
                }
                break;
            case LINEAR:
                color = linearColor(value);
                break;
            case LOGARITHMIC:
                color = logarithmicColor(value);
                break;
            default:
                break;
        }
        return color;
    }

    Color getCustomColor(double value) {
        return customSource.customColor(value);
    }

    private Color linearColor(double value) {
        float max = 160;
        // Value 0 gives hue 160 and value equal to scale gives hue 0; with scale 1.5, value 0.75
        // gives hue 80. Values outside that range are clamped to the ends.
        float hue = (float) ((1 - value / scale) * max);
        if (hue < 0) hue = 0;
        else if (hue > max) hue = max;
        float alpha = 1 - (float) transparency;
        // Near-zero values fade out: hue 155 halves alpha and hue 160 makes it 0.
        if (hue > 150) {
            alpha *= (max - hue) / 10;
        }
        return hsvToRgb(hue / 255, 1, 1, alpha);
    }

    private Color logarithmicColor(double value) {
        // Hue is 240 raised to 1 - value / (scale * 1.5); with scale 1.5 the divisor is 2.25, so
        // value 0 gives 240 and value 2.25 gives 1. huePure keeps the unclamped hue for the fade
        // below.
        float hueRed = (float) Math.pow(240, 1 - value / (scale * 1.5));
        float huePure = hueRed;
        float alpha = 1 - (float) transparency;
        if (hueRed < 0) hueRed = 0;
        else if (hueRed > 160) hueRed = 160;
        // Between 180 and 240 alpha falls linearly to 0, so value 0 (hue 240) is fully transparent
        // even though the drawn hue is clamped to 160.
        if (huePure > 180) {
            alpha *= (240 - huePure) / 60.0;
        }
        return hsvToRgb(hueRed / 255, 1, 1, alpha);
    }

    private Color hsvToRgb(float h, float s, float v, float a) {
        // Hue is snapped to steps of 1/20 and alpha to steps of 1/5, which limits how many
        // distinct colours are made; alpha 0.75 becomes round(3.75) / 5 = 0.8, i.e. 204.
        float roundedH = Math.round(20 * h) / 20f;
        float roundedA = Math.round(5 * a) / 5f;
        int r = 0, g = 0, b = 0;
        if (s == 0) {
            r = (int) (v * 255f + 0.5f);
            g = r;
            b = r;
        } else {
            // Standard HSV conversion: h2 in [0, 6) picks one of six colour-wheel sectors by its
            // integer part, and f is the position inside that sector.
            float h2 = (roundedH - (float) Math.floor(roundedH)) * 6;
            float f = h2 - (float) Math.floor(h2);
            float p = v * (1 - s);
            float q = v * (1 - s * f);
            float t = v * (1 - s * (1 - f));
            switch ((int) h2) {
                case 0:
                    r = (int) (v * 255f + 0.5f);
                    g = (int) (t * 255f + 0.5f);
                    b = (int) (p * 255f + 0.5f);
                    break;
                case 1:
                    r = (int) (q * 255f + 0.5f);
                    g = (int) (v * 255f + 0.5f);
                    b = (int) (p * 255f + 0.5f);
                    break;
                case 2:
                    r = (int) (p * 255f + 0.5f);
                    g = (int) (v * 255f + 0.5f);
                    b = (int) (t * 255f + 0.5f);
                    break;
                case 3:
                    r = (int) (p * 255f + 0.5f);
                    g = (int) (q * 255f + 0.5f);
                    b = (int) (v * 255f + 0.5f);
                    break;
                case 4:
                    r = (int) (t * 255f + 0.5f);
                    g = (int) (p * 255f + 0.5f);
                    b = (int) (v * 255f + 0.5f);
                    break;
                case 5:
                    r = (int) (v * 255f + 0.5f);
                    g = (int) (p * 255f + 0.5f);
                    b = (int) (q * 255f + 0.5f);
                    break;
                default:
                    break;
            }
        }
        return new Color(r, g, b, (int) (255 * roundedA));
    }

    public double getScale() {
        return scale;
    }

    public double getTransparency() {
        return transparency;
    }

    public DensityMapColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * Cached colours depend on scale, so they are dropped here; the other setters do the same for
     * their settings.
     */
    public void setScale(double scale) {
        this.scale = scale;
        colorCache.clear();
    }

    public void setTransparency(double transparency) {
        this.transparency = transparency;
        colorCache.clear();
    }

    public void setColorScheme(DensityMapColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        colorCache.clear();
    }

    /**
     * Rounds half up to two decimals, e.g. 1.005 * 100 is slightly below 100.5 in binary, so that
     * input can round down.
     */
    private static double roundValue(double value) {
        return Math.round(value * 100) / 100d;
    }
}
