package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class UiMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.ui_messages"; //$NON-NLS-1$

	public static String DROP_TO_OTHER_OWNER;
	public static String MOVE_ELEMENTS;
	public static String copyLabel;
	public static String cutLabel;
	public static String deleteLabel;
	public static String deleteRowsLabel;
	public static String generateSourcesJobName;
	public static String pasteLabel;
	public static String refreshLabel;
	public static String selectAllLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
	}

	private UiMessages() {
	}
}
