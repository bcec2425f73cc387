package com.miremex.engine.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the message classes: fills their public static String fields from the resource bundle
 * entries whose keys equal the field names. A field whose entry is missing gets a text that names it.
 */
public abstract class MessagesBase {

	protected MessagesBase() {
	}

	public static void initializeMessages(String bundleName, Class<?> clazz) {
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), clazz.getClassLoader());
		} catch (MissingResourceException e) {
			bundle = null;
		}
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() != String.class || !Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)
					|| Modifier.isFinal(modifiers)) {
				continue;
			}
			String key = field.getName();
			String text = bundle != null && bundle.containsKey(key) ? bundle.getString(key)
					: "Missing message: " + key + " in: " + bundleName;
			try {
				field.set(null, text);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
