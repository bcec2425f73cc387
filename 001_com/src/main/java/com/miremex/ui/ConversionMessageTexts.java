package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ConversionMessageTexts extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.conversion_message_texts"; //$NON-NLS-1$

	public static String DXF_TOO_LARGE_WARNING;
	public static String EO_NOT_CONVERTED;
	public static String EO_PARAMETER_DROPPED;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ConversionMessageTexts.class);
	}

	private ConversionMessageTexts() {
	}
}
