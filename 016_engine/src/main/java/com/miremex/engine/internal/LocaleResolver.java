/*
 * Decides, once per process, the locale the engine uses. It reads the "languageId" preference,
 * cuts it at the first '0', and looks it up first in the supported list and then in all JVM
 * locales. The result is cached, and it may replace the JVM default locale. getResourceCandidates
 * turns the chosen locale into resource paths ordered from most to least specific.
 */
package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

public class LocaleResolver {
  /**
   * Sentinel default meaning no language is configured. It is compared with the value after the
   * cut at '0'.
   */
  public static final String noLanguage = new StringDecoder(new long[]{
    8884944559574345050L,
    -8979721482915811906L,
    1545222820086496209L,
    7640861143215838350L
  }).toString();
  /**
   * Searched before the JVM's locale list. The same array instance is handed out by
   * getSupportedLocales.
   */
  private static final Locale[] supportedLocales = new Locale[]{
    new Locale(new StringDecoder(new long[]{
      6370453706437947423L,
      -6574424396292450939L
    }).toString()),
    new Locale(new StringDecoder(new long[]{
      -5797799414157483684L,
      -417254333815176470L
    }).toString()),
    new Locale(new StringDecoder(new long[]{
      24135028299187483L,
      4814853505623583665L
    }).toString()),
    new Locale(new StringDecoder(new long[]{
      -8982925409960831558L,
      5608094012810572575L
    }).toString()),
    new Locale(new StringDecoder(new long[]{
      6124315159069031446L,
      5674848896876365353L
    }).toString()),
    new Locale(new StringDecoder(new long[]{
      -2021530452825786200L,
      3224666007478044391L
    }).toString(), new StringDecoder(new long[]{
      1729951214199125746L,
      -7029605275437415137L
    }).toString())
  };
  private static boolean resolved = false;
  private static Locale resolvedLocale = null;
  /**
   * Captured at class initialization, before resolveLocale can change the JVM default.
   */
  public static final Locale defaultLocale = Locale.getDefault();

  /**
   * Returns Locale that should be used in the engine.
   */
  public static Locale getLocale() {
    // Falls back to the current default, which resolution may already have changed.
    Locale ret = resolveLocale();
    if (null == ret) {
      ret = Locale.getDefault();
    }
    return ret;
  }

  /**
   * Returns Locale set by a user from preferences.
   * If no such locale is configured, returns null.
   */
  public static Locale resolveLocale() {
    // Double-checked under the class monitor, so resolution runs once. A null result is cached as
    // well and never retried.
    if (!resolved) {
      synchronized (LocaleResolver.class) {
        if (!resolved) {
          resolvedLocale = findConfiguredLocale();

          resolved = true;

          // If preferred locale other than default locale is configured, set it
          if (null != resolvedLocale && !resolvedLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            try {
              // If setting the JVM default throws, only Swing's component default is set, and both
              // failures are logged.
              Locale.setDefault(resolvedLocale);
            }
            catch (final Throwable t) {
              try {
                JComponent.setDefaultLocale(resolvedLocale);
              }
              catch (final Throwable t2) {
                ErrorLogger.logError(t2);
              }
              ErrorLogger.logError(t);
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

  private static Locale findConfiguredLocale() {
    String param = RuntimePreferences.getPreference("languageId", noLanguage);
    // Cut off anything starting from the first '0'
    int idx = param.indexOf('0');
    if (idx >= 0) {
      param = param.substring(0, idx);
    }
    Locale locale = null;
    if (!noLanguage.equals(param)) {
      // Check the supported locales first.
      locale = findLocale(param, getSupportedLocales());
      if (locale == null) {
        // Fall back to all locales available in Java.
        locale = findLocale(param, Locale.getAvailableLocales());
      }
    }
    return locale;
  }

  /**
   * Returns the first exact toString match in array order, otherwise the first locale with the
   * same language whose country is empty or equal. Example: "fr_CA" matches a plain "fr" entry but
   * not "fr_FR".
   */
  public static Locale findLocale(String param, Locale[] locales) {
    // Exact match
    for (Locale locale : locales) {
      if (locale.toString().equals(param)) {
        return locale;
      }
    }

    Locale paramLocale = parseLocale(param);
    // Language match
    for (Locale locale : locales) {
      if (matchesLocale(paramLocale, locale)) {
        return locale;
      }
    }

    return null;
  }

  /**
   * "en_US_POSIX" gives language "en" and country "US", and the variant is dropped. "en" gives an
   * empty country.
   */
  private static Locale parseLocale(String localeName) {
    String language = localeName;
    String country = "";
    int idx = localeName.indexOf('_');
    if (idx >= 0) {
      language = localeName.substring(0, idx);
      int idx2 = localeName.indexOf('_', idx + 1);
      if (idx2 >= 0) {
        country = localeName.substring(idx + 1, idx2);
      }
      else {
        country = localeName.substring(idx + 1);
      }
    }
    return new Locale(language, country, "");
  }

  public static boolean matchesLocale(Locale paramLocale, Locale locale) {
    return ((locale.getCountry() == null || locale.getCountry().length() == 0 || locale.getCountry().equals(paramLocale.getCountry())) &&
            (locale.getLanguage().equals(paramLocale.getLanguage())));
  }

  /**
   * Example: base "a.b.Msg", extension ".properties", locale de_DE gives
   * "a/b/Msg_de_DE.properties", then "a/b/Msg_de.properties", then "a/b/Msg.properties". Each pass
   * strips the last '_' segment.
   */
  public static String[] getResourceCandidates(String baseName, String extension) {
    String candidateBase = baseName.replace('.', '/');
    String localeName = getLocale().toString();

    List<String> result = new ArrayList<String>(4);
    while (true) {
      result.add(candidateBase + '_' + localeName + extension);
      int idx = localeName.lastIndexOf('_');
      if (idx == -1) {
        break;
      }
      localeName = localeName.substring(0, idx);
    }
    result.add(candidateBase + extension);
    return result.toArray(new String[result.size()]);
  }
}
