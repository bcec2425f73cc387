package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class CoreMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.core_messages"; //$NON-NLS-1$

	public static String StatusLineErrorCount;
	public static String StatusLineWarningCount;
	public static String libraryWithSuchPackageOpened;
	public static String negativeValueMessage;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
	}

	private CoreMessages() {
	}
}
