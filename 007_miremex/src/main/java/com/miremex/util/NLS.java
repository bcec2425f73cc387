package com.miremex.util;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the editor's message classes: their public static String fields are filled from a
 * properties bundle by field name, the way Eclipse's {@link org.eclipse.osgi.util.NLS} fills them
 * (a key missing from the bundle, or a missing bundle, leaves the field naming the missing message).
 */
public abstract class NLS {

	protected NLS() {
	}

	/**
	 * Fills the fields of clazz from the bundle and returns the bundle's texts by key for the default
	 * locale; the map is empty when the bundle is missing.
	 */
	public static Map<String, String> initializeMessages(String bundleName, Class<?> clazz) {
		org.eclipse.osgi.util.NLS.initializeMessages(bundleName, clazz);
		Map<String, String> texts = new LinkedHashMap<>();
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), clazz.getClassLoader());
			for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				texts.put(key, bundle.getString(key));
			}
		} catch (MissingResourceException e) {
			// no bundle: no texts
		}
		return texts;
	}
}
