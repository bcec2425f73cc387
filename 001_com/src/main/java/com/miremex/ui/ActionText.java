package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ActionText extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.action_text"; //$NON-NLS-1$

	public static String AUTO_REFRESH;
	public static String COUNT;
	public static String LAYERS;
	public static String TYPE;
	public static String continueExportQuestion;
	public static String databaseLoggingWarning;
	public static String databaseSizeWarning;
	public static String databaseWarningTitle;
	public static String deselectAll;
	public static String licenseOption;
	public static String noneOption;
	public static String pageMessage;
	public static String selectAll;
	public static String selectRepositoryMessage;
	public static String targetDirectoryLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ActionText.class);
	}

	private ActionText() {
	}
}
