/*
 * Chooses the locale once, from a setting read through SettingsReader, trying a fixed list of
 * supported locales before any locale the JVM offers. The result is cached in static fields,
 * checked before and again inside a lock on the class. On first resolution, a locale whose
 * language differs from the JVM default is installed as the new default, or as the Swing component
 * default if that fails. getBundleCandidates turns the resolved locale into resource paths from
 * the most specific to the bare base name.
 */
package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * A utility class which resolves the locale used for language-dependent resources.
 * 
 */
public class LocaleResolver {
	
	/**
	 * Serves both as the settings key read in findLocale and as the start of bundleBaseName.
	 */
	private static String baseName = new PackedString(new long[] {7031826835264645599L, 7899570024561735058L, 4254524092091217666L}).toString();
	
	public static final String bundleBaseName = new StringBuilder(String.valueOf(baseName)).append(SettingsReader.suffix).toString();	
	
	/**
	 * Passed as the default to SettingsReader; a setting equal to it makes findLocale return null,
	 * so getLocale falls back to the JVM default.
	 */
	private static String fallbackLanguage = new PackedString(new long[] {8884944559574345050L, -8979721482915811906L, 1545222820086496209L, 7640861143215838350L}).toString();	
			
	private static final Locale[] supportedLocales = new Locale[] {
		new Locale(new PackedString(new long[] {6370453706437947423L, -6574424396292450939L}).toString()),
		new Locale(new PackedString(new long[] {-5797799414157483684L, -417254333815176470L}).toString()),
		new Locale(new PackedString(new long[] {24135028299187483L, 4814853505623583665L}).toString()),
		new Locale(new PackedString(new long[] {-8982925409960831558L, 5608094012810572575L}).toString()),
		new Locale(new PackedString(new long[] {6124315159069031446L, 5674848896876365353L}).toString()),
		new Locale(new PackedString(new long[] {-2021530452825786200L, 3224666007478044391L}).toString(),
			new PackedString(new long[] {1729951214199125746L, -7029605275437415137L}).toString())
	};

	/**
	 * localeResolved is set even when no locale is found, so the lookup runs once; defaultLocale
	 * is captured at class initialisation, before resolveLocale may replace the JVM default.
	 */
	private static boolean localeResolved = false;
	private static Locale resolvedLocale = null;
	public static final Locale defaultLocale = Locale.getDefault();
	
	/**
	 * Return locale to be used in language-dependent situations
	 * @return locale
	 */
	public static Locale getLocale() {
		Locale result = resolveLocale();
		if (result == null) {
			result = Locale.getDefault();
		}
		return result;
	}
	
	private static Locale resolveLocale() {
		if (!localeResolved) {
    		synchronized (LocaleResolver.class) {
    			if (!localeResolved) {
					resolvedLocale = findLocale();
					localeResolved = true;
					// A resolved locale with the same language as the default but another country
					// leaves the default unchanged. If setDefault throws, the Swing default is set
					// instead, and each failure is reported.
					if (resolvedLocale != null && !resolvedLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
						try {
							Locale.setDefault(resolvedLocale);
						} catch (Throwable t) {
							try {
								JComponent.setDefaultLocale(resolvedLocale);
							} catch (Throwable t1) {
								EngineUtils.error(t1);
							}
							EngineUtils.error(t);
						}
					}
				}
			}
		}
		return resolvedLocale;
	}

	/**
	 * @return an array of supported locales
	 */
	private static Locale[] getSupportedLocales() {		
		return supportedLocales;		
	}
	
	private static Locale findLocale() {
		String language = SettingsReader.readValue(baseName, fallbackLanguage);		
		// Everything from the first '0' character onward is dropped before matching.
		int separator = language.indexOf('0');
		if (separator >= 0) {
			language = language.substring(0, separator);
		}
		
		Locale locale = null;				
		if (!fallbackLanguage.equals(language)) {
			// first, try to find a locale in supported set
			locale = matchLocale(language, getSupportedLocales());
			if (locale == null) {
				// next, try to find a match among all available locales
				locale = matchLocale(language, Locale.getAvailableLocales());					
			}			
		} 		
		return locale;	
	}

	/**
	 * An exact name match wins first; otherwise, for a requested fr_CA, a country-less entry fr is
	 * accepted while fr_FR is rejected.
	 */
	private static Locale matchLocale(final String language, final Locale[] locales) {
		for (Locale lc : locales) {
			if (lc.toString().equals(language)) {
				return lc;
			}
		}		
		Locale requested = parseLocale(language);
		for (Locale available : locales) {
			if (isCompatible(requested, available)) {
				return available;
			}
		}
		return null;
	}
	
	/**
	 * The variant always stays empty: en_US_POSIX parses to language en and country US.
	 */
	private static Locale parseLocale(String localeName) {
		String language = localeName;
		String country = "";
		String variant = "";
		int separator = localeName.indexOf('_');
		if (separator >= 0) {
			language = localeName.substring(0, separator);
			int nextSeparator = localeName.indexOf('_', separator + 1);
			if (nextSeparator >= 0) {
				country = localeName.substring(separator + 1, nextSeparator);
			} else {
				country = localeName.substring(separator + 1);
			}
		}
		return new Locale(language, country, variant);
	}

	private static boolean isCompatible(Locale requested, Locale available) {
		if ((available.getCountry() != null && available.getCountry().length() != 0) &&
			!available.getCountry().equals(requested.getCountry())) {
			return false;
		}
		return available.getLanguage().equals(requested.getLanguage());
	}
	
	/**
	 * Example: base a.b.Msg, type .properties and locale de_CH give a/b/Msg_de_CH.properties,
	 * a/b/Msg_de.properties and then a/b/Msg.properties.
	 */
	public static String[] getBundleCandidates(String baseName, String type) {
		baseName = baseName.replace('.', '/');
		Locale locale = getLocale();
		String current = locale.toString();
		List<String> result = new ArrayList<String>(4);		
		for (;;) {			
			result.add(new StringBuilder(baseName).append('_').append(current).append(type).toString());			
			int sep = current.lastIndexOf('_');
			if (sep == -1) {
				break;
			}
			current = current.substring(0, sep);
		}
		result.add(baseName + type);		
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Compares against the language built from the same packed value as the second entry of
	 * supportedLocales.
	 */
	public static boolean isOtherLanguage() {
		return !getLocale().getLanguage().equals(new Locale(new PackedString(new long[] {-5797799414157483684L, -417254333815176470L}).toString()).getLanguage());
	}
}
