package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ModelMessages extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.model_messages"; //$NON-NLS-1$

	public static String timeUnitsLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ModelMessages.class);
	}

	private ModelMessages() {
	}
}
