/*
 * Resolves the program's locale once from the languageId setting and caches it for later calls.
 * currentLocale and getLocale run initLocale, which on first use has findLanguageLocale search the
 * preferred candidates, then every locale the JVM knows, through findLocale. A found locale whose
 * language differs from the JVM default becomes the new default. localizedPaths turns the result
 * into resource paths, from most to least specific.
 */
package com.miremex.engine.internal;

import com.miremex.engine.UtilitiesError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

public class LocaleResolver {

	/**
	 * Default for the settings lookup; an id equal to it after trimming means no language was
	 * chosen.
	 */
	public static final String unsetLanguage = new TextUnpacker(new long[]{8884944559574345050L,-8979721482915811906L,1545222820086496209L,7640861143215838350L}).toString();
	
	private static final Locale[] candidateLocales = new Locale[] {
			/* preferred locales */
			new Locale(new TextUnpacker(new long[]{6370453706437947423L,-6574424396292450939L}).toString()),
			new Locale(new TextUnpacker(new long[]{-5797799414157483684L,-417254333815176470L}).toString()),
			new Locale(new TextUnpacker(new long[]{6124315159069031446L,5674848896876365353L}).toString()),
			new Locale(new TextUnpacker(new long[]{-2021530452825786200L,3224666007478044391L}).toString(),new TextUnpacker(new long[]{1729951214199125746L,-7029605275437415137L}).toString()),
	};
	
	/* Set to true once initLocale() has been called - resolution has occurred and cached chosen Locale */
	private static boolean localeResolved = false;
	
	/* Holds chosen Locale from previous call to initLocale() */
	private static Locale resolvedLocale = null;
    
    public static final Locale defaultLocale = Locale.getDefault();
 
    public static Locale currentLocale() {
		Locale locale = initLocale();
		if (locale == null)
			locale = Locale.getDefault();
		return locale;
	}

	/**
	 * Same as {@link #currentLocale()}.
	 */
	public static Locale getLocale() {
		return currentLocale();
	}

	public static Locale initLocale() {
		// The unlocked check skips the monitor once resolved; the second check inside stops two
		// racing threads from both resolving.
		if (!localeResolved) {
			synchronized (LocaleResolver.class) {
				if (!localeResolved) {
					resolvedLocale = findLanguageLocale();
					localeResolved = true;
    				// Only a change of language moves the default, so a resolved en_GB leaves an
    				// en_US default as it is.
    				if (resolvedLocale != null && !resolvedLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
    					try {
        					Locale.setDefault(resolvedLocale);
						}
						catch (Throwable t) {
							/* fall back to the Swing default locale */
        					try {
            					// Reached when Locale.setDefault throws; the Swing default then
            					// takes the locale, and the inner failure is handled before the
            					// outer one.
            					JComponent.setDefaultLocale(resolvedLocale);
    						}
    						catch(Throwable t1) {
    							UtilitiesError.processThreadDeath(t1);
    						}
							UtilitiesError.processThreadDeath(t);
						}
    				}
				}
			}
		}
		return resolvedLocale;
	}

	public static Locale[] getCandidateLocales() {
		return candidateLocales;
	}

	/**
     * @return the Locale chosen in the settings, or null if none is chosen or found.
     */
    private static Locale findLanguageLocale() {

		String languageId = SettingsLookup.getSetting("languageId", unsetLanguage); /* no language id specified in settings, will revert to default Locale when unset */
		
		/* remove everything from the first '0' on, if any */
		int redundantPartOffset = languageId.indexOf((int) '0');
		// Example: an id "fr_CA0x" is cut to "fr_CA"; an id with no '0' is kept whole.
		if( redundantPartOffset >= 0 ) {
			languageId = languageId.substring(0, redundantPartOffset);
		}
		
		Locale result = null;
		
		// An unset id skips both searches, so null is returned and the JVM default stays.
		if (!unsetLanguage.equals(languageId)) {
			/* look in candidates */
			result = findLocale(languageId, getCandidateLocales());
			if (result == null) {
				/* look in all locales */
				result = findLocale(languageId, Locale.getAvailableLocales());
			}
		}
		
		return result;
	}

	/**
	 * Exact toString matches are tried over the whole array first, so with Locale("en") listed
	 * before Locale("en","GB"), the id "en_GB" still picks the latter. Only then does the language
	 * and country match run, where the first qualifying entry wins.
	 */
	public static Locale findLocale(String languageId, Locale[] locales) {
		for (Locale locale : locales) {
			if (locale.toString().equals(languageId))
				return locale;
		}
		Locale languageLocale = parseLocale(languageId);
		for (Locale locale : locales) {
			if (matchesLocale(languageLocale, locale)) {
				return locale;
			}
		}
		return null;
	}

	private static Locale parseLocale(String languageId) {
		String language = languageId;
		String country = "";
		// Example: "pt_BR_x" gives language pt and country BR, dropping the rest; "pt" gives
		// language pt and an empty country.
		int firstLowbar = languageId.indexOf('_');
		if (firstLowbar >= 0) {
			language = languageId.substring(0, firstLowbar);
			int secondLowbar = languageId.indexOf('_', firstLowbar + 1);
			if (secondLowbar >= 0) {
				country = languageId.substring(firstLowbar + 1, secondLowbar);
			} else {
				country = languageId.substring(firstLowbar + 1);
			}
		}
		return new Locale(language, country, "");
	}

	public static boolean matchesLocale(Locale searchFor, Locale searchFrom) {
		// An entry with no country accepts any country of its language: Locale("en") matches a
		// search for en_GB, Locale("en","US") does not.
		if (searchFrom.getCountry() == null || searchFrom.getCountry().length() == 0 || searchFrom.getCountry().equals(searchFor.getCountry())) {
			if (searchFrom.getLanguage().equals(searchFor.getLanguage())) {
				return true;
			}
		}
		return false;
	}

	static public String[] localizedPaths(String path, String extension) {
		path = path.replace('.', '/');
		String localeLanguage = currentLocale().toString();
		List<String> result = new ArrayList<String>(4);
		
		//adding more general locales
		while(true) {
			// Example: path "a.b.Msg", extension ".txt" and locale en_US give a/b/Msg_en_US.txt,
			// a/b/Msg_en.txt, then a/b/Msg.txt; dots are replaced before the extension is added,
			// so it keeps its own.
			result.add(path + '_' + localeLanguage + extension);
			int lastLowDash = localeLanguage.lastIndexOf('_');
			if (lastLowDash == -1)
				break;
			else {
				localeLanguage = localeLanguage.substring(0, lastLowDash);
			}
		}
		result.add(path + extension);
		return result.toArray(new String[result.size()]);
	}

}
