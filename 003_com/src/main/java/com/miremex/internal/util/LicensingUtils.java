package com.miremex.internal.util;

import com.miremex.internal.lm.util.ObfuscatedString;

public class LicensingUtils {
    public static final boolean EA = false;

    /**
     * Platform and architecture codes are arbitrary distinct ints, so compare results only against
     * these constants. UNKNOWN is shared by getOS and getMacProcessor.
     */
    public final static int WINDOWS = 123;
    public final static int MACOSX = 456;
    public final static int LINUX = 789;
    public final static int UNKNOWN = -111;
    public static final int ARCH_32 = 1011;
    public static final int ARCH_64 = 1213;


    public static final int MAC_INTEL = 1415;

    public static final int MAC_ARM = 1617;


    /**
     * Static-only holder; the throw blocks instantiation even through reflection.
     */
    private LicensingUtils() {
        throw new UnsupportedOperationException();
    }


    public static int getOS() {
        try {
            // System.getProperty returns null when the property is unset, so the contains call
            // below then throws and the catch turns that into UNKNOWN.
            String osname = System.getProperty(new ObfuscatedString(
                    new long[]{ -2091315344359920119L, 7924420889042335600L }
            ).toString());
            // Checks run Windows, then Linux, then Mac, and the first match wins. A value
            // containing substrings from two groups therefore gets the earlier code.
            if(osname.contains(new ObfuscatedString(
                    new long[]{ -7076653414320394590L, 5250671698404373240L }
            ).toString())) {
                return WINDOWS;
            }

            if (osname.contains(new ObfuscatedString(
                    new long[]{ -2043487504089958840L, -8132535283692790828L }
            ).toString())
                    || osname.contains(new ObfuscatedString(
                    new long[]{ 428383538571456958L, 8260794186702209649L }
            ).toString())
                    || osname.contains(new ObfuscatedString(
                    new long[]{ -1674765457840308501L, 664033098911668695L }
            ).toString())
                    || osname.contains(new ObfuscatedString(
                    new long[]{ -7560694167620199475L, -1640214100157306867L }
            ).toString())
                    || osname.contains(new ObfuscatedString(
                    new long[]{ -8825468730512780340L, -5536875840729616356L }
            ).toString())
                    || osname.contains(new ObfuscatedString(
                    new long[]{ 1491403993636011989L, -4711841867733694471L }
            ).toString())) {
                return LINUX;
            }

            if (osname.contains(new ObfuscatedString(
                    new long[]{ 3386722917055937107L, 4779782652950364716L }
            ).toString())
                    || osname.contains(new ObfuscatedString(
                    new long[]{ -4113361955288678918L, -3813665013036259613L }
            ).toString())
                    || osname.contains(new ObfuscatedString(
                    new long[]{ -8224371552257410839L, 951827047976881615L }
            ).toString())) {
                return MACOSX;
            }
        } catch (Exception ex) {
            // ignore and return UNKNOWN
        }
        return UNKNOWN;
    }

    public static boolean isWindows() {
        return (getOS() == WINDOWS);
    }

    public static boolean isMacOS() {
        return (getOS() == MACOSX);
    }

    public final static String getOsName(){
        // Any code other than the three platforms, including UNKNOWN, maps to "unknown".
        switch (getOS()){
            case WINDOWS:
                return "windows";
            case MACOSX:
                return "macos";
            case LINUX:
                return "linux";
            default:
                return "unknown";
        }
    }

    public static int getArch() {
        // Either of two property/substring tests gives ARCH_64. propContains treats a missing
        // property as no match, so with neither property set the result is ARCH_32.
        if (propContains(
                new ObfuscatedString(
                        new long[]{ -9032719300493217886L, 7481123764813268602L }
                ).toString(),
                new ObfuscatedString(
                        new long[]{ 6409097901824418968L, -8543242605289980289L }
                ).toString())) {
            return ARCH_64;
        } else if (propContains(
                new ObfuscatedString(
                        new long[]{
                                2223018952497378645L, 5869541161101308026L,
                                1562730703754679567L, -7438479241287547672L
                        }
                ).toString(),
                new ObfuscatedString(
                new long[]{ 2191446898156285328L, -1653107275210399550L }
        ).toString())) {
            return ARCH_64;
        }

        return ARCH_32;
    }

    public static int getMacProcessor() {
        if (getOS() == MACOSX) {
            // Reads the same property that the first getArch test checks. The result is ARM if its
            // value contains the search substring, otherwise Intel; non-Mac systems get UNKNOWN.
            String osArch = System.getProperty(new ObfuscatedString(
                    new long[]{ -9032719300493217886L, 7481123764813268602L }
            ).toString());

            if (osArch.contains(new ObfuscatedString(
                    new long[]{ -903165094509516416L, -9069753436013485617L }
            ).toString())) {
                return MAC_ARM;
            }
            return MAC_INTEL;
        }
        return UNKNOWN;
    }

    private static boolean propContains(String propName, String value) {
        String p = System.getProperty(propName);
        return p != null && p.contains(value);
    }


    public static boolean isOpenExplorerWithFolderSupported() {
        final int os = getOS();
        // Only Windows and macOS count as supported; Linux and UNKNOWN give false.
        return (os == WINDOWS || os == MACOSX);
    }

    public static boolean equalsOrNull(Object o1, Object o2) {
        // Two nulls are equal, and a null against a non-null is not. Otherwise o1.equals(o2)
        // decides, so the result follows o1's equals and may differ if the arguments are swapped.
        return (o1 != null ? o1.equals(o2) : o2 == null);
    }
}
