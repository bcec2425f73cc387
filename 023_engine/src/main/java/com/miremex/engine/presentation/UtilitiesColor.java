/*
 * Defines a palette of named AWT colors, each reachable through a camel-case field and an
 * upper-case alias marked with MireMexLegacyAPI, plus default colors for markup and GIS drawing
 * and a set of Texture descriptors. Static initialization runs in textual order: the color fields
 * first, then the textures, whose creation reads a listing resource through findTextureUrl and its
 * mutable lookup state, then the static blocks that build name/ARGB maps, two 140-entry index
 * tables in matching order, and a map of textures. The public methods only read those structures,
 * or derive new Color objects by interpolation, alpha changes, channel scaling and hue stepping.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Color;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class which contains helpful color constants and utility methods such as color conversion
 *
 */
public final class UtilitiesColor {
  /**
   * Throwing here rather than leaving an empty body means even a reflective call to this
   * constructor fails, so the class can only be used through its static members.
   */
  private UtilitiesColor() {
    throw new UnsupportedOperationException();
  }

  // Named colors
  public static final Color antiqueWhite = new Color(0xfaebd7);
  /**
   * Each upper-case constant holds the very same instance as its camel-case twin, so == is true
   * between them. Colors built with the one-int constructor are opaque: it ignores bits 24 to 31
   * and sets alpha to 255, so antiqueWhite.getRGB() is 0xfffaebd7.
   */
  @MireMexLegacyAPI
  public static final Color ANTIQUE_WHITE = antiqueWhite;

  /**
   * aqua has the same RGB as cyan and is left out of both lookup maps, so
   * intColorConstantToString(aqua.getRGB()) returns "cyan" and stringColorConstantToInt("aqua")
   * returns null.
   */
  public static final Color aqua = new Color(0x00ffff);
  @MireMexLegacyAPI
  public static final Color AQUA = aqua;

  public static final Color aquamarine = new Color(0x7fffd4);
  @MireMexLegacyAPI
  public static final Color AQUAMARINE = aquamarine;

  public static final Color azure = new Color(0xf0ffff);
  @MireMexLegacyAPI
  public static final Color AZURE = azure;

  public static final Color beige = new Color(0xf5f5dc);
  @MireMexLegacyAPI
  public static final Color BEIGE = beige;

  public static final Color bisque = new Color(0xffe4c4);
  @MireMexLegacyAPI
  public static final Color BISQUE = bisque;

  /**
   * Opaque black reports getRGB() 0xff000000 (negative as an int), not 0, which is what the lookup
   * maps are keyed on.
   */
  public static final Color black = new Color(0x000000);
  @MireMexLegacyAPI
  public static final Color BLACK = black;

  public static final Color blanchedAlmond = new Color(0xffebcd);
  @MireMexLegacyAPI
  public static final Color BLANCHED_ALMOND = blanchedAlmond;

  public static final Color blue = new Color(0x0000ff);
  @MireMexLegacyAPI
  public static final Color BLUE = blue;

  public static final Color blueViolet = new Color(0x8a2be2);
  @MireMexLegacyAPI
  public static final Color BLUE_VIOLET = blueViolet;

  public static final Color brown = new Color(0xa52a2a);
  @MireMexLegacyAPI
  public static final Color BROWN = brown;

  public static final Color burlyWood = new Color(0xdeb887);
  @MireMexLegacyAPI
  public static final Color BURLY_WOOD = burlyWood;

  public static final Color cadetBlue = new Color(0x5f9ea0);
  @MireMexLegacyAPI
  public static final Color CADET_BLUE = cadetBlue;

  public static final Color chartreuse = new Color(0x7fff00);
  @MireMexLegacyAPI
  public static final Color CHARTREUSE = chartreuse;

  public static final Color chocolate = new Color(0xd2691e);
  @MireMexLegacyAPI
  public static final Color CHOCOLATE = chocolate;

  public static final Color coral = new Color(0xff7f50);
  @MireMexLegacyAPI
  public static final Color CORAL = coral;

  public static final Color cornflowerBlue = new Color(0x6495ed);
  @MireMexLegacyAPI
  public static final Color CORNFLOWER_BLUE = cornflowerBlue;

  public static final Color cornsilk = new Color(0xfff8dc);
  @MireMexLegacyAPI
  public static final Color CORNSILK = cornsilk;

  public static final Color crimson = new Color(0xdc143c);
  @MireMexLegacyAPI
  public static final Color CRIMSON = crimson;

  /**
   * cyan is the name the lookup maps use for the value it shares with aqua.
   */
  public static final Color cyan = new Color(0x00ffff);
  @MireMexLegacyAPI
  public static final Color CYAN = cyan;

  public static final Color darkBlue = new Color(0x00008b);
  @MireMexLegacyAPI
  public static final Color DARK_BLUE = darkBlue;

  public static final Color darkCyan = new Color(0x008b8b);
  @MireMexLegacyAPI
  public static final Color DARK_CYAN = darkCyan;

  public static final Color darkGoldenRod = new Color(0xb8860b);
  @MireMexLegacyAPI
  public static final Color DARK_GOLDENROD = darkGoldenRod;

  public static final Color darkGray = new Color(0x404040);
  @MireMexLegacyAPI
  public static final Color DARK_GRAY = darkGray;

  public static final Color darkGreen = new Color(0x006400);
  @MireMexLegacyAPI
  public static final Color DARK_GREEN = darkGreen;

  public static final Color darkKhaki = new Color(0xbdb76b);
  @MireMexLegacyAPI
  public static final Color DARK_KHAKI = darkKhaki;

  public static final Color darkMagenta = new Color(0x8b008b);
  @MireMexLegacyAPI
  public static final Color DARK_MAGENTA = darkMagenta;

  public static final Color darkOliveGreen = new Color(0x556b2f);
  @MireMexLegacyAPI
  public static final Color DARK_OLIVE_GREEN = darkOliveGreen;

  public static final Color darkOrange = new Color(0xff8c00);
  @MireMexLegacyAPI
  public static final Color DARK_ORANGE = darkOrange;

  public static final Color darkOrchid = new Color(0x9932cc);
  @MireMexLegacyAPI
  public static final Color DARK_ORCHID = darkOrchid;

  public static final Color darkRed = new Color(0x8b0000);
  @MireMexLegacyAPI
  public static final Color DARK_RED = darkRed;

  public static final Color darkSalmon = new Color(0xe9967a);
  @MireMexLegacyAPI
  public static final Color DARK_SALMON = darkSalmon;

  public static final Color darkSeaGreen = new Color(0x8fbc8f);
  @MireMexLegacyAPI
  public static final Color DARK_SEA_GREEN = darkSeaGreen;

  public static final Color darkSlateBlue = new Color(0x483d8b);
  @MireMexLegacyAPI
  public static final Color DARK_SLATE_BLUE = darkSlateBlue;

  public static final Color darkSlateGray = new Color(0x2f4f4f);
  @MireMexLegacyAPI
  public static final Color DARK_SLATE_GRAY = darkSlateGray;

  public static final Color darkTurquoise = new Color(0x00ced1);
  @MireMexLegacyAPI
  public static final Color DARK_TURQUOISE = darkTurquoise;

  public static final Color darkViolet = new Color(0x9400d3);
  @MireMexLegacyAPI
  public static final Color DARK_VIOLET = darkViolet;

  public static final Color deepPink = new Color(0xff1493);
  @MireMexLegacyAPI
  public static final Color DEEP_PINK = deepPink;

  public static final Color deepSkyBlue = new Color(0x00bfff);
  @MireMexLegacyAPI
  public static final Color DEEP_SKY_BLUE = deepSkyBlue;

  public static final Color dimGray = new Color(0x696969);
  @MireMexLegacyAPI
  public static final Color DIM_GRAY = dimGray;

  public static final Color dodgerBlue = new Color(0x1e90ff);
  @MireMexLegacyAPI
  public static final Color DODGER_BLUE = dodgerBlue;

  public static final Color feldspar = new Color(0xd19275);
  @MireMexLegacyAPI
  public static final Color FELDSPAR = feldspar;

  public static final Color fireBrick = new Color(0xb22222);
  @MireMexLegacyAPI
  public static final Color FIRE_BRICK = fireBrick;

  public static final Color floralWhite = new Color(0xfffaf0);
  @MireMexLegacyAPI
  public static final Color FLORAL_WHITE = floralWhite;

  public static final Color forestGreen = new Color(0x228b22);
  @MireMexLegacyAPI
  public static final Color FOREST_GREEN = forestGreen;

  /**
   * fuchsia shares its RGB with magenta and is absent from both lookup maps and both index tables;
   * only magenta is registered for that value.
   */
  public static final Color fuchsia = new Color(0xff00ff);
  @MireMexLegacyAPI
  public static final Color FUCHSIA = fuchsia;

  public static final Color gainsboro = new Color(0xdcdcdc);
  @MireMexLegacyAPI
  public static final Color GAINSBORO = gainsboro;

  public static final Color ghostWhite = new Color(0xf8f8ff);
  @MireMexLegacyAPI
  public static final Color GHOST_WHITE = ghostWhite;

  public static final Color gold = new Color(0xffd700);
  @MireMexLegacyAPI
  public static final Color GOLD = gold;

  public static final Color goldenRod = new Color(0xdaa520);
  @MireMexLegacyAPI
  public static final Color GOLDEN_ROD = goldenRod;

  public static final Color gray = new Color(0x808080);
  @MireMexLegacyAPI
  public static final Color GRAY = gray;

  public static final Color green = new Color(0x008000);
  @MireMexLegacyAPI
  public static final Color GREEN = green;

  public static final Color greenYellow = new Color(0xadff2f);
  @MireMexLegacyAPI
  public static final Color GREEN_YELLOW = greenYellow;

  public static final Color honeyDew = new Color(0xf0fff0);
  @MireMexLegacyAPI
  public static final Color HONEY_DEW = honeyDew;

  public static final Color hotPink = new Color(0xff69b4);
  @MireMexLegacyAPI
  public static final Color HOT_PINK = hotPink;

  public static final Color indianRed = new Color(0xcd5c5c);
  @MireMexLegacyAPI
  public static final Color INDIAN_RED = indianRed;

  public static final Color indigo = new Color(0x4b0082);
  @MireMexLegacyAPI
  public static final Color INDIGO = indigo;

  public static final Color ivory = new Color(0xfffff0);
  @MireMexLegacyAPI
  public static final Color IVORY = ivory;

  public static final Color khaki = new Color(0xf0e68c);
  @MireMexLegacyAPI
  public static final Color KHAKI = khaki;

  public static final Color lavender = new Color(0xe6e6fa);
  @MireMexLegacyAPI
  public static final Color LAVENDER = lavender;

  public static final Color lavenderBlush = new Color(0xfff0f5);
  @MireMexLegacyAPI
  public static final Color LAVENDER_BLUSH = lavenderBlush;

  public static final Color lawnGreen = new Color(0x7cfc00);
  @MireMexLegacyAPI
  public static final Color LAWN_GREEN = lawnGreen;

  public static final Color lemonChiffon = new Color(0xfffacd);
  @MireMexLegacyAPI
  public static final Color LEMON_CHIFFON = lemonChiffon;

  public static final Color lightBlue = new Color(0xadd8e6);
  @MireMexLegacyAPI
  public static final Color LIGHT_BLUE = lightBlue;

  public static final Color lightCoral = new Color(0xf08080);
  @MireMexLegacyAPI
  public static final Color LIGHT_CORAL = lightCoral;

  public static final Color lightCyan = new Color(0xe0ffff);
  @MireMexLegacyAPI
  public static final Color LIGHT_CYAN = lightCyan;

  public static final Color lightGoldenRodYellow = new Color(0xfafad2);
  @MireMexLegacyAPI
  public static final Color LIGHT_GOLDEN_ROD_YELLOW = lightGoldenRodYellow;

  public static final Color lightGrey = new Color(0xd3d3d3);
  @MireMexLegacyAPI
  public static final Color LIGHT_GREY = lightGrey;

  public static final Color lightGreen = new Color(0x90ee90);
  @MireMexLegacyAPI
  public static final Color LIGHT_GREEN = lightGreen;

  public static final Color lightPink = new Color(0xffb6c1);
  @MireMexLegacyAPI
  public static final Color LIGHT_PINK = lightPink;

  public static final Color lightSalmon = new Color(0xffa07a);
  @MireMexLegacyAPI
  public static final Color LIGHT_SALMON = lightSalmon;

  public static final Color lightSeaGreen = new Color(0x20b2aa);
  @MireMexLegacyAPI
  public static final Color LIGHT_SEA_GREEN = lightSeaGreen;

  public static final Color lightSkyBlue = new Color(0x87cefa);
  @MireMexLegacyAPI
  public static final Color LIGHT_SKY_BLUE = lightSkyBlue;

  public static final Color lightSlateBlue = new Color(0x8470ff);
  @MireMexLegacyAPI
  public static final Color LIGHT_SLATE_BLUE = lightSlateBlue;

  public static final Color lightSlateGray = new Color(0x778899);
  @MireMexLegacyAPI
  public static final Color LIGHT_SLATE_GRAY = lightSlateGray;

  public static final Color lightSteelBlue = new Color(0xb0c4de);
  @MireMexLegacyAPI
  public static final Color LIGHT_STEEL_BLUE = lightSteelBlue;

  public static final Color lightYellow = new Color(0xffffe0);
  @MireMexLegacyAPI
  public static final Color LIGHT_YELLOW = lightYellow;

  public static final Color lime = new Color(0x00ff00);
  @MireMexLegacyAPI
  public static final Color LIME = lime;

  public static final Color limeGreen = new Color(0x32cd32);
  @MireMexLegacyAPI
  public static final Color LIME_GREEN = limeGreen;

  public static final Color linen = new Color(0xfaf0e6);
  @MireMexLegacyAPI
  public static final Color LINEN = linen;

  /**
   * magenta is the registered name for the value it shares with fuchsia.
   */
  public static final Color magenta = new Color(0xff00ff);
  @MireMexLegacyAPI
  public static final Color MAGENTA = magenta;

  public static final Color maroon = new Color(0x800000);
  @MireMexLegacyAPI
  public static final Color MAROON = maroon;

  public static final Color mediumAquaMarine = new Color(0x66cdaa);
  @MireMexLegacyAPI
  public static final Color MEDIUM_AQUA_MARINE = mediumAquaMarine;

  public static final Color mediumBlue = new Color(0x0000cd);
  @MireMexLegacyAPI
  public static final Color MEDIUM_BLUE = mediumBlue;

  public static final Color mediumOrchid = new Color(0xba55d3);
  @MireMexLegacyAPI
  public static final Color MEDIUM_ORCHID = mediumOrchid;

  public static final Color mediumPurple = new Color(0x9370d8);
  @MireMexLegacyAPI
  public static final Color MEDIUM_PURPLE = mediumPurple;

  public static final Color mediumSeaGreen = new Color(0x3cb371);
  @MireMexLegacyAPI
  public static final Color MEDIUM_SEAGREEN = mediumSeaGreen;

  public static final Color mediumSlateBlue = new Color(0x7b68ee);
  @MireMexLegacyAPI
  public static final Color MEDIUM_SLATEBLUE = mediumSlateBlue;

  public static final Color mediumSpringGreen = new Color(0x00fa9a);
  @MireMexLegacyAPI
  public static final Color MEDIUM_SPRINGGREEN = mediumSpringGreen;

  public static final Color mediumTurquoise = new Color(0x48d1cc);
  @MireMexLegacyAPI
  public static final Color MEDIUM_TURQUOISE = mediumTurquoise;

  public static final Color mediumVioletRed = new Color(0xc71585);
  @MireMexLegacyAPI
  public static final Color MEDIUM_VIOLETRED = mediumVioletRed;

  public static final Color midnightBlue = new Color(0x191970);
  @MireMexLegacyAPI
  public static final Color MIDNIGHT_BLUE = midnightBlue;

  public static final Color mintCream = new Color(0xf5fffa);
  @MireMexLegacyAPI
  public static final Color MINT_CREAM = mintCream;

  public static final Color mistyRose = new Color(0xffe4e1);
  @MireMexLegacyAPI
  public static final Color MISTY_ROSE = mistyRose;

  public static final Color moccasin = new Color(0xffe4b5);
  @MireMexLegacyAPI
  public static final Color MOCCASIN = moccasin;

  public static final Color navajoWhite = new Color(0xffdead);
  @MireMexLegacyAPI
  public static final Color NAVAJO_WHITE = navajoWhite;

  public static final Color navy = new Color(0x000080);
  @MireMexLegacyAPI
  public static final Color NAVY = navy;

  public static final Color oldLace = new Color(0xfdf5e6);
  @MireMexLegacyAPI
  public static final Color OLD_LACE = oldLace;

  public static final Color olive = new Color(0x808000);
  @MireMexLegacyAPI
  public static final Color OLIVE = olive;

  public static final Color oliveDrab = new Color(0x6b8e23);
  @MireMexLegacyAPI
  public static final Color OLIVE_DRAB = oliveDrab;

  public static final Color orange = new Color(0xffa500);
  @MireMexLegacyAPI
  public static final Color ORANGE = orange;

  public static final Color orangeRed = new Color(0xff4500);
  @MireMexLegacyAPI
  public static final Color ORANGE_RED = orangeRed;

  public static final Color orchid = new Color(0xda70d6);
  @MireMexLegacyAPI
  public static final Color ORCHID = orchid;

  public static final Color paleGoldenRod = new Color(0xeee8aa);
  @MireMexLegacyAPI
  public static final Color PALE_GOLDEN_ROD = paleGoldenRod;

  public static final Color paleGreen = new Color(0x98fb98);
  @MireMexLegacyAPI
  public static final Color PALE_GREEN = paleGreen;

  public static final Color paleTurquoise = new Color(0xafeeee);
  @MireMexLegacyAPI
  public static final Color PALE_TURQUOISE = paleTurquoise;

  public static final Color paleVioletRed = new Color(0xd87093);
  @MireMexLegacyAPI
  public static final Color PALE_VIOLET_RED = paleVioletRed;

  public static final Color papayaWhip = new Color(0xffefd5);
  @MireMexLegacyAPI
  public static final Color PAPAYA_WHIP = papayaWhip;

  public static final Color peachPuff = new Color(0xffdab9);
  @MireMexLegacyAPI
  public static final Color PEACH_PUFF = peachPuff;

  public static final Color peru = new Color(0xcd853f);
  @MireMexLegacyAPI
  public static final Color PERU = peru;

  public static final Color pink = new Color(0xffc0cb);
  @MireMexLegacyAPI
  public static final Color PINK = pink;

  public static final Color plum = new Color(0xdda0dd);
  @MireMexLegacyAPI
  public static final Color PLUM = plum;

  public static final Color powderBlue = new Color(0xb0e0e6);
  @MireMexLegacyAPI
  public static final Color POWDER_BLUE = powderBlue;

  public static final Color purple = new Color(0x800080);
  @MireMexLegacyAPI
  public static final Color PURPLE = purple;

  public static final Color red = new Color(0xff0000);
  @MireMexLegacyAPI
  public static final Color RED = red;

  public static final Color rosyBrown = new Color(0xbc8f8f);
  @MireMexLegacyAPI
  public static final Color ROSY_BROWN = rosyBrown;

  public static final Color royalBlue = new Color(0x4169e1);
  @MireMexLegacyAPI
  public static final Color ROYAL_BLUE = royalBlue;

  public static final Color saddleBrown = new Color(0x8b4513);
  @MireMexLegacyAPI
  public static final Color SADDLE_BROWN = saddleBrown;

  public static final Color salmon = new Color(0xfa8072);
  @MireMexLegacyAPI
  public static final Color SALMON = salmon;

  public static final Color sandyBrown = new Color(0xf4a460);
  @MireMexLegacyAPI
  public static final Color SANDY_BROWN = sandyBrown;

  public static final Color seaGreen = new Color(0x2e8b57);
  @MireMexLegacyAPI
  public static final Color SEA_GREEN = seaGreen;

  public static final Color seaShell = new Color(0xfff5ee);
  @MireMexLegacyAPI
  public static final Color SEA_SHELL = seaShell;

  public static final Color sienna = new Color(0xa0522d);
  @MireMexLegacyAPI
  public static final Color SIENNA = sienna;

  public static final Color silver = new Color(0xc0c0c0);
  @MireMexLegacyAPI
  public static final Color SILVER = silver;

  public static final Color skyBlue = new Color(0x87ceeb);
  @MireMexLegacyAPI
  public static final Color SKY_BLUE = skyBlue;

  public static final Color slateBlue = new Color(0x6a5acd);
  @MireMexLegacyAPI
  public static final Color SLATE_BLUE = slateBlue;

  public static final Color slateGray = new Color(0x708090);
  @MireMexLegacyAPI
  public static final Color SLATE_GRAY = slateGray;

  public static final Color snow = new Color(0xfffafa);
  @MireMexLegacyAPI
  public static final Color SNOW = snow;

  public static final Color springGreen = new Color(0x00ff7f);
  @MireMexLegacyAPI
  public static final Color SPRING_GREEN = springGreen;

  public static final Color steelBlue = new Color(0x4682b4);
  @MireMexLegacyAPI
  public static final Color STEEL_BLUE = steelBlue;

  public static final Color tan = new Color(0xd2b48c);
  @MireMexLegacyAPI
  public static final Color TAN = tan;

  public static final Color teal = new Color(0x008080);
  @MireMexLegacyAPI
  public static final Color TEAL = teal;

  public static final Color thistle = new Color(0xd8bfd8);
  @MireMexLegacyAPI
  public static final Color THISTLE = thistle;

  public static final Color tomato = new Color(0xff6347);
  @MireMexLegacyAPI
  public static final Color TOMATO = tomato;

  public static final Color turquoise = new Color(0x40e0d0);
  @MireMexLegacyAPI
  public static final Color TURQUOISE = turquoise;

  public static final Color violet = new Color(0xee82ee);
  @MireMexLegacyAPI
  public static final Color VIOLET = violet;

  public static final Color violetRed = new Color(0xd02090);
  @MireMexLegacyAPI
  public static final Color VIOLET_RED = violetRed;

  public static final Color wheat = new Color(0xf5deb3);
  @MireMexLegacyAPI
  public static final Color WHEAT = wheat;

  public static final Color white = new Color(0xffffff);
  @MireMexLegacyAPI
  public static final Color WHITE = white;

  public static final Color whiteSmoke = new Color(0xf5f5f5);
  @MireMexLegacyAPI
  public static final Color WHITE_SMOKE = whiteSmoke;

  public static final Color yellow = new Color(0xffff00);
  @MireMexLegacyAPI
  public static final Color YELLOW = yellow;

  public static final Color yellowGreen = new Color(0x9acd32);
  @MireMexLegacyAPI
  public static final Color YELLOW_GREEN = yellowGreen;

  /**
   * All four channels, alpha included, are zero, so getRGB() is 0; this color is in none of the
   * lookup maps or index tables.
   */
  public static final Color transparent = new Color(0, 0, 0, 0);
  @MireMexLegacyAPI
  public static final Color TRANSPARENT = transparent;

  /**
   * Both this field and its upper-case alias hold null, so code that reads either must check for
   * null before calling methods on it.
   */
  public static final Color controlDefault = null;
  @MireMexLegacyAPI
  public static final Color CONTROL_DEFAULT = controlDefault;

  /** Default colors for markup */
  public static final Color markupDefaultNetwork = dodgerBlue;
  /**
   * The markup defaults reuse the palette instances rather than copying them, so markupDefaultWall
   * == peru and markupDefaultNetwork == dodgerBlue.
   */
  public static final Color markupDefaultWall = peru;

  /**
   * The pedestrian pair uses green and magenta, two colors with no shared channel at full
   * strength.
   */
  public static final Color markupDefaultPedestrian = green;
  public static final Color markupDefaultPedestrianReverse = magenta;

  public static final Color markupDefaultTrack = gray;

  /**
   * The two-argument constructor with true reads alpha from the top byte: 0x40 is 64 of 255, over
   * mid-gray channels of 0x80 (128).
   */
  public static final Color markupDefaultPipe = new Color(0x40808080, true);
  /**
   * The storage tank default is the same translucent instance as the pipe default, not a separate
   * color.
   */
  public static final Color markupDefaultStorageTank = markupDefaultPipe;
  /**
   * Top byte 0xFF makes this fully opaque, so it has the same getRGB() as gray; equals(gray) is
   * true while == is false.
   */
  public static final Color markupDefaultBulkConveyorBelt = new Color(0xFF808080, true);

  /**
   * Switch, point-on-track and material-handling defaults all share the gray instance; only the
   * switch selection stands out in red.
   */
  public static final Color markupDefaultSwitch = gray;
  public static final Color markupDefaultSwitchSelection = red;
  public static final Color markupDefaultPointOnTrack = gray;
  public static final Color markupDefaultMaterialHandling = gray;

  public static final Color defaultGisLineColor = brown;
  /**
   * The RGB part 0xCD853F is the same as peru's, with alpha 0x7F, which is 127 of 255, so the fill
   * is roughly half see-through.
   */
  public static final Color defaultGisFillColor = new Color(0x7FCD853F, true);

  /**
   * MAX_COLORS sizes both index tables and must equal the number of entries the static blocks
   * write: one entry too many throws ArrayIndexOutOfBoundsException during class initialization,
   * while too few leaves trailing null slots that the index methods return like an out-of-range
   * index.
   */
  public static final int MAX_COLORS = 140;

  /**
   * This flag is declared above the texture fields on purpose: static initializers run in textual
   * order, and if it came after them, createTexture would see the default false and skip every
   * lookup.
   */
  private static boolean textureLookupEnabled = true;
  /**
   * null means the listing has not been read yet; findTextureUrl fills it on first use, which
   * happens during the first texture field's initialization.
   */
  private static Set<String> textureResourceNames = null;

  /**
   * Each texture is built while the class initializes and reads only color fields declared above
   * it; moving a referenced color below this point would make it null here.
   */
  public static final Texture grassTexture = createTexture("grassTexture", "grass", darkGreen, white, null, 0.125);
  public static final Texture tarmacTexture = createTexture("tarmacTexture", "tarmac", gray, white, null, 0.125);
  public static final Texture sandTexture = createTexture("sandTexture", "sand", tan, white, null, 0.125);
  /**
   * tan.darker() creates a new Color, so the gravel and earth textures get two distinct but equal
   * instances rather than a shared one.
   */
  public static final Texture gravelTexture = createTexture("gravelTexture", "gravel", tan.darker(), white, null, 0.125);
  public static final Texture brickRedTexture = createTexture("brickRedTexture", "brick-red", feldspar, white, null, 0.125);
  /**
   * Only some textures pass a third color; createTexture forwards null unchanged to the Texture
   * constructor for the rest.
   */
  public static final Texture brickWhiteTexture = createTexture("brickWhiteTexture", "brick-white", gray, white, darkGray, 0.125);
  public static final Texture concreteTexture = createTexture("concreteTexture", "concrete", silver.darker(), white, null, 0.125);
  public static final Texture roofCeramicTexture = createTexture("roofCeramicTexture", "roof-ceramic", saddleBrown, white, feldspar, 0.125);
  public static final Texture roofMetalTexture = createTexture("roofMetalTexture", "roof-metal", silver, white, whiteSmoke, 0.125);
  /**
   * The last argument is passed through untouched as the constructor's N; water and wood flooring
   * use 0.25 while the others use 0.125.
   */
  public static final Texture waterTexture = createTexture("waterTexture", "water", teal, white, lightCyan, 0.25);
  public static final Texture floorWoodTexture = createTexture("floorWoodTexture", "floor-wood", burlyWood, white, antiqueWhite, 0.25);
  public static final Texture floorMetalTexture = createTexture("floorMetalTexture", "floor-metal", gray, white, silver, 0.125);
  public static final Texture floorLinoTexture = createTexture("floorLinoTexture", "floor-lino", tan, white, darkKhaki.darker(), 0.125);
  public static final Texture floorCarpetTexture = createTexture("floorCarpetTexture", "floor-carpet", gray, white, null, 0.125);
  public static final Texture earthTexture = createTexture("earthTexture", "earth", tan.darker(), white, null, 0.125);
  public static final Texture snowTexture = createTexture("snowTexture", "snow", silver, white, gainsboro, 0.125);


  /**
   * Keys are full ARGB ints as returned by getRGB(), so opaque colors are keyed with alpha 0xff in
   * the top byte.
   */
  private static final Map<Integer, String> intToColorName;
  /**
   * Keys are exact, case-sensitive camel-case names; "Red" or "RED" are not found.
   */
  private static final Map<String, Integer> colorNameToInt;
  /**
   * Boxed Integer rather than int so the index method can return null for an index outside the
   * table.
   */
  private static final Integer[] indexedIntColors;
  /**
   * Holds the palette instances themselves in the same order as indexedIntColors, so
   * getStandardColor(i).getRGB() equals indexToIntColorConstant(i) for every valid i.
   */
  private static final Color[] standardColorTable;

  /**
   * Package-private and a plain HashMap, so other classes in this package can read it by texture
   * name after class initialization.
   */
  static final Map<String, Texture> texturesByKey;

  static {
    {
      // Built in a local first and published to the final field only after every entry is in; with
      // HashMap, a later put for the same ARGB would replace an earlier name.
      Map<Integer, String> ret = new HashMap<>();
      ret.put(antiqueWhite.getRGB(), "antiqueWhite");
      ret.put(aquamarine.getRGB(), "aquamarine");
      ret.put(azure.getRGB(), "azure");
      ret.put(beige.getRGB(), "beige");
      ret.put(bisque.getRGB(), "bisque");
      ret.put(black.getRGB(), "black");
      ret.put(blanchedAlmond.getRGB(), "blanchedAlmond");
      ret.put(blue.getRGB(), "blue");
      ret.put(blueViolet.getRGB(), "blueViolet");
      ret.put(brown.getRGB(), "brown");
      ret.put(burlyWood.getRGB(), "burlyWood");
      ret.put(cadetBlue.getRGB(), "cadetBlue");
      ret.put(chartreuse.getRGB(), "chartreuse");
      ret.put(chocolate.getRGB(), "chocolate");
      ret.put(coral.getRGB(), "coral");
      ret.put(cornflowerBlue.getRGB(), "cornflowerBlue");
      ret.put(cornsilk.getRGB(), "cornsilk");
      ret.put(crimson.getRGB(), "crimson");
      // This is the only entry for 0xff00ffff, so that value always maps back to "cyan".
      ret.put(cyan.getRGB(), "cyan");
      ret.put(darkBlue.getRGB(), "darkBlue");
      ret.put(darkCyan.getRGB(), "darkCyan");
      ret.put(darkGoldenRod.getRGB(), "darkGoldenRod");
      ret.put(darkGray.getRGB(), "darkGray");
      ret.put(darkGreen.getRGB(), "darkGreen");
      ret.put(darkKhaki.getRGB(), "darkKhaki");
      ret.put(darkMagenta.getRGB(), "darkMagenta");
      ret.put(darkOliveGreen.getRGB(), "darkOliveGreen");
      ret.put(darkOrange.getRGB(), "darkOrange");
      ret.put(darkOrchid.getRGB(), "darkOrchid");
      ret.put(darkRed.getRGB(), "darkRed");
      ret.put(darkSalmon.getRGB(), "darkSalmon");
      ret.put(darkSeaGreen.getRGB(), "darkSeaGreen");
      ret.put(darkSlateBlue.getRGB(), "darkSlateBlue");
      ret.put(darkSlateGray.getRGB(), "darkSlateGray");
      ret.put(darkTurquoise.getRGB(), "darkTurquoise");
      ret.put(darkViolet.getRGB(), "darkViolet");
      ret.put(deepPink.getRGB(), "deepPink");
      ret.put(deepSkyBlue.getRGB(), "deepSkyBlue");
      ret.put(dimGray.getRGB(), "dimGray");
      ret.put(dodgerBlue.getRGB(), "dodgerBlue");
      ret.put(feldspar.getRGB(), "feldspar");
      ret.put(fireBrick.getRGB(), "fireBrick");
      ret.put(floralWhite.getRGB(), "floralWhite");
      ret.put(forestGreen.getRGB(), "forestGreen");
      ret.put(gainsboro.getRGB(), "gainsboro");
      ret.put(ghostWhite.getRGB(), "ghostWhite");
      ret.put(gold.getRGB(), "gold");
      ret.put(goldenRod.getRGB(), "goldenRod");
      ret.put(gray.getRGB(), "gray");
      ret.put(green.getRGB(), "green");
      ret.put(greenYellow.getRGB(), "greenYellow");
      ret.put(honeyDew.getRGB(), "honeyDew");
      ret.put(hotPink.getRGB(), "hotPink");
      ret.put(indianRed.getRGB(), "indianRed");
      ret.put(indigo.getRGB(), "indigo");
      ret.put(ivory.getRGB(), "ivory");
      ret.put(khaki.getRGB(), "khaki");
      ret.put(lavender.getRGB(), "lavender");
      ret.put(lavenderBlush.getRGB(), "lavenderBlush");
      ret.put(lawnGreen.getRGB(), "lawnGreen");
      ret.put(lemonChiffon.getRGB(), "lemonChiffon");
      ret.put(lightBlue.getRGB(), "lightBlue");
      ret.put(lightCoral.getRGB(), "lightCoral");
      ret.put(lightCyan.getRGB(), "lightCyan");
      ret.put(lightGoldenRodYellow.getRGB(), "lightGoldenRodYellow");
      ret.put(lightGrey.getRGB(), "lightGrey");
      ret.put(lightGreen.getRGB(), "lightGreen");
      ret.put(lightPink.getRGB(), "lightPink");
      ret.put(lightSalmon.getRGB(), "lightSalmon");
      ret.put(lightSeaGreen.getRGB(), "lightSeaGreen");
      ret.put(lightSkyBlue.getRGB(), "lightSkyBlue");
      ret.put(lightSlateBlue.getRGB(), "lightSlateBlue");
      ret.put(lightSlateGray.getRGB(), "lightSlateGray");
      ret.put(lightSteelBlue.getRGB(), "lightSteelBlue");
      ret.put(lightYellow.getRGB(), "lightYellow");
      ret.put(lime.getRGB(), "lime");
      ret.put(limeGreen.getRGB(), "limeGreen");
      ret.put(linen.getRGB(), "linen");
      // This is the only entry for 0xffff00ff, so that value always maps back to "magenta".
      ret.put(magenta.getRGB(), "magenta");
      ret.put(maroon.getRGB(), "maroon");
      ret.put(mediumAquaMarine.getRGB(), "mediumAquaMarine");
      ret.put(mediumBlue.getRGB(), "mediumBlue");
      ret.put(mediumOrchid.getRGB(), "mediumOrchid");
      ret.put(mediumPurple.getRGB(), "mediumPurple");
      ret.put(mediumSeaGreen.getRGB(), "mediumSeaGreen");
      ret.put(mediumSlateBlue.getRGB(), "mediumSlateBlue");
      ret.put(mediumSpringGreen.getRGB(), "mediumSpringGreen");
      ret.put(mediumTurquoise.getRGB(), "mediumTurquoise");
      ret.put(mediumVioletRed.getRGB(), "mediumVioletRed");
      ret.put(midnightBlue.getRGB(), "midnightBlue");
      ret.put(mintCream.getRGB(), "mintCream");
      ret.put(mistyRose.getRGB(), "mistyRose");
      ret.put(moccasin.getRGB(), "moccasin");
      ret.put(navajoWhite.getRGB(), "navajoWhite");
      ret.put(navy.getRGB(), "navy");
      ret.put(oldLace.getRGB(), "oldLace");
      ret.put(olive.getRGB(), "olive");
      ret.put(oliveDrab.getRGB(), "oliveDrab");
      ret.put(orange.getRGB(), "orange");
      ret.put(orangeRed.getRGB(), "orangeRed");
      ret.put(orchid.getRGB(), "orchid");
      ret.put(paleGoldenRod.getRGB(), "paleGoldenRod");
      ret.put(paleGreen.getRGB(), "paleGreen");
      ret.put(paleTurquoise.getRGB(), "paleTurquoise");
      ret.put(paleVioletRed.getRGB(), "paleVioletRed");
      ret.put(papayaWhip.getRGB(), "papayaWhip");
      ret.put(peachPuff.getRGB(), "peachPuff");
      ret.put(peru.getRGB(), "peru");
      ret.put(pink.getRGB(), "pink");
      ret.put(plum.getRGB(), "plum");
      ret.put(powderBlue.getRGB(), "powderBlue");
      ret.put(purple.getRGB(), "purple");
      ret.put(red.getRGB(), "red");
      ret.put(rosyBrown.getRGB(), "rosyBrown");
      ret.put(royalBlue.getRGB(), "royalBlue");
      ret.put(saddleBrown.getRGB(), "saddleBrown");
      ret.put(salmon.getRGB(), "salmon");
      ret.put(sandyBrown.getRGB(), "sandyBrown");
      ret.put(seaGreen.getRGB(), "seaGreen");
      ret.put(seaShell.getRGB(), "seaShell");
      ret.put(sienna.getRGB(), "sienna");
      ret.put(silver.getRGB(), "silver");
      ret.put(skyBlue.getRGB(), "skyBlue");
      ret.put(slateBlue.getRGB(), "slateBlue");
      ret.put(slateGray.getRGB(), "slateGray");
      ret.put(snow.getRGB(), "snow");
      ret.put(springGreen.getRGB(), "springGreen");
      ret.put(steelBlue.getRGB(), "steelBlue");
      ret.put(tan.getRGB(), "tan");
      ret.put(teal.getRGB(), "teal");
      ret.put(thistle.getRGB(), "thistle");
      ret.put(tomato.getRGB(), "tomato");
      ret.put(turquoise.getRGB(), "turquoise");
      ret.put(violet.getRGB(), "violet");
      ret.put(violetRed.getRGB(), "violetRed");
      ret.put(wheat.getRGB(), "wheat");
      ret.put(white.getRGB(), "white");
      ret.put(whiteSmoke.getRGB(), "whiteSmoke");
      ret.put(yellow.getRGB(), "yellow");
      ret.put(yellowGreen.getRGB(), "yellowGreen");
      // Filled during class initialization, which the JVM completes before any other thread can
      // use the class, so later reads need no locking.
      intToColorName = ret;
    }

    {
      // Mirror of the map above with the same names, so a name from intColorConstantToString
      // always resolves back through stringColorConstantToInt to the same value.
      Map<String, Integer> ret = new HashMap<>();
      ret.put("antiqueWhite", antiqueWhite.getRGB());
      ret.put("aquamarine", aquamarine.getRGB());
      ret.put("azure", azure.getRGB());
      ret.put("beige", beige.getRGB());
      ret.put("bisque", bisque.getRGB());
      ret.put("black", black.getRGB());
      ret.put("blanchedAlmond", blanchedAlmond.getRGB());
      ret.put("blue", blue.getRGB());
      ret.put("blueViolet", blueViolet.getRGB());
      ret.put("brown", brown.getRGB());
      ret.put("burlyWood", burlyWood.getRGB());
      ret.put("cadetBlue", cadetBlue.getRGB());
      ret.put("chartreuse", chartreuse.getRGB());
      ret.put("chocolate", chocolate.getRGB());
      ret.put("coral", coral.getRGB());
      ret.put("cornflowerBlue", cornflowerBlue.getRGB());
      ret.put("cornsilk", cornsilk.getRGB());
      ret.put("crimson", crimson.getRGB());
      // "aqua" has no entry, so only "cyan" resolves to this value.
      ret.put("cyan", cyan.getRGB());
      ret.put("darkBlue", darkBlue.getRGB());
      ret.put("darkCyan", darkCyan.getRGB());
      ret.put("darkGoldenRod", darkGoldenRod.getRGB());
      ret.put("darkGray", darkGray.getRGB());
      ret.put("darkGreen", darkGreen.getRGB());
      ret.put("darkKhaki", darkKhaki.getRGB());
      ret.put("darkMagenta", darkMagenta.getRGB());
      ret.put("darkOliveGreen", darkOliveGreen.getRGB());
      ret.put("darkOrange", darkOrange.getRGB());
      ret.put("darkOrchid", darkOrchid.getRGB());
      ret.put("darkRed", darkRed.getRGB());
      ret.put("darkSalmon", darkSalmon.getRGB());
      ret.put("darkSeaGreen", darkSeaGreen.getRGB());
      ret.put("darkSlateBlue", darkSlateBlue.getRGB());
      ret.put("darkSlateGray", darkSlateGray.getRGB());
      ret.put("darkTurquoise", darkTurquoise.getRGB());
      ret.put("darkViolet", darkViolet.getRGB());
      ret.put("deepPink", deepPink.getRGB());
      ret.put("deepSkyBlue", deepSkyBlue.getRGB());
      ret.put("dimGray", dimGray.getRGB());
      ret.put("dodgerBlue", dodgerBlue.getRGB());
      ret.put("feldspar", feldspar.getRGB());
      ret.put("fireBrick", fireBrick.getRGB());
      ret.put("floralWhite", floralWhite.getRGB());
      ret.put("forestGreen", forestGreen.getRGB());
      ret.put("gainsboro", gainsboro.getRGB());
      ret.put("ghostWhite", ghostWhite.getRGB());
      ret.put("gold", gold.getRGB());
      ret.put("goldenRod", goldenRod.getRGB());
      ret.put("gray", gray.getRGB());
      ret.put("green", green.getRGB());
      ret.put("greenYellow", greenYellow.getRGB());
      ret.put("honeyDew", honeyDew.getRGB());
      ret.put("hotPink", hotPink.getRGB());
      ret.put("indianRed", indianRed.getRGB());
      ret.put("indigo", indigo.getRGB());
      ret.put("ivory", ivory.getRGB());
      ret.put("khaki", khaki.getRGB());
      ret.put("lavender", lavender.getRGB());
      ret.put("lavenderBlush", lavenderBlush.getRGB());
      ret.put("lawnGreen", lawnGreen.getRGB());
      ret.put("lemonChiffon", lemonChiffon.getRGB());
      ret.put("lightBlue", lightBlue.getRGB());
      ret.put("lightCoral", lightCoral.getRGB());
      ret.put("lightCyan", lightCyan.getRGB());
      ret.put("lightGoldenRodYellow", lightGoldenRodYellow.getRGB());
      ret.put("lightGrey", lightGrey.getRGB());
      ret.put("lightGreen", lightGreen.getRGB());
      ret.put("lightPink", lightPink.getRGB());
      ret.put("lightSalmon", lightSalmon.getRGB());
      ret.put("lightSeaGreen", lightSeaGreen.getRGB());
      ret.put("lightSkyBlue", lightSkyBlue.getRGB());
      ret.put("lightSlateBlue", lightSlateBlue.getRGB());
      ret.put("lightSlateGray", lightSlateGray.getRGB());
      ret.put("lightSteelBlue", lightSteelBlue.getRGB());
      ret.put("lightYellow", lightYellow.getRGB());
      ret.put("lime", lime.getRGB());
      ret.put("limeGreen", limeGreen.getRGB());
      ret.put("linen", linen.getRGB());
      ret.put("magenta", magenta.getRGB());
      ret.put("maroon", maroon.getRGB());
      ret.put("mediumAquaMarine", mediumAquaMarine.getRGB());
      ret.put("mediumBlue", mediumBlue.getRGB());
      ret.put("mediumOrchid", mediumOrchid.getRGB());
      ret.put("mediumPurple", mediumPurple.getRGB());
      ret.put("mediumSeaGreen", mediumSeaGreen.getRGB());
      ret.put("mediumSlateBlue", mediumSlateBlue.getRGB());
      ret.put("mediumSpringGreen", mediumSpringGreen.getRGB());
      ret.put("mediumTurquoise", mediumTurquoise.getRGB());
      ret.put("mediumVioletRed", mediumVioletRed.getRGB());
      ret.put("midnightBlue", midnightBlue.getRGB());
      ret.put("mintCream", mintCream.getRGB());
      ret.put("mistyRose", mistyRose.getRGB());
      ret.put("moccasin", moccasin.getRGB());
      ret.put("navajoWhite", navajoWhite.getRGB());
      ret.put("navy", navy.getRGB());
      ret.put("oldLace", oldLace.getRGB());
      ret.put("olive", olive.getRGB());
      ret.put("oliveDrab", oliveDrab.getRGB());
      ret.put("orange", orange.getRGB());
      ret.put("orangeRed", orangeRed.getRGB());
      ret.put("orchid", orchid.getRGB());
      ret.put("paleGoldenRod", paleGoldenRod.getRGB());
      ret.put("paleGreen", paleGreen.getRGB());
      ret.put("paleTurquoise", paleTurquoise.getRGB());
      ret.put("paleVioletRed", paleVioletRed.getRGB());
      ret.put("papayaWhip", papayaWhip.getRGB());
      ret.put("peachPuff", peachPuff.getRGB());
      ret.put("peru", peru.getRGB());
      ret.put("pink", pink.getRGB());
      ret.put("plum", plum.getRGB());
      ret.put("powderBlue", powderBlue.getRGB());
      ret.put("purple", purple.getRGB());
      ret.put("red", red.getRGB());
      ret.put("rosyBrown", rosyBrown.getRGB());
      ret.put("royalBlue", royalBlue.getRGB());
      ret.put("saddleBrown", saddleBrown.getRGB());
      ret.put("salmon", salmon.getRGB());
      ret.put("sandyBrown", sandyBrown.getRGB());
      ret.put("seaGreen", seaGreen.getRGB());
      ret.put("seaShell", seaShell.getRGB());
      ret.put("sienna", sienna.getRGB());
      ret.put("silver", silver.getRGB());
      ret.put("skyBlue", skyBlue.getRGB());
      ret.put("slateBlue", slateBlue.getRGB());
      ret.put("slateGray", slateGray.getRGB());
      ret.put("snow", snow.getRGB());
      ret.put("springGreen", springGreen.getRGB());
      ret.put("steelBlue", steelBlue.getRGB());
      ret.put("tan", tan.getRGB());
      ret.put("teal", teal.getRGB());
      ret.put("thistle", thistle.getRGB());
      ret.put("tomato", tomato.getRGB());
      ret.put("turquoise", turquoise.getRGB());
      ret.put("violet", violet.getRGB());
      ret.put("violetRed", violetRed.getRGB());
      ret.put("wheat", wheat.getRGB());
      ret.put("white", white.getRGB());
      ret.put("whiteSmoke", whiteSmoke.getRGB());
      ret.put("yellow", yellow.getRGB());
      ret.put("yellowGreen", yellowGreen.getRGB());
      colorNameToInt = ret;
    }

    // Entries run from grays through reds, oranges, yellows, greens, cyans, blues and purples to
    // pinks; moving one changes which color a given index returns, and the standard color table
    // must be changed in the same way.
    Integer argb[] = new Integer[MAX_COLORS];
    // Worked example: index 0 yields 0xff000000, index 9 yields red's 0xffff0000 and index 139,
    // the last, yields lightPink.
    argb[0] = black.getRGB();
    argb[1] = darkGray.getRGB();
    argb[2] = dimGray.getRGB();
    argb[3] = gray.getRGB();
    argb[4] = silver.getRGB();
    argb[5] = lightGrey.getRGB();
    argb[6] = gainsboro.getRGB();
    argb[7] = whiteSmoke.getRGB();
    argb[8] = white.getRGB();
    argb[9] = red.getRGB();
    argb[10] = darkRed.getRGB();
    argb[11] = maroon.getRGB();
    argb[12] = fireBrick.getRGB();
    argb[13] = brown.getRGB();
    argb[14] = indianRed.getRGB();
    argb[15] = lightCoral.getRGB();
    argb[16] = rosyBrown.getRGB();
    argb[17] = snow.getRGB();
    argb[18] = mistyRose.getRGB();
    argb[19] = salmon.getRGB();
    argb[20] = tomato.getRGB();
    argb[21] = darkSalmon.getRGB();
    argb[22] = coral.getRGB();
    argb[23] = orangeRed.getRGB();
    argb[24] = lightSalmon.getRGB();
    argb[25] = feldspar.getRGB();
    argb[26] = sienna.getRGB();
    argb[27] = seaShell.getRGB();
    argb[28] = saddleBrown.getRGB();
    argb[29] = chocolate.getRGB();
    argb[30] = sandyBrown.getRGB();
    argb[31] = peachPuff.getRGB();
    argb[32] = peru.getRGB();
    argb[33] = linen.getRGB();
    argb[34] = bisque.getRGB();
    argb[35] = darkOrange.getRGB();
    argb[36] = burlyWood.getRGB();
    argb[37] = tan.getRGB();
    argb[38] = antiqueWhite.getRGB();
    argb[39] = navajoWhite.getRGB();
    argb[40] = blanchedAlmond.getRGB();
    argb[41] = papayaWhip.getRGB();
    argb[42] = moccasin.getRGB();
    argb[43] = orange.getRGB();
    argb[44] = wheat.getRGB();
    argb[45] = oldLace.getRGB();
    argb[46] = floralWhite.getRGB();
    argb[47] = darkGoldenRod.getRGB();
    argb[48] = goldenRod.getRGB();
    argb[49] = cornsilk.getRGB();
    argb[50] = gold.getRGB();
    argb[51] = khaki.getRGB();
    argb[52] = lemonChiffon.getRGB();
    argb[53] = paleGoldenRod.getRGB();
    argb[54] = darkKhaki.getRGB();
    argb[55] = yellow.getRGB();
    argb[56] = olive.getRGB();
    argb[57] = lightGoldenRodYellow.getRGB();
    argb[58] = lightYellow.getRGB();
    argb[59] = beige.getRGB();
    argb[60] = ivory.getRGB();
    argb[61] = oliveDrab.getRGB();
    argb[62] = yellowGreen.getRGB();
    argb[63] = darkOliveGreen.getRGB();
    argb[64] = greenYellow.getRGB();
    argb[65] = chartreuse.getRGB();
    argb[66] = lawnGreen.getRGB();
    argb[67] = lime.getRGB();
    argb[68] = green.getRGB();
    argb[69] = darkGreen.getRGB();
    argb[70] = limeGreen.getRGB();
    argb[71] = forestGreen.getRGB();
    argb[72] = lightGreen.getRGB();
    argb[73] = paleGreen.getRGB();
    argb[74] = darkSeaGreen.getRGB();
    argb[75] = honeyDew.getRGB();
    argb[76] = seaGreen.getRGB();
    argb[77] = mediumSeaGreen.getRGB();
    argb[78] = springGreen.getRGB();
    argb[79] = mintCream.getRGB();
    argb[80] = mediumSpringGreen.getRGB();
    argb[81] = mediumAquaMarine.getRGB();
    argb[82] = aquamarine.getRGB();
    argb[83] = turquoise.getRGB();
    argb[84] = lightSeaGreen.getRGB();
    argb[85] = mediumTurquoise.getRGB();
    argb[86] = cyan.getRGB();
    argb[87] = darkCyan.getRGB();
    argb[88] = teal.getRGB();
    argb[89] = darkSlateGray.getRGB();
    argb[90] = paleTurquoise.getRGB();
    argb[91] = lightCyan.getRGB();
    argb[92] = azure.getRGB();
    argb[93] = darkTurquoise.getRGB();
    argb[94] = cadetBlue.getRGB();
    argb[95] = powderBlue.getRGB();
    argb[96] = lightBlue.getRGB();
    argb[97] = deepSkyBlue.getRGB();
    argb[98] = skyBlue.getRGB();
    argb[99] = lightSkyBlue.getRGB();
    argb[100] = steelBlue.getRGB();
    argb[101] = dodgerBlue.getRGB();
    argb[102] = lightSlateGray.getRGB();
    argb[103] = slateGray.getRGB();
    argb[104] = lightSteelBlue.getRGB();
    argb[105] = cornflowerBlue.getRGB();
    argb[106] = royalBlue.getRGB();
    argb[107] = blue.getRGB();
    argb[108] = mediumBlue.getRGB();
    argb[109] = darkBlue.getRGB();
    argb[110] = navy.getRGB();
    argb[111] = midnightBlue.getRGB();
    argb[112] = lavender.getRGB();
    argb[113] = ghostWhite.getRGB();
    argb[114] = slateBlue.getRGB();
    argb[115] = lightSlateBlue.getRGB();
    argb[116] = darkSlateBlue.getRGB();
    argb[117] = mediumSlateBlue.getRGB();
    argb[118] = mediumPurple.getRGB();
    argb[119] = blueViolet.getRGB();
    argb[120] = indigo.getRGB();
    argb[121] = darkOrchid.getRGB();
    argb[122] = darkViolet.getRGB();
    argb[123] = mediumOrchid.getRGB();
    argb[124] = magenta.getRGB();
    argb[125] = darkMagenta.getRGB();
    argb[126] = purple.getRGB();
    argb[127] = violet.getRGB();
    argb[128] = plum.getRGB();
    argb[129] = thistle.getRGB();
    argb[130] = orchid.getRGB();
    argb[131] = violetRed.getRGB();
    argb[132] = mediumVioletRed.getRGB();
    argb[133] = deepPink.getRGB();
    argb[134] = hotPink.getRGB();
    argb[135] = paleVioletRed.getRGB();
    argb[136] = lavenderBlush.getRGB();
    argb[137] = crimson.getRGB();
    argb[138] = pink.getRGB();
    argb[139] = lightPink.getRGB();
    indexedIntColors = argb;
  }

  static {
    // Same sequence as indexedIntColors above, written with a running counter instead of literal
    // indices, so the two lists must be edited together.
    standardColorTable = new Color[MAX_COLORS];
    // k is post-incremented on each write and ends at 140, equal to MAX_COLORS when the list is
    // complete.
    int k = 0;
    standardColorTable[k++] = black;
    standardColorTable[k++] = darkGray;
    standardColorTable[k++] = dimGray;
    standardColorTable[k++] = gray;
    standardColorTable[k++] = silver;
    standardColorTable[k++] = lightGrey;
    standardColorTable[k++] = gainsboro;
    standardColorTable[k++] = whiteSmoke;
    standardColorTable[k++] = white;
    standardColorTable[k++] = red;
    standardColorTable[k++] = darkRed;
    standardColorTable[k++] = maroon;
    standardColorTable[k++] = fireBrick;
    standardColorTable[k++] = brown;
    standardColorTable[k++] = indianRed;
    standardColorTable[k++] = lightCoral;
    standardColorTable[k++] = rosyBrown;
    standardColorTable[k++] = snow;
    standardColorTable[k++] = mistyRose;
    standardColorTable[k++] = salmon;
    standardColorTable[k++] = tomato;
    standardColorTable[k++] = darkSalmon;
    standardColorTable[k++] = coral;
    standardColorTable[k++] = orangeRed;
    standardColorTable[k++] = lightSalmon;
    standardColorTable[k++] = feldspar;
    standardColorTable[k++] = sienna;
    standardColorTable[k++] = seaShell;
    standardColorTable[k++] = saddleBrown;
    standardColorTable[k++] = chocolate;
    standardColorTable[k++] = sandyBrown;
    standardColorTable[k++] = peachPuff;
    standardColorTable[k++] = peru;
    standardColorTable[k++] = linen;
    standardColorTable[k++] = bisque;
    standardColorTable[k++] = darkOrange;
    standardColorTable[k++] = burlyWood;
    standardColorTable[k++] = tan;
    standardColorTable[k++] = antiqueWhite;
    standardColorTable[k++] = navajoWhite;
    standardColorTable[k++] = blanchedAlmond;
    standardColorTable[k++] = papayaWhip;
    standardColorTable[k++] = moccasin;
    standardColorTable[k++] = orange;
    standardColorTable[k++] = wheat;
    standardColorTable[k++] = oldLace;
    standardColorTable[k++] = floralWhite;
    standardColorTable[k++] = darkGoldenRod;
    standardColorTable[k++] = goldenRod;
    standardColorTable[k++] = cornsilk;
    standardColorTable[k++] = gold;
    standardColorTable[k++] = khaki;
    standardColorTable[k++] = lemonChiffon;
    standardColorTable[k++] = paleGoldenRod;
    standardColorTable[k++] = darkKhaki;
    standardColorTable[k++] = yellow;
    standardColorTable[k++] = olive;
    standardColorTable[k++] = lightGoldenRodYellow;
    standardColorTable[k++] = lightYellow;
    standardColorTable[k++] = beige;
    standardColorTable[k++] = ivory;
    standardColorTable[k++] = oliveDrab;
    standardColorTable[k++] = yellowGreen;
    standardColorTable[k++] = darkOliveGreen;
    standardColorTable[k++] = greenYellow;
    standardColorTable[k++] = chartreuse;
    standardColorTable[k++] = lawnGreen;
    standardColorTable[k++] = lime;
    standardColorTable[k++] = green;
    standardColorTable[k++] = darkGreen;
    standardColorTable[k++] = limeGreen;
    standardColorTable[k++] = forestGreen;
    standardColorTable[k++] = lightGreen;
    standardColorTable[k++] = paleGreen;
    standardColorTable[k++] = darkSeaGreen;
    standardColorTable[k++] = honeyDew;
    standardColorTable[k++] = seaGreen;
    standardColorTable[k++] = mediumSeaGreen;
    standardColorTable[k++] = springGreen;
    standardColorTable[k++] = mintCream;
    standardColorTable[k++] = mediumSpringGreen;
    standardColorTable[k++] = mediumAquaMarine;
    standardColorTable[k++] = aquamarine;
    standardColorTable[k++] = turquoise;
    standardColorTable[k++] = lightSeaGreen;
    standardColorTable[k++] = mediumTurquoise;
    standardColorTable[k++] = cyan;
    standardColorTable[k++] = darkCyan;
    standardColorTable[k++] = teal;
    standardColorTable[k++] = darkSlateGray;
    standardColorTable[k++] = paleTurquoise;
    standardColorTable[k++] = lightCyan;
    standardColorTable[k++] = azure;
    standardColorTable[k++] = darkTurquoise;
    standardColorTable[k++] = cadetBlue;
    standardColorTable[k++] = powderBlue;
    standardColorTable[k++] = lightBlue;
    standardColorTable[k++] = deepSkyBlue;
    standardColorTable[k++] = skyBlue;
    standardColorTable[k++] = lightSkyBlue;
    standardColorTable[k++] = steelBlue;
    standardColorTable[k++] = dodgerBlue;
    standardColorTable[k++] = lightSlateGray;
    standardColorTable[k++] = slateGray;
    standardColorTable[k++] = lightSteelBlue;
    standardColorTable[k++] = cornflowerBlue;
    standardColorTable[k++] = royalBlue;
    standardColorTable[k++] = blue;
    standardColorTable[k++] = mediumBlue;
    standardColorTable[k++] = darkBlue;
    standardColorTable[k++] = navy;
    standardColorTable[k++] = midnightBlue;
    standardColorTable[k++] = lavender;
    standardColorTable[k++] = ghostWhite;
    standardColorTable[k++] = slateBlue;
    standardColorTable[k++] = lightSlateBlue;
    standardColorTable[k++] = darkSlateBlue;
    standardColorTable[k++] = mediumSlateBlue;
    standardColorTable[k++] = mediumPurple;
    standardColorTable[k++] = blueViolet;
    standardColorTable[k++] = indigo;
    standardColorTable[k++] = darkOrchid;
    standardColorTable[k++] = darkViolet;
    standardColorTable[k++] = mediumOrchid;
    standardColorTable[k++] = magenta;
    standardColorTable[k++] = darkMagenta;
    standardColorTable[k++] = purple;
    standardColorTable[k++] = violet;
    standardColorTable[k++] = plum;
    standardColorTable[k++] = thistle;
    standardColorTable[k++] = orchid;
    standardColorTable[k++] = violetRed;
    standardColorTable[k++] = mediumVioletRed;
    standardColorTable[k++] = deepPink;
    standardColorTable[k++] = hotPink;
    standardColorTable[k++] = paleVioletRed;
    standardColorTable[k++] = lavenderBlush;
    standardColorTable[k++] = crimson;
    standardColorTable[k++] = pink;
    standardColorTable[k++] = lightPink;
  }

  static {
    // Runs after all texture fields are assigned, since it sits below them; each texture is keyed
    // by its own getName(), and two textures reporting the same name would leave only the later
    // one.
    texturesByKey = new HashMap<String, Texture>();
    texturesByKey.put(grassTexture.getName(), grassTexture);
    texturesByKey.put(tarmacTexture.getName(), tarmacTexture);
    texturesByKey.put(sandTexture.getName(), sandTexture);
    texturesByKey.put(gravelTexture.getName(), gravelTexture);
    texturesByKey.put(brickRedTexture.getName(), brickRedTexture);
    texturesByKey.put(brickWhiteTexture.getName(), brickWhiteTexture);
    texturesByKey.put(concreteTexture.getName(), concreteTexture);
    texturesByKey.put(roofCeramicTexture.getName(), roofCeramicTexture);
    texturesByKey.put(roofMetalTexture.getName(), roofMetalTexture);
    texturesByKey.put(waterTexture.getName(), waterTexture);
    texturesByKey.put(floorWoodTexture.getName(), floorWoodTexture);
    texturesByKey.put(floorMetalTexture.getName(), floorMetalTexture);
    texturesByKey.put(floorLinoTexture.getName(), floorLinoTexture);
    texturesByKey.put(floorCarpetTexture.getName(), floorCarpetTexture);
    texturesByKey.put(earthTexture.getName(), earthTexture);
    texturesByKey.put(snowTexture.getName(), snowTexture);
  }


///////////////////////
// Methods
///////////////////////

  @MireMexLegacyAPI
  public static final String intColorConstantToString(int aRgb) {
    // Exact-value lookup: red.getRGB(), that is 0xffff0000, gives "red", but 0x00ff0000 without
    // the alpha byte gives null, as does any value that is not one of the registered colors.
    return intToColorName.get(aRgb);
  }

  /**
   * Looks a name up in colorNameToInt; "red" returns 0xffff0000 (-65536 as an int), while unknown,
   * differently-cased or null names return null, since HashMap accepts a null key in get.
   */
  @MireMexLegacyAPI
  public static final Integer stringColorConstantToInt(String theColor) {
    return colorNameToInt.get(theColor);
  }

  /**
   * Negative indexes and indexes from 140 upward return null instead of throwing; index 9 returns
   * red's ARGB value 0xffff0000.
   */
  @MireMexLegacyAPI
  public static final Integer indexToIntColorConstant(int index) {
    return (0 <= index && index < indexedIntColors.length) ? indexedIntColors[index] : null;
  }

  /**
   * Get the standard color for the given index
   *
   * @param index The color index
   * @return The color or null if the index does not correspond to a valid standard color
   */
  public static final Color getStandardColor(int index) {
    // The returned Color is the shared palette instance, so getStandardColor(0) == black.
    return (0 <= index && index < standardColorTable.length) ? standardColorTable[index] : null;
  }

  /**
   * Clamps t first: any t at or below 0 returns c0 and any t at or above 1 returns c1, so results
   * outside the two ends never occur.
   */
  private static int interpolateChannel(double t, int c0, int c1) {
    // The cast truncates: t 0.5 from 0 to 255 gives 127.5, stored as 127. A NaN t fails both
    // comparisons and the cast turns NaN into 0.
    return t <= 0 ? c0 : t >= 1 ? c1 : (int) (t * (c1 - c0) + c0);
  }

  /**
   * Interpolates red, green, blue and alpha independently; a and b must be non-null. Example: t
   * 0.25 from opaque black to opaque white gives (63, 63, 63, 255), since 0.25 * 255 is 63.75
   * truncated and both alphas are 255.
   */
  public static Color lerpColor(double t, Color a, Color b) {
    return new Color(
            interpolateChannel(t, a.getRed(), b.getRed()),
            interpolateChannel(t, a.getGreen(), b.getGreen()),
            interpolateChannel(t, a.getBlue(), b.getBlue()),
            interpolateChannel(t, a.getAlpha(), b.getAlpha())
    );
  }

  /**
   * Keeps the RGB channels and always sets alpha to 128, whatever the input's alpha was, so even
   * the fully transparent constant comes back half-opaque.
   */
  public static Color semiTransparent(Color color) {
    return new Color(
        color.getRed(),
        color.getGreen(),
        color.getBlue(),
        128
    );
  }

  /**
   * alpha is a fraction from 0 to 1, scaled to 255 and rounded: 0.5 gives 127.5, rounded to 128
   * (the same as semiTransparent), 1.5 clamps to 255 and -0.2 clamps to 0. This overload shares
   * its name with the transparent field; Java tells them apart by call syntax.
   */
  public static Color transparent(Color color, double alpha) {
    return new Color(
        color.getRed(),
        color.getGreen(),
        color.getBlue(),
        toChannelValue(255.0 * alpha)
    );
  }

  /**
   * Multiplies the RGB channels by coef and truncates, and the three-int constructor resets alpha
   * to 255. Example: coef 0.5 on (255, 128, 0) gives (127, 64, 0). There is no clamping, so coef
   * must keep every channel in 0..255; Color rejects an out-of-range channel with
   * IllegalArgumentException.
   */
  public static Color darker(Color color, double coef) {
    return new Color(
        (int) (color.getRed() * coef),
        (int) (color.getGreen() * coef),
        (int) (color.getBlue() * coef)
    );
  }


  /**
   * Unlike darker, this rounds and clamps each channel and keeps the original alpha. Example:
   * (200, 100, 50) with alpha 80 scaled by 1.5 gives (255, 150, 75) with alpha 80, since 300
   * clamps to 255.
   */
  static Color scaleColor(Color color, double alpha) {
    return new Color(
      toChannelValue(color.getRed() * alpha),
      toChannelValue(color.getGreen() * alpha),
      toChannelValue(color.getBlue() * alpha),
      color.getAlpha()
    );
  }

  /**
   * Converts a real channel value into the 0..255 range Color accepts, so callers may pass
   * anything without triggering the constructor's range check.
   */
  private static int toChannelValue(double value) {
    // floor(value + 0.5) rounds halves upward: 127.5 becomes 128 and 127.4 becomes 127; NaN
    // becomes 0 through the int cast, and huge values saturate at Integer.MAX_VALUE before
    // clamping.
    final int result = (int)Math.floor(value + 0.5);
    // Negative values clamp to 0 and values above 255 to 255, for example 382.5 rounds to 383 and
    // then clamps to 255.
    if (result < 0) {
      return 0;
    } else if (result > 255) {
      return 255;
    } else {
      return result;
    }
  }

  /**
   * Spreads totalCount hues evenly around the color wheel at full saturation and brightness.
   * totalCount must be positive: zero makes the remainder operator throw ArithmeticException.
   */
  public static Color spectrumColor(int index, int totalCount) {
    // Java's % keeps the sign of index, so the next line shifts negative remainders into
    // 0..totalCount-1: index -1 with totalCount 6 gives 5.
    int i = index % totalCount;
    if (i < 0) i += totalCount;
    // Hue is the fraction i / totalCount; with totalCount 3, index 0 gives red, 1 gives green (0,
    // 255, 0) and 2 gives blue, and index 4 wraps to green again.
    return Color.getHSBColor(i / (float) totalCount, 1, 1);
  }

  /**
   * Returns a class-loader URL for a texture path relative to the textures folder, or null when
   * the path is not in the listing, the listing could not be read, or lookups have been switched
   * off. It runs only from createTexture, which only the texture field initializers call, so it
   * runs only during class initialization.
   */
  private static URL findTextureUrl(String resourceName) {
    URL result = null;
    // Once false, every later call returns null at once without touching the listing or the class
    // loader.
    if (textureLookupEnabled) {
      // The listing is read on the first call only; later calls reuse the set.
      if (textureResourceNames == null) {
        // The set is assigned before reading starts, so a failed or partial read is never retried:
        // later calls use whatever names were added, possibly none.
        textureResourceNames = new HashSet<String>();
        try {
          // The listing is a plain-text resource in this package's folder, one resource path per
          // line.
          InputStream is = UtilitiesColor.class.
            getClassLoader().
              getResourceAsStream("com/miremex/engine/presentation/textureFiles");
          // If the listing is missing, building the reader fails and control jumps to the catch
          // below with an empty set.
          LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is));
          try {
            String line;
            while ((line = lnr.readLine()) != null) {
              // Trimming removes surrounding spaces and stray carriage returns, and the length
              // check skips blank lines, so only real paths go into the set.
              line = line.trim();
              if (line.length() > 0) {
                textureResourceNames.add(line);
              }
            }
          } finally {
            // Closing the outer reader also closes the wrapped stream, and the finally block does
            // it even when a read throws partway through.
            lnr.close();
          }
        } catch (Throwable e) {
          // Each caught Throwable is handed to EngineUtils.rethrowIfThreadDeath; whatever that
          // call lets through is dropped, so a broken listing leads to null URLs rather than a
          // failed class initialization.
          EngineUtils.rethrowIfThreadDeath(e);
        }
      }
      // Entries in the listing must carry this full prefix, e.g.
      // "com/miremex/engine/textures/small/grass.png", or they never match.
      resourceName = "com/miremex/engine/textures/" + resourceName;
      // The listing acts as a filter, so the class loader is only asked for paths the listing
      // names.
      if (textureResourceNames.contains(resourceName)) {
        // Resolves the same prefixed path that was matched in the listing.
        result = UtilitiesColor.class.getClassLoader().getResource(resourceName);
        if (result == null) {
          // A listed path the class loader cannot find switches lookups off for every later call,
          // so the remaining lookups and textures all get null URLs.
          textureLookupEnabled = false;
        }
      }
    }
    // null is the only failure signal; callers cannot tell an unlisted name from a disabled
    // lookup.
    return result;
  }

  /**
   * Looks up four image variants under the same base name: small as PNG, and large, normal and
   * height as JPG. Example: "grass" probes small/grass.png, large/grass.jpg, normal/grass.jpg and
   * height/grass.jpg under the textures prefix.
   */
  private static Texture createTexture(String key, String baseName, Color color1, Color color2, Color color3, double N) {
    // The calls run in this order, so if the small lookup switches lookups off, the large, normal
    // and height lookups also return null.
    URL smallUrl = findTextureUrl("small/" + baseName + ".png");
    URL largeUrl = findTextureUrl("large/" + baseName + ".jpg");
    URL normalUrl = findTextureUrl("normal/" + baseName + ".jpg");
    URL hmUrl = findTextureUrl("height/" + baseName + ".jpg");
    // Only the small and large images stand in for each other: if one is missing it takes the
    // other's URL, so both can end up equal, and both stay null when neither is found. The normal
    // and height URLs have no fallback.
    if (smallUrl == null) {
      smallUrl = largeUrl;
    } else if (largeUrl == null) {
      largeUrl = smallUrl;
    }
    // The key, the three colors (the third may be null) and N go to the Texture constructor
    // unchanged, next to the four URLs, any of which may be null.
    return new Texture(key, color1, color2, color3, smallUrl, largeUrl, normalUrl, hmUrl, N);
  }
}
