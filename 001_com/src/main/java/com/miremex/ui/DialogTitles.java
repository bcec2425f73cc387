package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class DialogTitles extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.dialog_titles"; //$NON-NLS-1$

	public static String CONFIRM_RESTORE_MESSAGE;
	public static String CONFIRM_RESTORE_TITLE;
	public static String IMPORT_DATABASE;
	public static String NO_TABLES_SELECTED;
	public static String RESTORE_DATABASE;
	public static String RESTORE_ERROR_TITLE;
	public static String TABLE_IMPORT;

	static {
		NLS.initializeMessages(BUNDLE_NAME, DialogTitles.class);
	}

	private DialogTitles() {
	}
}
