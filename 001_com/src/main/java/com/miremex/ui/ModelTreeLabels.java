package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ModelTreeLabels extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.model_tree_labels"; //$NON-NLS-1$

	public static String CONVERT_COMMAND;
	public static String EXPRESSION_LABEL;
	public static String INPUTS_TITLE;
	public static String OUTPUTS_TITLE;
	public static String PARAMETER_LABEL;
	public static String RUN_CONFIGURATION_EDITOR_PART_NAME;
	public static String SHAPE_FILE_LABEL;
	public static String optionList;
	public static String runConfigurationLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ModelTreeLabels.class);
	}

	private ModelTreeLabels() {
	}
}
