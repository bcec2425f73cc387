package com.miremex.libraries.pedestrian;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * The base message bundle of the pedestrian library, for locales without a bundle of their own:
 * the rows of {@link PedResourceBundle_ru} (whose texts are the base ones marked "[RU]") without
 * the marker. Messages' enum constants look their texts up here by key.
 */
public final class PedResourceBundle extends ListResourceBundle
{
	private static final String MARKER = "[RU]";

	@Override
	protected Object[][] getContents()
	{
		Object[][] rows = new PedResourceBundle_ru().getContents();
		Object[][] contents = new Object[rows.length][];
		for (int i = 0; i < rows.length; i++)
		{
			Object text = rows[i][1];
			if (text instanceof String)
			{
				text = ((String) text).replace(MARKER + " ", "").replace(MARKER, "");
			}
			contents[i] = new Object[] { rows[i][0], text };
		}
		return contents;
	}

	/**
	 * The text of the key in the bundle of the current locale.
	 */
	static String lookup(String key)
	{
		return ResourceBundle.getBundle(PedResourceBundle.class.getName()).getString(key);
	}

	/**
	 * The text of the key with the arguments put in its format specifiers.
	 */
	static String lookup(String key, Object... args)
	{
		return String.format(lookup(key), args);
	}
}
