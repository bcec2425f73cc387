/*
 * Maps a density to a display Color using the selected scheme. LINEAR and LOGARITHMIC compute an
 * HSV hue from the density relative to criticalDensity, while CUSTOM delegates to a supplied
 * provider and only adjusts opacity. Cacheable schemes round the density to two decimals and
 * memoize one color per rounded value, and every setter that changes the mapping clears that
 * cache. In both built-in schemes low densities fade toward full transparency and high densities
 * move toward red.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.MireMexInternalLibraryAPI;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@MireMexInternalLibraryAPI
public class DensityMapColorProvider implements Serializable {
    private static final long serialVersionUID = -6608809199643996910L;
    /**
     * Keyed by density rounded to 0.01; it is only filled for cacheable schemes.
     */
    Map<Double, Color> colorCache = new HashMap<>();
    private double criticalDensity = 1.5; // density that would result in red color
    /**
     * The alpha used is 1 - transparency, so the default 0.25 gives 0.75 before quantization.
     */
    private double transparency = 0.25; // [0; 1], 0 - opaque
    private DensityMapColorScheme colorScheme = DensityMapColorScheme.LOGARITHMIC;
    private DensityMapCustomColorProvider customProvider;

    public DensityMapColorProvider(DensityMapCustomColorProvider customProvider) {
        this.customProvider = customProvider;
    }

    public Color getColor(double density) {
        Color color;
        if (colorScheme.isCacheable()) {
            // Both the key and the color come from the rounded value, so 0.756 and 0.764 share the
            // color computed for 0.76.
            Double rounded = roundDensity(density);
            color = colorCache.get(rounded);
            if (color == null) {
                color = colorForScheme(rounded);
                colorCache.put(rounded, color);
            }
        } else {
            color = colorForScheme(density);
        }
        return color;
    }

    private Color colorForScheme(double density) {
        Color color = null;
        switch (colorScheme) {
            case CUSTOM:
                color = customColor(density);
                // Custom colors with their own partial alpha are kept as they are; fully opaque
                // ones get alpha (1 - 0.25) * 255 = 191 with the default transparency.
                if (color.getAlpha()==255) { // opaque custom color: apply transparency
                    int opaque = (int) ((1.0-transparency)*255.0);
                    color = new Color(color.getRed(), color.getGreen(), color.getBlue(), opaque);
                }
                break;
            case LINEAR:
                color = linearColor(density);
                break;
            case LOGARITHMIC:
                color = logarithmicColor(density);
                break;
        }
        return color;
    }

    public Color customColor(double density) {
        return customProvider.customColor(density);
    }

    private Color linearColor(double density) {
        // Hue runs 0..160 on a 255 scale: density 0 gives 160 (blue) and criticalDensity or more
        // gives 0 (red); with critical 1.5, density 0.75 gives 80.
        float hue = (float) ((1 - density / criticalDensity) * 160) ;
        if (hue < 0)
            hue = 0f;
        else if (hue > 160)
            hue = 160f;
        float hueScaled = hue / 255.0f;
        float alpha = 1.0f - (float) transparency;
        // Above hue 150, that is below density 1.5 * 10 / 160 ≈ 0.094 by default, alpha ramps down
        // to 0 at density 0, so empty cells are invisible.
        if (hue>150) {
            alpha = alpha * ((160-hue)/10f); //transparent for high densities
        }
        return hsvColor(hueScaled, 1.0f, 1.0f, alpha);
    }

    private Color logarithmicColor(double density) {
        // Base is 240^(1 - d / (1.5 * criticalDensity)): with the default 1.5, density 0 gives
        // 240, density 2.25 gives 1, and larger densities approach 0.
        float hueBase = (float) Math.pow(240, 1 - density / (criticalDensity *1.5));
        float hue = hueBase;
        float alpha = 1.0f - (float) transparency;
        // The hue is clamped to 160, while the unclamped base still drives the fade below.
        if (hue < 0)
            hue = 0f;
        else if (hue > 160)
            hue = 160f;
        hue = hue / 255.0f;
        // A base above 180 means a density under about 0.12 by default; alpha falls linearly to 0
        // at base 240, which is density 0.
        if (hueBase>180) {
            alpha = (float) (alpha * ((240-hueBase)/60.0)); //transparent for high densities
        }
        return hsvColor(hue, 1.0f, 1.0f, alpha);
    }

    private Color hsvColor(float h, float s, float b, float a){
        // quantize hue and alpha to limit the number of distinct colors
        h = Math.round(h * 20) / 20f;
        // Alpha 0.75 becomes round(3.75) / 5 = 0.8, which reaches the Color constructor as 204.
        a = Math.round(a * 5) / 5f;

        int r = 0, g = 0, bl = 0;
        // Zero saturation gives a gray at brightness b; both built-in schemes pass s = 1, so they
        // take the sector branch.
        if (s == 0f) {
            r = g = bl = (int) (b * 255.0f + 0.5f);
        } else {
            // The fractional hue times 6 selects one of six 60-degree sectors, and var_i is the
            // position inside that sector.
            float var_h = (h - (float) Math.floor(h)) * 6.0f;
            float var_i = (float)(var_h - Math.floor(var_h));
            float var_1 = b * (1.0f - s);
            float var_2 = b * (1.0f - s * var_i);
            float var_3 = b * (1.0f - s * (1.0f - var_i));
            // Example with s = b = 1 and h = 0.3: var_h is 1.8, giving sector 1 and var_2 = 0.2,
            // so r 51, g 255, bl 0.
            switch((int)var_h) {
                case 0:
                    r = (int) (b * 255.0f + 0.5f);
                    g = (int) (var_3 * 255.0f + 0.5f);
                    bl = (int) (var_1 * 255.0f + 0.5f);
                    break;
                case 1:
                    r = (int) (var_2 * 255.0f + 0.5f);
                    g = (int) (b * 255.0f + 0.5f);
                    bl = (int) (var_1 * 255.0f + 0.5f);
                    break;
                case 2:
                    r = (int) (var_1 * 255.0f + 0.5f);
                    g = (int) (b * 255.0f + 0.5f);
                    bl = (int) (var_3 * 255.0f + 0.5f);
                    break;
                case 3:
                    r = (int) (var_1 * 255.0f + 0.5f);
                    g = (int) (var_2 * 255.0f + 0.5f);
                    bl = (int) (b * 255.0f + 0.5f);
                    break;
                case 4:
                    r = (int) (var_3 * 255.0f + 0.5f);
                    g = (int) (var_1 * 255.0f + 0.5f);
                    bl = (int) (b * 255.0f + 0.5f);
                    break;
                case 5:
                    r = (int) (b * 255.0f + 0.5f);
                    g = (int) (var_1 * 255.0f + 0.5f);
                    bl = (int) (var_2 * 255.0f + 0.5f);
                    break;
            }
        }
        return new Color(r, g, bl, (int) (255 * a));
    }

    public double getCriticalDensity() {
        return criticalDensity;
    }

    public double getTransparency() {
        return transparency;
    }

    public DensityMapColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setCriticalDensity(double criticalDensity) {
        this.criticalDensity = criticalDensity;
        // Cached colors depend on criticalDensity, transparency and scheme, so each setter empties
        // the cache.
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
    
    private static double roundDensity(double density) {
        // Rounds to two decimals, e.g. 1.234 becomes 123 / 100.0 = 1.23.
        return Math.round(density * 100) / 100.0;
    }
}
