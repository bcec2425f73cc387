package com.miremex.engine.presentation;

import com.miremex.engine.MireMexLegacyAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Color-related utilities and predefined constants.
 */
public final class UtilitiesColor implements ColorConstants {

    //prevent to create an instance of this class, the class provide constants and utility functions
    private UtilitiesColor() {
        // Throws rather than staying empty, so even a reflective call cannot create an instance of
        // this constants holder.
        throw new UnsupportedOperationException();
    }

    /**
     * Package-private bridge to the name and value lookups in ColorConstants, kept for legacy
     * callers.
     */
    @MireMexLegacyAPI
    static String intColorConstantName(int intColor) {
        return ColorConstants.intColorConstantToString(intColor);
    }

    @MireMexLegacyAPI
    static Integer colorConstantToInt(String name) {
        return ColorConstants.stringColorConstantToInt(name);
    }

    // Predefined textures

    //------------------------------------------------------------------------------------------------
    //                                      MAPS
    //------------------------------------------------------------------------------------------------

    public static final Texture grassTexture = createTexture("grassTexture",
            UtilitiesColor.darkGreen, UtilitiesColor.white, null);

    /**
     * Each texture name below must be unique, since texturesByName is keyed by name and a
     * duplicate would silently replace the earlier entry.
     */
    public static final Texture tarmacTexture = createTexture("tarmacTexture",
            UtilitiesColor.gray, UtilitiesColor.white, null);

    public static final Texture sandTexture = createTexture("sandTexture",
            UtilitiesColor.tan, UtilitiesColor.white, null);

    /**
     * gravelTexture and earthTexture both derive their preferred color from tan through
     * Color.darker().
     */
    public static final Texture gravelTexture = createTexture("gravelTexture",
            UtilitiesColor.tan.darker(), UtilitiesColor.white, null);


    //------------------------------------------------------------------------------------------------
    //                                     BUILDINGS
    //------------------------------------------------------------------------------------------------

    public static final Texture brickRedTexture = createTexture("brickRedTexture",
            UtilitiesColor.feldspar, UtilitiesColor.white, null);

    public static final Texture brickWhiteTexture = createTexture("brickWhiteTexture",
            UtilitiesColor.gray, UtilitiesColor.white, UtilitiesColor.darkGray);

    public static final Texture concreteTexture = createTexture("concreteTexture",
            UtilitiesColor.silver.darker(), UtilitiesColor.white, null);
    public static final Texture roofCeramicTexture = createTexture("roofCeramicTexture",
            UtilitiesColor.saddleBrown, UtilitiesColor.white, UtilitiesColor.feldspar);

    public static final Texture roofMetalTexture = createTexture("roofMetalTexture",
            UtilitiesColor.silver, UtilitiesColor.white, UtilitiesColor.whiteSmoke);


    //------------------------------------------------------------------------------------------------
    //                                     FLOORS
    //------------------------------------------------------------------------------------------------


    public static final Texture waterTexture = createTexture("waterTexture",
            UtilitiesColor.teal, UtilitiesColor.white, UtilitiesColor.lightCyan);

    public static final Texture floorWoodTexture = createTexture("floorWoodTexture",
            UtilitiesColor.burlyWood, UtilitiesColor.white, UtilitiesColor.antiqueWhite);

    public static final Texture floorMetalTexture = createTexture("floorMetalTexture",
            UtilitiesColor.gray, UtilitiesColor.white, UtilitiesColor.silver);

    public static final Texture floorLinoTexture = createTexture("floorLinoTexture",
            UtilitiesColor.tan, UtilitiesColor.white, UtilitiesColor.darkKhaki.darker());

    public static final Texture floorCarpetTexture = createTexture("floorCarpetTexture",
            UtilitiesColor.gray, UtilitiesColor.white, null);

    public static final Texture earthTexture = createTexture("earthTexture",
            UtilitiesColor.tan.darker(), UtilitiesColor.white, null);

    public static final Texture snowTexture = createTexture("snowTexture",
            UtilitiesColor.silver, UtilitiesColor.white, UtilitiesColor.gainsboro);

    public static final Texture metalTexture = createTexture("metalTexture",
            UtilitiesColor.silver, UtilitiesColor.white, UtilitiesColor.whiteSmoke);


    /**
     * An array of integer representations of color constants. Indexes of array elements should be converted to values (see {@link #indexToIntColorConstant(int)}).
     *
     */
    private static final Integer[] intColorConstants = new Integer[]{
            -16777216, -12566464, -9868951, -8355712, -4144960, -2894893, -2302756, -657931, -1, -65536,
            -7667712, -8388608, -5103070, -5952982, -3318692, -1015680, -4419697, -1286, -6943, -360334,
            -40121, -1468806, -32944, -47872, -24454, -3042699, -6270419, -2578, -7650029, -2987746,
            -744352, -9543, -3308225, -331546, -6972, -29696, -2180985, -2968436, -332841, -8531,
            -5171, -4139, -6987, -23296, -663885, -133658, -1296, -4684277, -2448096, -1828,
            -10496, -989556, -1331, -1120086, -4343957, -256, -8355840, -329006, -32, -657956,
            -16, -9728477, -6632142, -11179217, -5374161, -8388864, -8586240, -16711936, -16744448, -16751616,
            -13447886, -14513374, -7278960, -6751336, -7357297, -983056, -13726889, -12799119, -16711809, -655366,
            -16713062, -10039894, -8388652, -12525360, -14634326, -12004916, -16711681, -16741493, -16744320, -13676721,
            -5247250, -2031617, -983041, -16724271, -10510688, -5185306, -5383962, -16728065, -7876885, -7876870,
            -12156236, -14774017, -8943463, -9404272, -5192482, -10185235, -12490271, -16776961, -16777011, -16777077,
            -16777088, -15132304, -1644806, -460545, -9807155, -8097537, -12042869, -8689426, -7114536, -7722014,
            -11861886, -6737204, -7077677, -4565549, -65281, -7667573, -8388480, -1146130, -2252579, -2572328,
            -2461482, -3137392, -3730043, -60269, -38476, -2592621, -3851, -2354116, -16181, -18751,
            -3539511, -1444098, -4660484,
    };

    /**
     * Holds the same 143 entries as intColorConstants, and both are read through the same index
     * range check. Add or reorder colors in both arrays together so one index means the same color
     * in each.
     */
    private static final Color[] standardColors = {
            black, darkGray, dimGray, gray, silver, lightGrey, gainsboro, whiteSmoke, white, red,
            darkRed, maroon, fireBrick, brown, indianRed, lightCoral, rosyBrown, snow, mistyRose, salmon,
            tomato, darkSalmon, coral, orangeRed, lightSalmon, feldspar, sienna, seaShell, saddleBrown, chocolate,
            sandyBrown, peachPuff, peru, linen, bisque, darkOrange, burlyWood, tan, antiqueWhite, navajoWhite,
            blanchedAlmond, papayaWhip, moccasin, orange, wheat, oldLace, floralWhite, darkGoldenRod, goldenRod, cornsilk,
            gold, khaki, lemonChiffon, paleGoldenRod, darkKhaki, yellow, olive, lightGoldenRodYellow, lightYellow, beige,
            ivory, oliveDrab, yellowGreen, darkOliveGreen, greenYellow, chartreuse, lawnGreen, lime, green, darkGreen,
            limeGreen, forestGreen, lightGreen, paleGreen, darkSeaGreen, honeyDew, seaGreen, mediumSeaGreen, springGreen, mintCream,
            mediumSpringGreen, mediumAquaMarine, aquamarine, turquoise, lightSeaGreen, mediumTurquoise, cyan, darkCyan, teal, darkSlateGray,
            paleTurquoise, lightCyan, azure, darkTurquoise, cadetBlue, powderBlue, lightBlue, deepSkyBlue, skyBlue, lightSkyBlue,
            steelBlue, dodgerBlue, lightSlateGray, slateGray, lightSteelBlue, cornflowerBlue, royalBlue, blue, mediumBlue, darkBlue,
            navy, midnightBlue, lavender, ghostWhite, slateBlue, lightSlateBlue, darkSlateBlue, mediumSlateBlue, mediumPurple, blueViolet,
            indigo, darkOrchid, darkViolet, mediumOrchid, magenta, darkMagenta, purple, violet, plum, thistle,
            orchid, violetRed, mediumVioletRed, deepPink, hotPink, paleVioletRed, lavenderBlush, crimson, pink, lightPink,
            teaGreen, aliceBlue, uranianBlue,
    };

    /**
     * Converts an index of the color constants array to an int presentation of the corresponding color
     *
     * @param index an index of a color in a color constants array
     * @return an integer presentation of a color, or null
     * @deprecated Use {@link #getStandardColor(int)}
     */
    @Deprecated
    @MireMexLegacyAPI
    public static final Integer indexToIntColorConstant(int index) {
        // An index outside 0..142 returns null rather than throwing, so a caller that unboxes the
        // result to int gets a NullPointerException.
        return (0 <= index && index < intColorConstants.length) ? intColorConstants[index] : null;
    }

    public static final Color getStandardColor(int index) {
        // Also returns null out of range, so callers must check before use.
        return (0 <= index && index < standardColors.length) ? standardColors[index] : null;
    }


    /**
     * Out-of-range alpha is clamped to an end color. Inside the range the cast truncates toward
     * zero: alpha 0.5 between 0 and 255 gives 127.5, which becomes 127. The result always lies
     * between a and b, so it stays within 0..255.
     */
    private static int lerpComponent(double alpha, int a, int b) {
        if (alpha <= 0) {
            return a;
        }
        if (alpha >= 1) {
            return b;
        }
        return (int) (a + alpha * (b - a));
    }

    /**
     * Linearly interpolates between two colors. In components.
     *
     * @param alpha value from range [0, 1], where 0 gives the first color and 1 gives the second color
     * @param a     the first color
     * @param b     the second color
     * @return a resultant color. If alpha value is out of [0,1] range then a color equal to a or b is returned.
     */
    public static Color lerpColor(double alpha, Color a, Color b) {
        // Alpha is interpolated as well. A NaN alpha passes both range checks and casts to 0,
        // giving a fully transparent black.
        return new Color(
                lerpComponent(alpha, a.getRed(), b.getRed()),
                lerpComponent(alpha, a.getGreen(), b.getGreen()),
                lerpComponent(alpha, a.getBlue(), b.getBlue()),
                lerpComponent(alpha, a.getAlpha(), b.getAlpha()));
    }

    /**
     * Returns an instance of a semi-transparent color which was created from the specified color
     *
     * @param color the color to get a semi-transparent color
     * @return the corresponding semi-transparent color
     */
    public static Color semiTransparent(Color color) {
        // Replaces any existing alpha with 128 out of 255, roughly half opaque.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
    }

    /**
     * Returns an instance of a color created from the specified color with the specified transparency factor
     *
     * @param color            the color to transform
     * @param transparencyFactor transparency factor, must be from [0; 1], 1 - opaque, 0 - transparent
     * @return the corresponding color with given transparency factor
     */
    public static Color transparent(Color color, double transparencyFactor) {
        // The factor is scaled to 0..255, then rounded and clamped, so an out-of-range factor
        // saturates instead of throwing: 0.5 gives 128, and 1.7 gives 255.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), clampColorComponent(transparencyFactor * 255));
    }

    /**
     * Creates a darker color from the specified color and factor of darkness
     *
     * @param c the original color to transform
     * @param f is a darkness factor in the range from 0 to 1 (transparently black).
     *          If the brightness factor is &lt; 1.0, the amount of brightness is decreased by this
     *          factor. If it's &gt; 1.0, the brightness is increased by this factor.
     *          A value of 1.0 in this parameter results in object of the original color.
     * @return modified color
     */
    public static Color darker(Color c, double f) {
        // Components are truncated and capped at 255, so red 200 with f 1.5 gives 255. The
        // three-argument constructor makes the result opaque whatever the alpha of c.
        return new Color(Math.min(255, (int) (c.getRed() * f)), Math.min(255, (int) (c.getGreen() * f)),
                Math.min(255, (int) (c.getBlue() * f)));
    }

    /**
     * Unlike darker, this rounds and clamps each channel and keeps the original alpha: red 200
     * with f 1.5 gives 255.
     */
    static Color scaleColor(Color c, double f) {
        return new Color(
                clampColorComponent(c.getRed() * f),
                clampColorComponent(c.getGreen() * f),
                clampColorComponent(c.getBlue() * f),
                c.getAlpha());
    }

    private static int clampColorComponent(double d) {
        // Rounds half up: 127.5 gives 128 and -0.4 gives 0. The clamps below then keep the value a
        // legal color component.
        int r = (int) Math.floor((d + 0.5));
        if (r < 0) {
            r = 0;
        }
        if (r > 255) {
            r = 255;
        }
        return r;
    }

    /**
     * Creates a color from color spectrum chosen by index where total number of colors in the spectrum is specified.
     *
     * @param i the index of color in spectrum
     * @param N total number of colors in a spectrum
     * @return the color from spectrum by the specified index
     */
    public static Color spectrumColor(int i, int N) {
        // Java's % keeps the sign of i, so a negative index is shifted into 0..N-1: i = -1 with N
        // = 6 gives 5. N = 0 throws ArithmeticException.
        i = i % N;
        if (i < 0) {
            i += N;
        }
        // The hue i/N is always in [0, 1), so N colors are spread evenly around the wheel, all at
        // full saturation and brightness.
        return Color.getHSBColor((float) i / N, 1, 1);
    }

    /**
     * A map of predefined textures indexed by their name.
     */
    static final Map<String, Texture> texturesByName = new HashMap<String, Texture>();

    static {
        // This block relies on textual order: the texture fields above are already initialized
        // here. Placing it before them would call getName() on null.
        texturesByName.put(grassTexture.getName(), grassTexture);
        texturesByName.put(tarmacTexture.getName(), tarmacTexture);
        texturesByName.put(sandTexture.getName(), sandTexture);
        texturesByName.put(gravelTexture.getName(), gravelTexture);
        texturesByName.put(brickRedTexture.getName(), brickRedTexture);
        texturesByName.put(brickWhiteTexture.getName(), brickWhiteTexture);
        texturesByName.put(concreteTexture.getName(), concreteTexture);
        texturesByName.put(roofCeramicTexture.getName(), roofCeramicTexture);
        texturesByName.put(roofMetalTexture.getName(), roofMetalTexture);
        texturesByName.put(waterTexture.getName(), waterTexture);
        texturesByName.put(floorWoodTexture.getName(), floorWoodTexture);
        texturesByName.put(floorMetalTexture.getName(), floorMetalTexture);
        texturesByName.put(floorLinoTexture.getName(), floorLinoTexture);
        texturesByName.put(floorCarpetTexture.getName(), floorCarpetTexture);
        texturesByName.put(earthTexture.getName(), earthTexture);
        texturesByName.put(snowTexture.getName(), snowTexture);
        texturesByName.put(metalTexture.getName(), metalTexture);
    }

    private static Texture createTexture(String textureName, Color preferredColor, Color defaultColor,
                                         Color contourColor) {
        return new Texture(
                textureName,
                preferredColor,
                defaultColor,
                contourColor
        );
    }
}
