package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the editor's input checks, one public static field per message key; Eclipse's NLS
 * fills them from the bundle named below when the class is initialized.
 */
public class ValidationMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.validation_messages"; //$NON-NLS-1$

	public static String duplicateTableName;
	public static String noTablesSelected;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ValidationMessages.class);
	}

	private ValidationMessages() {
	}
}
