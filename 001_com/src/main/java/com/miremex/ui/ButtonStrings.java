package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ButtonStrings extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.button_strings"; //$NON-NLS-1$

	public static String IMAGE_FILTER_NAME;
	public static String PARAMETER_VALUE_SUFFIX;
	public static String alternativeNeighborhoodText;
	public static String autoImport;
	public static String browse;
	public static String columnsText;
	public static String connectionsPerAgentText;
	public static String connectionsRangeText;
	public static String continuousText;
	public static String databasePropertiesTitle;
	public static String defaultNeighborhoodText;
	public static String descriptionDetailText;
	public static String discreteText;
	public static String excelFileLabel;
	public static String gisText;
	public static String heightText;
	public static String licenseServerLabel;
	public static String mParameterText;
	public static String nameLabel;
	public static String neighborLinkFractionText;
	public static String passwordLabelText;
	public static String rowsText;
	public static String userDefinedText;
	public static String widthText;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ButtonStrings.class);
	}

	private ButtonStrings() {
	}
}
