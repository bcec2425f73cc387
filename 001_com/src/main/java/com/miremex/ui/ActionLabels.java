/*
 * Message holder for the action-label bundle. The static initializer has NLS fill each public
 * static String field from the key of the same name, so field names must match the property keys
 * exactly. A key missing from the bundle leaves a placeholder message in its field rather than
 * null.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ActionLabels extends NLS {

	/**
	 * Base name of the properties file, looked up through the class loader; NLS picks locale
	 * variants of it.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.action_labels"; //$NON-NLS-1$

	/**
	 * Field order doesn't matter to NLS, which matches keys by name only.
	 */
	public static String ACCEPT;
	public static String AIChat_AiGeneratedLabel;
	public static String AIChat_Completed;
	public static String AIChat_CopyMenu;
	public static String AIChat_ErrorHideDetails;
	public static String AIChat_ErrorShowDetails;
	public static String AIChat_ErrorSummaryFallback;
	public static String AIChat_ExampleLabel;
	public static String AIChat_HeroSubtitle;
	public static String AIChat_HeroTitle;
	public static String AIChat_NotFound;
	public static String AIChat_QuestionHeader;
	public static String AIChat_Thinking;
	public static String DECLINE;
	public static String bringForward;
	public static String bringToFront;
	public static String collapseAll;
	public static String examples;
	public static String firstQuickAction;
	public static String fourthQuickAction;
	public static String intro;
	public static String licenseNotActive;
	public static String modelQuickActionFormat;
	public static String newJavaClass;
	public static String newJavaInterface;
	public static String newLibrary;
	public static String newOptionsList;
	public static String newResource;
	public static String orderCommandName;
	public static String paste;
	public static String preferences;
	public static String preferencesTooltip;
	public static String resetPerspective;
	public static String resetPerspectiveTooltip;
	public static String saveReport;
	public static String sendBackward;
	public static String sendToBack;
	public static String showInGraphicalEditor;
	public static String thirdQuickAction;

	static {
		// Runs once, on first use of the class, so every field is filled before any code can read
		// it.
		NLS.initializeMessages(BUNDLE_NAME, ActionLabels.class);
	}

	private ActionLabels() {
	}
}
