package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ButtonTexts extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.button_texts"; //$NON-NLS-1$

	public static String CANCEL;
	public static String DATASETS;
	public static String INPUTS_DROP_TOOLTIP;
	public static String OK;
	public static String OUTPUTS_DROP_TOOLTIP;
	public static String RECONNECT_DATABASE;
	public static String addColumnText;
	public static String fromColumnName;
	public static String noColumnsMessage;
	public static String toColumnName;
	public static String valueColumnName;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ButtonTexts.class);
	}

	private ButtonTexts() {
	}
}
