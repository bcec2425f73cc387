/*
 * Message holder for the action-strings bundle. The static initializer has NLS fill each public
 * static String field from the bundle key with the same name, so a renamed field or key stops that
 * text loading. A key absent from the bundle leaves a placeholder message in its field rather than
 * null. Upper-case and camel-case names are treated alike; NLS only compares the names verbatim.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ActionStrings extends NLS {

	/**
	 * Base name of the properties file, looked up through the class loader; NLS picks locale
	 * variants of it.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.action_strings"; //$NON-NLS-1$

	/**
	 * The fields carry no values of their own; each one is assigned during class initialization
	 * from its matching bundle key.
	 */
	public static String ALERT_MESSAGE;
	public static String ALERT_TITLE;
	public static String CANCEL_LABEL;
	public static String CHANGES_HISTORY;
	public static String CHANGES_HISTORY_FILE_NAME;
	public static String CHECK_FOR_UPDATES;
	public static String CONVERT_EOS;
	public static String CONVERT_TO_MARKUP_ALERT_TITLE;
	public static String CONVERT_TO_MARKUP_TEXT;
	public static String DEBUG;
	public static String DELETE_ROWS;
	public static String DONGLE_UPDATE;
	public static String DOWNLOAD_CHROMIUM_PACK;
	public static String DROP_COMMAND_NAME;
	public static String EXPORT_LIBRARY;
	public static String EXPORT_MODEL_TOOLTIP;
	public static String MOVE_COMMAND_NAME;
	public static String PASTE_COMMAND_NAME;
	public static String PASTE_LABEL;
	public static String RENAME_TEXT;
	public static String RL_EXPORT_TOOLTIP;
	public static String SAVE_ALL_TEXT;
	public static String SAVE_ALL_TOOLTIP;
	public static String SAVE_AS;
	public static String SAVE_AS_TOOLTIP;
	public static String SAVE_TEXT;
	public static String SAVE_TOOLTIP;
	public static String TABLE_EDIT_COMMAND_NAME;
	public static String YES_LABEL;
	/**
	 * allFilesFilterName and filterAllFiles, like mdlFilterName and filterMdlFiles, are separate
	 * keys and are filled independently.
	 */
	public static String allFilesFilterName;
	public static String buildAll;
	public static String buildText;
	public static String buildToolTip;
	public static String cancelButton;
	public static String checkModelUnits;
	public static String checkSnapshotSupport;
	public static String checkingSnapshotSupportOfModel;
	public static String checkingSnapshotSupportOfModels;
	public static String checkingUnitsOfModel;
	public static String checkingUnitsOfModels;
	public static String close;
	public static String closeAll;
	public static String closeAllToolTip;
	public static String closeOthers;
	public static String closeOthersToolTip;
	public static String closeToolTip;
	public static String confirmTitle;
	public static String continueButton;
	public static String convertGisSpaceCommand;
	public static String convertGisSpaceMenu;
	public static String convertToMarkupTitle;
	public static String copyActionText;
	public static String copyPathToClipboard;
	public static String createCollectionText;
	public static String cutActionText;
	public static String deleteActionText;
	public static String di;
	public static String dialogCancel;
	public static String dialogNo;
	public static String dialogYes;
	public static String discardChangesMessage;
	public static String dontSaveButton;
	public static String exit;
	public static String exportToCloudTooltip;
	public static String filterAllFiles;
	public static String filterAlpFiles;
	public static String filterMdlFiles;
	public static String insertRow;
	public static String kd;
	public static String label;
	public static String library;
	public static String lockMultipleSelection;
	public static String lockSingleSelection;
	public static String loginCloudText;
	public static String loginCloudTooltip;
	public static String loginWithTooltipPrefix;
	public static String markupGis;
	public static String markupPath;
	public static String markupPedestrian;
	public static String markupRailway;
	public static String markupRoad;
	public static String mdlFilterName;
	public static String model;
	public static String newAction;
	public static String newAgent;
	public static String newDatabaseGroup;
	public static String newDatabaseTable;
	public static String newDatabaseView;
	public static String newDimension;
	public static String newExperiment;
	/**
	 * newJavaClass, newJavaInterface, newLibrary, newOptionsList, newResource and
	 * showInGraphicalEditor also exist in ActionLabels; each class reads its own bundle, so the
	 * two copies can hold different texts.
	 */
	public static String newJavaClass;
	public static String newJavaInterface;
	public static String newLibrary;
	public static String newMenu;
	public static String newModel;
	public static String newOptionsList;
	public static String newResource;
	public static String noLastLaunchedExperiments;
	public static String noProblemsFound;
	public static String openActionName;
	public static String openActionText;
	public static String openLibrary;
	public static String openLibraryTitle;
	public static String openModelFolder;
	public static String openResourceFolder;
	public static String openingModel;
	public static String openingModels;
	public static String pasteText;
	public static String problemsFound;
	public static String redoFormat;
	public static String redoText;
	public static String removeAction;
	public static String revertText;
	public static String revertToolTip;
	public static String runText;
	public static String saveButton;
	public static String saveChanges;
	public static String setNullValues;
	public static String showInGraphicalEditor;
	public static String showInJavaEditor;
	public static String showInputButton;
	public static String signOutCloudText;
	public static String signOutCloudTooltip;
	public static String stopText;
	public static String stopToolTip;
	public static String svnShareText;
	public static String svnShareToolTip;
	public static String svnUpdateText;
	public static String svnUpdateToolTip;
	public static String undoFormat;
	public static String undoText;
	public static String unlockMultipleSelection;
	public static String unlockSingleSelection;
	public static String updateRowCommandName;

	static {
		// Runs once, on first use of the class, so every field is filled before any code can read
		// it.
		NLS.initializeMessages(BUNDLE_NAME, ActionStrings.class);
	}

	/**
	 * No instances: everything is static.
	 */
	private ActionStrings() {
	}
}
