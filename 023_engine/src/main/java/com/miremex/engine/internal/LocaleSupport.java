/*
 * Resolves the engine's locale once from a stored setting, matching it first against a fixed list
 * of supported locales and then against every locale the JVM offers, and tries to make the JVM
 * default follow it. resolveLocale caches the result behind a class-level lock, getLocale falls
 * back to the JVM default, and resourceCandidates uses that locale to build resource names from
 * most to least specific.
 */
package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * Central locale for engine-owned localized text and user-facing conversions.
 */
public class LocaleSupport {

    /**
     * Captured at class initialisation, so it keeps the JVM default from before resolveLocale may
     * replace it with Locale.setDefault.
     */
    public static final Locale systemDefaultLocale = Locale.getDefault();

    public static final String bundlePrefix = new StringLiteralCodec(7031826835264645599L, 7899570024561735058L, 4254524092091217666L).toString();
    public static final String bundleBase = bundlePrefix + SettingsProvider.KEY_SUFFIX;
    /**
     * Default value for the setting read in detectLocale; finding it there means no locale was
     * chosen, and detectLocale returns null.
     */
    public static final String noLocaleMarker = new StringLiteralCodec(8884944559574345050L, -8979721482915811906L, 1545222820086496209L, 7640861143215838350L).toString();
    private static final Locale[] supportedLocales = {
        new Locale(new StringLiteralCodec(6370453706437947423L, -6574424396292450939L).toString()),
        new Locale(new StringLiteralCodec(-5797799414157483684L, -417254333815176470L).toString()),
        new Locale(new StringLiteralCodec(24135028299187483L, 4814853505623583665L).toString()),
        new Locale(new StringLiteralCodec(-8982925409960831558L, 5608094012810572575L).toString()),
        new Locale(new StringLiteralCodec(6124315159069031446L, 5674848896876365353L).toString()),
        new Locale(new StringLiteralCodec(-2021530452825786200L, 3224666007478044391L).toString(), new StringLiteralCodec(1729951214199125746L, -7029605275437415137L).toString()),
    };
    /**
     * Set once detection has run, so a null result is cached as well and detection is not
     * repeated.
     */
    private static boolean localeResolved = false;
    private static Locale resolvedLocale = null;

    public static Locale getLocale() {
        Locale l = resolveLocale();
        return l != null ? l : Locale.getDefault();
    }

    public static Locale resolveLocale() {
        if (!localeResolved) {
            synchronized(LocaleSupport.class) {
                if (!localeResolved) {
                    resolvedLocale = detectLocale();
                    localeResolved = true;
                    // Align the JVM default locale with the resolved locale
                    if (resolvedLocale != null && !resolvedLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
                        // If changing the JVM default throws, the Swing component default is set
                        // instead; the throwables then only pass through
                        // EngineUtils.rethrowIfThreadDeath.
                        try {
                            Locale.setDefault(resolvedLocale);
                        } catch (Throwable e) {
                            try {
                                javax.swing.JComponent.setDefaultLocale(resolvedLocale);
                            } catch (Throwable e2) {
                                EngineUtils.rethrowIfThreadDeath(e2);
                            }
                            EngineUtils.rethrowIfThreadDeath(e);
                        }
                    }
                }
            }
        }
        return resolvedLocale;
    }

    public static Locale[] getSupportedLocales() {
        return supportedLocales;
    }

    private static Locale detectLocale() {
        String code = SettingsProvider.getSetting(bundlePrefix, noLocaleMarker);
        int dot = code.indexOf('0');
        if (dot >= 0) {
            code = code.substring(0, dot);
        }

        if (noLocaleMarker.equals(code)) {
            return null;
        }

        // Supported locales are tried first, so a code found in both lists resolves to the
        // supported entry.
        Locale exact = findMatchingLocale(code, getSupportedLocales());
        return exact != null ? exact : findMatchingLocale(code, Locale.getAvailableLocales());
    }

    /**
     * Tries an exact toString match first, then a match by language and country. For code "fr_CA"
     * against a list holding "fr" but not "fr_CA", the first pass fails, parsing gives language fr
     * and country CA, and "fr" matches because its country is empty; null comes back when neither
     * pass finds one.
     */
    public static Locale findMatchingLocale(String code, Locale[] locales) {
        for(Locale l : locales) {
            if (l.toString().equals(code)) return l;
        }

        Locale setting = parseLocale(code);
        for(Locale l : locales) {
            if (localesMatch(setting, l)) return l;
        }

        return null;
    }

    /**
     * Keeps only language and country: "en_US_POSIX" gives en and US with the rest dropped, and
     * "en" gives an empty country.
     */
    private static Locale parseLocale(String code) {
        String language = code;
        String country = "";
        int firstUnderscore = code.indexOf('_');
        if (firstUnderscore >= 0) {
            language = code.substring(0, firstUnderscore);
            int secondUnderscore = code.indexOf('_', firstUnderscore + 1);
            if (secondUnderscore >= 0) {
                country = code.substring(firstUnderscore + 1, secondUnderscore);
            } else {
                country = code.substring(firstUnderscore + 1);
            }
        }
        return new Locale(language, country, "");
    }

    public static boolean localesMatch(Locale setting, Locale resourceLocale) {
        // A resource locale with no country matches any country of the same language; with a
        // country, both fields must be equal.
        if (resourceLocale.getCountry() != null && resourceLocale.getCountry().length() != 0
                && !resourceLocale.getCountry().equals(setting.getCountry())
                || !resourceLocale.getLanguage().equals(setting.getLanguage())) {
            return false;
        }
        return true;
    }

    /**
     * For resName "a.b.Msg", ext ".properties" and locale de_CH, returns a/b/Msg_de_CH.properties,
     * a/b/Msg_de.properties, then a/b/Msg.properties, dropping one underscore part per step.
     */
    public static String[] resourceCandidates(String resName, String ext) {
        String resourceBase = resName.replace('.', '/');
        String localeStr = getLocale().toString();
        List<String> resNames = new ArrayList<>(4);
        for (;;) {
            resNames.add(resourceBase + '_' + localeStr + ext);
            int lastUnderscore = localeStr.lastIndexOf('_');
            if (lastUnderscore == -1) {
                break;
            }
            localeStr = localeStr.substring(0, lastUnderscore);
        }

        resNames.add(resourceBase + ext);
        return resNames.toArray(new String[resNames.size()]);
    }

    public static boolean usesAlternateLanguage() {
        // Compares against the language built from the same encoded value as the second entry of
        // supportedLocales.
        return !getLocale().getLanguage().equals(new Locale(new StringLiteralCodec(-5797799414157483684L, -417254333815176470L).toString()).getLanguage());
    }

}
