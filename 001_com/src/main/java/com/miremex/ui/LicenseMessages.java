package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class LicenseMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.license_messages"; //$NON-NLS-1$

	public static String expirationWarningPattern;
	public static String modificationNotice;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LicenseMessages.class);
	}

	private LicenseMessages() {
	}
}
