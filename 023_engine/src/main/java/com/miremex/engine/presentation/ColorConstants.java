/*
 * Holds named java.awt.Color constants as implicit public static final interface fields, each in a
 * camel-case form plus an upper-case alias bound to the very same object, and maps between a
 * color's ARGB integer and its camel-case name. Both static lookups read the two maps of the
 * nested Names class. Names fills those maps once, in its static initializer, from two parallel
 * arrays, and that initializer first runs when either lookup is first called. Only colors listed
 * in those arrays can be looked up: the upper-case aliases, transparent, controlDefault, aqua and
 * fuchsia have no entries.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexLegacyAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Named color constants shared by the presentation classes (UtilitiesColor implements it), with the
 * lookups between a color's ARGB value and its name.
 */
public interface ColorConstants {

    /**
     * Each constant is built from a 24-bit RGB int, which java.awt.Color makes fully opaque, so
     * its getRGB() is that value with 0xff in the top byte. The upper-case field on the next lines
     * is assigned this same reference, so ANTIQUE_WHITE == antiqueWhite is true and either name
     * can be changed only by editing this one initializer.
     */
    Color antiqueWhite = new Color(0xfaebd7);
    @MireMexLegacyAPI
    Color ANTIQUE_WHITE = antiqueWhite;

    /**
     * aqua holds the same RGB value as cyan below. The name tables leave it out, so looking up
     * this value yields "cyan" and looking up the name "aqua" yields null.
     */
    Color aqua = new Color(0x00ffff);
    @MireMexLegacyAPI
    Color AQUA = aqua;

    Color aquamarine = new Color(0x7fffd4);
    @MireMexLegacyAPI
    Color AQUAMARINE = aquamarine;

    Color azure = new Color(0xf0ffff);
    @MireMexLegacyAPI
    Color AZURE = azure;

    Color beige = new Color(0xf5f5dc);
    @MireMexLegacyAPI
    Color BEIGE = beige;

    Color bisque = new Color(0xffe4c4);
    @MireMexLegacyAPI
    Color BISQUE = bisque;

    /**
     * black's getRGB() is 0xff000000, the int -16777216, so that negative number, not 0, is the
     * key under which intColorConstantToString finds "black".
     */
    Color black = new Color(0x000000);
    @MireMexLegacyAPI
    Color BLACK = black;

    Color blanchedAlmond = new Color(0xffebcd);
    @MireMexLegacyAPI
    Color BLANCHED_ALMOND = blanchedAlmond;

    Color blue = new Color(0x0000ff);
    @MireMexLegacyAPI
    Color BLUE = blue;

    Color blueViolet = new Color(0x8a2be2);
    @MireMexLegacyAPI
    Color BLUE_VIOLET = blueViolet;

    Color brown = new Color(0xa52a2a);
    @MireMexLegacyAPI
    Color BROWN = brown;

    Color burlyWood = new Color(0xdeb887);
    @MireMexLegacyAPI
    Color BURLY_WOOD = burlyWood;

    Color cadetBlue = new Color(0x5f9ea0);
    @MireMexLegacyAPI
    Color CADET_BLUE = cadetBlue;

    Color chartreuse = new Color(0x7fff00);
    @MireMexLegacyAPI
    Color CHARTREUSE = chartreuse;

    Color chocolate = new Color(0xd2691e);
    @MireMexLegacyAPI
    Color CHOCOLATE = chocolate;

    Color coral = new Color(0xff7f50);
    @MireMexLegacyAPI
    Color CORAL = coral;

    Color cornflowerBlue = new Color(0x6495ed);
    @MireMexLegacyAPI
    Color CORNFLOWER_BLUE = cornflowerBlue;

    Color cornsilk = new Color(0xfff8dc);
    @MireMexLegacyAPI
    Color CORNSILK = cornsilk;

    Color crimson = new Color(0xdc143c);
    @MireMexLegacyAPI
    Color CRIMSON = crimson;

    /**
     * cyan is the name the tables give to the value it shares with aqua, because only cyan appears
     * in the Names arrays.
     */
    Color cyan = new Color(0x00ffff);
    @MireMexLegacyAPI
    Color CYAN = cyan;

    Color darkBlue = new Color(0x00008b);
    @MireMexLegacyAPI
    Color DARK_BLUE = darkBlue;

    Color darkCyan = new Color(0x008b8b);
    @MireMexLegacyAPI
    Color DARK_CYAN = darkCyan;

    Color darkGoldenRod = new Color(0xb8860b);
    @MireMexLegacyAPI
    Color DARK_GOLDENROD = darkGoldenRod;

    Color darkGray = new Color(0x404040);
    @MireMexLegacyAPI
    Color DARK_GRAY = darkGray;

    Color darkGreen = new Color(0x006400);
    @MireMexLegacyAPI
    Color DARK_GREEN = darkGreen;

    Color darkKhaki = new Color(0xbdb76b);
    @MireMexLegacyAPI
    Color DARK_KHAKI = darkKhaki;

    Color darkMagenta = new Color(0x8b008b);
    @MireMexLegacyAPI
    Color DARK_MAGENTA = darkMagenta;

    Color darkOliveGreen = new Color(0x556b2f);
    @MireMexLegacyAPI
    Color DARK_OLIVE_GREEN = darkOliveGreen;

    Color darkOrange = new Color(0xff8c00);
    @MireMexLegacyAPI
    Color DARK_ORANGE = darkOrange;

    Color darkOrchid = new Color(0x9932cc);
    @MireMexLegacyAPI
    Color DARK_ORCHID = darkOrchid;

    Color darkRed = new Color(0x8b0000);
    @MireMexLegacyAPI
    Color DARK_RED = darkRed;

    Color darkSalmon = new Color(0xe9967a);
    @MireMexLegacyAPI
    Color DARK_SALMON = darkSalmon;

    Color darkSeaGreen = new Color(0x8fbc8f);
    @MireMexLegacyAPI
    Color DARK_SEA_GREEN = darkSeaGreen;

    Color darkSlateBlue = new Color(0x483d8b);
    @MireMexLegacyAPI
    Color DARK_SLATE_BLUE = darkSlateBlue;

    Color darkSlateGray = new Color(0x2f4f4f);
    @MireMexLegacyAPI
    Color DARK_SLATE_GRAY = darkSlateGray;

    Color darkTurquoise = new Color(0x00ced1);
    @MireMexLegacyAPI
    Color DARK_TURQUOISE = darkTurquoise;

    Color darkViolet = new Color(0x9400d3);
    @MireMexLegacyAPI
    Color DARK_VIOLET = darkViolet;

    Color deepPink = new Color(0xff1493);
    @MireMexLegacyAPI
    Color DEEP_PINK = deepPink;

    Color deepSkyBlue = new Color(0x00bfff);
    @MireMexLegacyAPI
    Color DEEP_SKY_BLUE = deepSkyBlue;

    Color dimGray = new Color(0x696969);
    @MireMexLegacyAPI
    Color DIM_GRAY = dimGray;

    Color dodgerBlue = new Color(0x1e90ff);
    @MireMexLegacyAPI
    Color DODGER_BLUE = dodgerBlue;

    Color feldspar = new Color(0xd19275);
    @MireMexLegacyAPI
    Color FELDSPAR = feldspar;

    Color fireBrick = new Color(0xb22222);
    @MireMexLegacyAPI
    Color FIRE_BRICK = fireBrick;

    Color floralWhite = new Color(0xfffaf0);
    @MireMexLegacyAPI
    Color FLORAL_WHITE = floralWhite;

    Color forestGreen = new Color(0x228b22);
    @MireMexLegacyAPI
    Color FOREST_GREEN = forestGreen;

    /**
     * fuchsia shares its value with magenta and, like aqua, has no entry in the name tables, so
     * stringColorConstantToInt("fuchsia") returns null even though the field exists.
     */
    Color fuchsia = new Color(0xff00ff);
    @MireMexLegacyAPI
    Color FUCHSIA = fuchsia;

    Color gainsboro = new Color(0xdcdcdc);
    @MireMexLegacyAPI
    Color GAINSBORO = gainsboro;

    Color ghostWhite = new Color(0xf8f8ff);
    @MireMexLegacyAPI
    Color GHOST_WHITE = ghostWhite;

    Color gold = new Color(0xffd700);
    @MireMexLegacyAPI
    Color GOLD = gold;

    Color goldenRod = new Color(0xdaa520);
    @MireMexLegacyAPI
    Color GOLDEN_ROD = goldenRod;

    Color gray = new Color(0x808080);
    @MireMexLegacyAPI
    Color GRAY = gray;

    Color green = new Color(0x008000);
    @MireMexLegacyAPI
    Color GREEN = green;

    Color greenYellow = new Color(0xadff2f);
    @MireMexLegacyAPI
    Color GREEN_YELLOW = greenYellow;

    Color honeyDew = new Color(0xf0fff0);
    @MireMexLegacyAPI
    Color HONEY_DEW = honeyDew;

    Color hotPink = new Color(0xff69b4);
    @MireMexLegacyAPI
    Color HOT_PINK = hotPink;

    Color indianRed = new Color(0xcd5c5c);
    @MireMexLegacyAPI
    Color INDIAN_RED = indianRed;

    Color indigo = new Color(0x4b0082);
    @MireMexLegacyAPI
    Color INDIGO = indigo;

    Color ivory = new Color(0xfffff0);
    @MireMexLegacyAPI
    Color IVORY = ivory;

    Color khaki = new Color(0xf0e68c);
    @MireMexLegacyAPI
    Color KHAKI = khaki;

    Color lavender = new Color(0xe6e6fa);
    @MireMexLegacyAPI
    Color LAVENDER = lavender;

    Color lavenderBlush = new Color(0xfff0f5);
    @MireMexLegacyAPI
    Color LAVENDER_BLUSH = lavenderBlush;

    Color lawnGreen = new Color(0x7cfc00);
    @MireMexLegacyAPI
    Color LAWN_GREEN = lawnGreen;

    Color lemonChiffon = new Color(0xfffacd);
    @MireMexLegacyAPI
    Color LEMON_CHIFFON = lemonChiffon;

    Color lightBlue = new Color(0xadd8e6);
    @MireMexLegacyAPI
    Color LIGHT_BLUE = lightBlue;

    Color lightCoral = new Color(0xf08080);
    @MireMexLegacyAPI
    Color LIGHT_CORAL = lightCoral;

    Color lightCyan = new Color(0xe0ffff);
    @MireMexLegacyAPI
    Color LIGHT_CYAN = lightCyan;

    Color lightGoldenRodYellow = new Color(0xfafad2);
    @MireMexLegacyAPI
    Color LIGHT_GOLDEN_ROD_YELLOW = lightGoldenRodYellow;

    /**
     * The name tables key this entry as "lightGrey", spelled as the field is, so a lookup of any
     * other spelling of the name returns null.
     */
    Color lightGrey = new Color(0xd3d3d3);
    @MireMexLegacyAPI
    Color LIGHT_GREY = lightGrey;

    Color lightGreen = new Color(0x90ee90);
    @MireMexLegacyAPI
    Color LIGHT_GREEN = lightGreen;

    Color lightPink = new Color(0xffb6c1);
    @MireMexLegacyAPI
    Color LIGHT_PINK = lightPink;

    Color lightSalmon = new Color(0xffa07a);
    @MireMexLegacyAPI
    Color LIGHT_SALMON = lightSalmon;

    Color lightSeaGreen = new Color(0x20b2aa);
    @MireMexLegacyAPI
    Color LIGHT_SEA_GREEN = lightSeaGreen;

    Color lightSkyBlue = new Color(0x87cefa);
    @MireMexLegacyAPI
    Color LIGHT_SKY_BLUE = lightSkyBlue;

    Color lightSlateBlue = new Color(0x8470ff);
    @MireMexLegacyAPI
    Color LIGHT_SLATE_BLUE = lightSlateBlue;

    Color lightSlateGray = new Color(0x778899);
    @MireMexLegacyAPI
    Color LIGHT_SLATE_GRAY = lightSlateGray;

    Color lightSteelBlue = new Color(0xb0c4de);
    @MireMexLegacyAPI
    Color LIGHT_STEEL_BLUE = lightSteelBlue;

    Color lightYellow = new Color(0xffffe0);
    @MireMexLegacyAPI
    Color LIGHT_YELLOW = lightYellow;

    Color lime = new Color(0x00ff00);
    @MireMexLegacyAPI
    Color LIME = lime;

    Color limeGreen = new Color(0x32cd32);
    @MireMexLegacyAPI
    Color LIME_GREEN = limeGreen;

    Color linen = new Color(0xfaf0e6);
    @MireMexLegacyAPI
    Color LINEN = linen;

    /**
     * magenta carries the value it shares with fuchsia, and its name is the one
     * intColorConstantToString returns for 0xffff00ff.
     */
    Color magenta = new Color(0xff00ff);
    @MireMexLegacyAPI
    Color MAGENTA = magenta;

    Color maroon = new Color(0x800000);
    @MireMexLegacyAPI
    Color MAROON = maroon;

    Color mediumAquaMarine = new Color(0x66cdaa);
    @MireMexLegacyAPI
    Color MEDIUM_AQUA_MARINE = mediumAquaMarine;

    Color mediumBlue = new Color(0x0000cd);
    @MireMexLegacyAPI
    Color MEDIUM_BLUE = mediumBlue;

    Color mediumOrchid = new Color(0xba55d3);
    @MireMexLegacyAPI
    Color MEDIUM_ORCHID = mediumOrchid;

    Color mediumPurple = new Color(0x9370d8);
    @MireMexLegacyAPI
    Color MEDIUM_PURPLE = mediumPurple;

    Color mediumSeaGreen = new Color(0x3cb371);
    @MireMexLegacyAPI
    Color MEDIUM_SEAGREEN = mediumSeaGreen;

    Color mediumSlateBlue = new Color(0x7b68ee);
    @MireMexLegacyAPI
    Color MEDIUM_SLATEBLUE = mediumSlateBlue;

    Color mediumSpringGreen = new Color(0x00fa9a);
    @MireMexLegacyAPI
    Color MEDIUM_SPRINGGREEN = mediumSpringGreen;

    Color mediumTurquoise = new Color(0x48d1cc);
    @MireMexLegacyAPI
    Color MEDIUM_TURQUOISE = mediumTurquoise;

    Color mediumVioletRed = new Color(0xc71585);
    @MireMexLegacyAPI
    Color MEDIUM_VIOLETRED = mediumVioletRed;

    Color midnightBlue = new Color(0x191970);
    @MireMexLegacyAPI
    Color MIDNIGHT_BLUE = midnightBlue;

    Color mintCream = new Color(0xf5fffa);
    @MireMexLegacyAPI
    Color MINT_CREAM = mintCream;

    Color mistyRose = new Color(0xffe4e1);
    @MireMexLegacyAPI
    Color MISTY_ROSE = mistyRose;

    Color moccasin = new Color(0xffe4b5);
    @MireMexLegacyAPI
    Color MOCCASIN = moccasin;

    Color navajoWhite = new Color(0xffdead);
    @MireMexLegacyAPI
    Color NAVAJO_WHITE = navajoWhite;

    Color navy = new Color(0x000080);
    @MireMexLegacyAPI
    Color NAVY = navy;

    Color oldLace = new Color(0xfdf5e6);
    @MireMexLegacyAPI
    Color OLD_LACE = oldLace;

    Color olive = new Color(0x808000);
    @MireMexLegacyAPI
    Color OLIVE = olive;

    Color oliveDrab = new Color(0x6b8e23);
    @MireMexLegacyAPI
    Color OLIVE_DRAB = oliveDrab;

    Color orange = new Color(0xffa500);
    @MireMexLegacyAPI
    Color ORANGE = orange;

    Color orangeRed = new Color(0xff4500);
    @MireMexLegacyAPI
    Color ORANGE_RED = orangeRed;

    Color orchid = new Color(0xda70d6);
    @MireMexLegacyAPI
    Color ORCHID = orchid;

    Color paleGoldenRod = new Color(0xeee8aa);
    @MireMexLegacyAPI
    Color PALE_GOLDEN_ROD = paleGoldenRod;

    Color paleGreen = new Color(0x98fb98);
    @MireMexLegacyAPI
    Color PALE_GREEN = paleGreen;

    Color paleTurquoise = new Color(0xafeeee);
    @MireMexLegacyAPI
    Color PALE_TURQUOISE = paleTurquoise;

    Color paleVioletRed = new Color(0xd87093);
    @MireMexLegacyAPI
    Color PALE_VIOLET_RED = paleVioletRed;

    Color papayaWhip = new Color(0xffefd5);
    @MireMexLegacyAPI
    Color PAPAYA_WHIP = papayaWhip;

    Color peachPuff = new Color(0xffdab9);
    @MireMexLegacyAPI
    Color PEACH_PUFF = peachPuff;

    Color peru = new Color(0xcd853f);
    @MireMexLegacyAPI
    Color PERU = peru;

    Color pink = new Color(0xffc0cb);
    @MireMexLegacyAPI
    Color PINK = pink;

    Color plum = new Color(0xdda0dd);
    @MireMexLegacyAPI
    Color PLUM = plum;

    Color powderBlue = new Color(0xb0e0e6);
    @MireMexLegacyAPI
    Color POWDER_BLUE = powderBlue;

    Color purple = new Color(0x800080);
    @MireMexLegacyAPI
    Color PURPLE = purple;

    Color red = new Color(0xff0000);
    @MireMexLegacyAPI
    Color RED = red;

    Color rosyBrown = new Color(0xbc8f8f);
    @MireMexLegacyAPI
    Color ROSY_BROWN = rosyBrown;

    Color royalBlue = new Color(0x4169e1);
    @MireMexLegacyAPI
    Color ROYAL_BLUE = royalBlue;

    Color saddleBrown = new Color(0x8b4513);
    @MireMexLegacyAPI
    Color SADDLE_BROWN = saddleBrown;

    Color salmon = new Color(0xfa8072);
    @MireMexLegacyAPI
    Color SALMON = salmon;

    Color sandyBrown = new Color(0xf4a460);
    @MireMexLegacyAPI
    Color SANDY_BROWN = sandyBrown;

    Color seaGreen = new Color(0x2e8b57);
    @MireMexLegacyAPI
    Color SEA_GREEN = seaGreen;

    Color seaShell = new Color(0xfff5ee);
    @MireMexLegacyAPI
    Color SEA_SHELL = seaShell;

    Color sienna = new Color(0xa0522d);
    @MireMexLegacyAPI
    Color SIENNA = sienna;

    Color silver = new Color(0xc0c0c0);
    @MireMexLegacyAPI
    Color SILVER = silver;

    Color skyBlue = new Color(0x87ceeb);
    @MireMexLegacyAPI
    Color SKY_BLUE = skyBlue;

    Color slateBlue = new Color(0x6a5acd);
    @MireMexLegacyAPI
    Color SLATE_BLUE = slateBlue;

    Color slateGray = new Color(0x708090);
    @MireMexLegacyAPI
    Color SLATE_GRAY = slateGray;

    Color snow = new Color(0xfffafa);
    @MireMexLegacyAPI
    Color SNOW = snow;

    Color springGreen = new Color(0x00ff7f);
    @MireMexLegacyAPI
    Color SPRING_GREEN = springGreen;

    Color steelBlue = new Color(0x4682b4);
    @MireMexLegacyAPI
    Color STEEL_BLUE = steelBlue;

    Color tan = new Color(0xd2b48c);
    @MireMexLegacyAPI
    Color TAN = tan;

    Color teal = new Color(0x008080);
    @MireMexLegacyAPI
    Color TEAL = teal;

    Color thistle = new Color(0xd8bfd8);
    @MireMexLegacyAPI
    Color THISTLE = thistle;

    Color tomato = new Color(0xff6347);
    @MireMexLegacyAPI
    Color TOMATO = tomato;

    Color turquoise = new Color(0x40e0d0);
    @MireMexLegacyAPI
    Color TURQUOISE = turquoise;

    Color violet = new Color(0xee82ee);
    @MireMexLegacyAPI
    Color VIOLET = violet;

    Color violetRed = new Color(0xd02090);
    @MireMexLegacyAPI
    Color VIOLET_RED = violetRed;

    Color wheat = new Color(0xf5deb3);
    @MireMexLegacyAPI
    Color WHEAT = wheat;

    /**
     * white's getRGB() is 0xffffffff, the int -1, which is the key intColorConstantToString needs
     * in order to return "white".
     */
    Color white = new Color(0xffffff);
    @MireMexLegacyAPI
    Color WHITE = white;

    Color whiteSmoke = new Color(0xf5f5f5);
    @MireMexLegacyAPI
    Color WHITE_SMOKE = whiteSmoke;

    Color yellow = new Color(0xffff00);
    @MireMexLegacyAPI
    Color YELLOW = yellow;

    Color yellowGreen = new Color(0x9acd32);
    @MireMexLegacyAPI
    Color YELLOW_GREEN = yellowGreen;

    /**
     * transparent has alpha 0, so its getRGB() is 0. It is not in the name tables, and
     * intColorConstantToString(0) returns null.
     */
    Color transparent = new Color(0, 0, 0, 0);
    @MireMexLegacyAPI
    Color TRANSPARENT = transparent;

    /**
     * controlDefault is null rather than a Color, and its upper-case alias is null too. It is kept
     * out of the name tables; listing it there would make getRGB() throw a NullPointerException
     * inside the Names static initializer.
     */
    Color controlDefault = null;
    @MireMexLegacyAPI
    Color CONTROL_DEFAULT = controlDefault;

    /**
     * The last three colors are also the last entries of both Names arrays, so they can be looked
     * up by name and by value like the rest.
     */
    Color aliceBlue = new Color(0xe9f6fe);
    @MireMexLegacyAPI
    Color ALICE_BLUE = aliceBlue;

    Color teaGreen = new Color(0xc9fdc9);
    @MireMexLegacyAPI
    Color TEA_GREEN = teaGreen;

    Color uranianBlue = new Color(0xb8e2fc);
    @MireMexLegacyAPI
    Color URANIAN_BLUE = uranianBlue;

    /**
     * Returns the name of the named color with this ARGB value (as Color.getRGB() gives it), or null.
     */
    static String intColorConstantToString(int rgb) {
        // The key must include the alpha byte. red is found under 0xffff0000 (the int -65536),
        // while intColorConstantToString(0xff0000) returns null because every listed color is
        // opaque and none has a zero top byte.
        return Names.INT_TO_NAME.get(rgb);
    }

    /**
     * Returns the ARGB value of the named color (case-sensitive, as the camel-case fields), or null.
     */
    static Integer stringColorConstantToInt(String name) {
        // Only the camel-case strings of the names array match. "RED" or "Red" return null even
        // though the field RED exists, and an unknown or null name also returns null, since
        // HashMap.get finds no such key and no null key is ever stored.
        return Names.NAME_TO_INT.get(name);
    }

    /** The name tables; aqua and fuchsia share values with cyan and magenta and are left out. */
    final class Names {
        /**
         * Maps the getRGB() of each listed color to its camel-case name. If two listed colors had
         * equal values, the later put in the loop would replace the earlier name; this is why only
         * one of aqua and cyan is listed.
         */
        static final Map<Integer, String> INT_TO_NAME = new HashMap<>();
        /**
         * The reverse map, keyed by the exact strings of the names array, so a name's case and
         * spelling must match an entry there.
         */
        static final Map<String, Integer> NAME_TO_INT = new HashMap<>();

        static {
            // colors and names are parallel arrays: entry i of one belongs with entry i of the
            // other. Adding or removing a color means editing both at the same index; otherwise
            // every later entry pairs a value with the wrong name.
            Color[] colors = {
                    antiqueWhite, aquamarine, azure, beige, bisque, black,
                    blanchedAlmond, blue, blueViolet, brown, burlyWood, cadetBlue,
                    chartreuse, chocolate, coral, cornflowerBlue, cornsilk, crimson,
                    cyan, darkBlue, darkCyan, darkGoldenRod, darkGray, darkGreen,
                    darkKhaki, darkMagenta, darkOliveGreen, darkOrange, darkOrchid, darkRed,
                    darkSalmon, darkSeaGreen, darkSlateBlue, darkSlateGray, darkTurquoise, darkViolet,
                    deepPink, deepSkyBlue, dimGray, dodgerBlue, feldspar, fireBrick,
                    floralWhite, forestGreen, gainsboro, ghostWhite, gold, goldenRod,
                    gray, green, greenYellow, honeyDew, hotPink, indianRed,
                    indigo, ivory, khaki, lavender, lavenderBlush, lawnGreen,
                    lemonChiffon, lightBlue, lightCoral, lightCyan, lightGoldenRodYellow, lightGrey,
                    lightGreen, lightPink, lightSalmon, lightSeaGreen, lightSkyBlue, lightSlateBlue,
                    lightSlateGray, lightSteelBlue, lightYellow, lime, limeGreen, linen,
                    magenta, maroon, mediumAquaMarine, mediumBlue, mediumOrchid, mediumPurple,
                    mediumSeaGreen, mediumSlateBlue, mediumSpringGreen, mediumTurquoise, mediumVioletRed, midnightBlue,
                    mintCream, mistyRose, moccasin, navajoWhite, navy, oldLace,
                    olive, oliveDrab, orange, orangeRed, orchid, paleGoldenRod,
                    paleGreen, paleTurquoise, paleVioletRed, papayaWhip, peachPuff, peru,
                    pink, plum, powderBlue, purple, red, rosyBrown,
                    royalBlue, saddleBrown, salmon, sandyBrown, seaGreen, seaShell,
                    sienna, silver, skyBlue, slateBlue, slateGray, snow,
                    springGreen, steelBlue, tan, teal, thistle, tomato,
                    turquoise, violet, violetRed, wheat, white, whiteSmoke,
                    yellow, yellowGreen, aliceBlue, teaGreen, uranianBlue,
            };
            // Must have at least as many entries as colors, since the loop indexes it up to
            // colors.length. A shorter array would throw ArrayIndexOutOfBoundsException during
            // class initialization, so the first use of Names fails with
            // ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
            String[] names = {
                    "antiqueWhite", "aquamarine", "azure", "beige", "bisque", "black",
                    "blanchedAlmond", "blue", "blueViolet", "brown", "burlyWood", "cadetBlue",
                    "chartreuse", "chocolate", "coral", "cornflowerBlue", "cornsilk", "crimson",
                    "cyan", "darkBlue", "darkCyan", "darkGoldenRod", "darkGray", "darkGreen",
                    "darkKhaki", "darkMagenta", "darkOliveGreen", "darkOrange", "darkOrchid", "darkRed",
                    "darkSalmon", "darkSeaGreen", "darkSlateBlue", "darkSlateGray", "darkTurquoise", "darkViolet",
                    "deepPink", "deepSkyBlue", "dimGray", "dodgerBlue", "feldspar", "fireBrick",
                    "floralWhite", "forestGreen", "gainsboro", "ghostWhite", "gold", "goldenRod",
                    "gray", "green", "greenYellow", "honeyDew", "hotPink", "indianRed",
                    "indigo", "ivory", "khaki", "lavender", "lavenderBlush", "lawnGreen",
                    "lemonChiffon", "lightBlue", "lightCoral", "lightCyan", "lightGoldenRodYellow", "lightGrey",
                    "lightGreen", "lightPink", "lightSalmon", "lightSeaGreen", "lightSkyBlue", "lightSlateBlue",
                    "lightSlateGray", "lightSteelBlue", "lightYellow", "lime", "limeGreen", "linen",
                    "magenta", "maroon", "mediumAquaMarine", "mediumBlue", "mediumOrchid", "mediumPurple",
                    "mediumSeaGreen", "mediumSlateBlue", "mediumSpringGreen", "mediumTurquoise", "mediumVioletRed", "midnightBlue",
                    "mintCream", "mistyRose", "moccasin", "navajoWhite", "navy", "oldLace",
                    "olive", "oliveDrab", "orange", "orangeRed", "orchid", "paleGoldenRod",
                    "paleGreen", "paleTurquoise", "paleVioletRed", "papayaWhip", "peachPuff", "peru",
                    "pink", "plum", "powderBlue", "purple", "red", "rosyBrown",
                    "royalBlue", "saddleBrown", "salmon", "sandyBrown", "seaGreen", "seaShell",
                    "sienna", "silver", "skyBlue", "slateBlue", "slateGray", "snow",
                    "springGreen", "steelBlue", "tan", "teal", "thistle", "tomato",
                    "turquoise", "violet", "violetRed", "wheat", "white", "whiteSmoke",
                    "yellow", "yellowGreen", "aliceBlue", "teaGreen", "uranianBlue",
            };
            // The loop runs over colors.length, so any extra strings at the end of names would be
            // silently ignored rather than reported.
            for (int i = 0; i < colors.length; i++) {
                // getRGB() includes the alpha byte, so both maps store ARGB values, and the two
                // puts keep each pair consistent in both directions.
                INT_TO_NAME.put(colors[i].getRGB(), names[i]);
                NAME_TO_INT.put(names[i], colors[i].getRGB());
            }
        }

        /**
         * The private constructor keeps Names from being instantiated; the class only carries the
         * static tables.
         */
        private Names() {
        }
    }
}
