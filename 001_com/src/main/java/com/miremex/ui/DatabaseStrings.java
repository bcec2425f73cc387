package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class DatabaseStrings extends NLS {

	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.database_strings"; //$NON-NLS-1$

	public static String DEFAULT_COLUMN_NAME;
	public static String DEFAULT_POINT_NAME;
	public static String DEFAULT_REGION_NAME;
	public static String DEFAULT_ROUTE_NAME;
	public static String defaultAgentTypeName;
	public static String defaultDimensionName;
	public static String defaultElementName;
	public static String defaultGroupName;
	public static String defaultOptionsListName;
	public static String defaultTableName;
	public static String ignoredGisName;
	public static String ignoredMarkupName;
	public static String ignoredName;
	public static String ignoredShapeName;
	public static String pathName;
	public static String pointNodeName;
	public static String railTrackName;
	public static String railroadSwitchName;
	public static String reservedCaption;
	public static String reservedLabel;
	public static String reservedName;
	public static String reservedText;
	public static String roadName;
	public static String wallName;

	static {
		NLS.initializeMessages(BUNDLE_NAME, DatabaseStrings.class);
	}

	private DatabaseStrings() {
	}
}
