/*
 * Holds the editor's dialog and message texts as public static strings that Eclipse's NLS fills
 * from the properties bundle named by BUNDLE_NAME when the class is first used. Each field's name
 * is the key looked up in the bundle, so renaming a field without renaming its key leaves that
 * field without its text. Callers read the fields directly. The class has no methods besides its
 * private constructor, and nothing here changes a value after initialization.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class DialogsMessages extends NLS {

	/**
	 * Base name of the properties file, resolved through this class's class loader; NLS also looks
	 * for locale-suffixed variants of it and uses the closest match for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.dialogs_messages"; //$NON-NLS-1$

	/**
	 * The fields stay non-final and have no initializers because NLS assigns them by reflection.
	 * An initializer on a field declared above the static block would be overwritten by the
	 * bundle's text. One on a field declared below the block would run after it and overwrite the
	 * bundle's text.
	 */
	public static String ANGLE_PRECISION;
	public static String CANCEL_LAUNCH;
	public static String CHROMIUM_PACK_UNAVAILABLE;
	public static String CODE_FORMAT_PREVIEW;
	public static String COLUMN_CHOICE_TITLE;
	public static String COLUMN_NAMES_PROMPT;
	public static String CONVERT_CAD_ACTION_TEXT;
	public static String CONVERT_TO_MARKUP_ALERT_MESSAGE;
	public static String COORDINATES_PRECISION;
	/**
	 * Keys are matched to field names exactly and case-sensitively, so mixed styles such as
	 * ConversionLogView_Element and the all-uppercase names must be spelled the same way in the
	 * properties file.
	 */
	public static String ConversionLogView_Element;
	public static String ConversionLogView_Message;
	public static String DEVELOPER_MODE;
	public static String DOWNLOAD_JOB_NAME;
	public static String DOWNLOAD_LABEL;
	public static String DOWNLOAD_PROMPT;
	public static String ELEMENTS_NOT_ALLOWED;
	public static String ERROR_TITLE;
	public static String EXPERIMENT_DESCRIPTION;
	public static String EXPERIMENT_TITLE;
	public static String EXPORT_MODEL;
	public static String EXTRACT_JOB_NAME;
	public static String GENERAL_TITLE;
	public static String HIDE_CONSOLE;
	public static String HIDE_PROBLEMS;
	public static String LAUNCH;
	public static String LAYER_NAME;
	public static String LINE_NUMBERS;
	public static String LINE_WIDTH;
	public static String LOADING;
	public static String NO_EXPERIMENTS;
	public static String NO_SHAPES_TO_CONVERT;
	public static String PRECISION;
	public static String PROMPT;
	public static String PROPERTIES_PRECISION;
	public static String PRO_EXAMPLE_NOT_AVAILABLE;
	public static String REFACTOR_PREVIEW;
	public static String RETRY_PROMPT;
	public static String SAVING_MODEL;
	public static String SIZE_LABEL;
	public static String TOOLTIPS;
	public static String UPDATE_CHECK_FAILED;
	/**
	 * The names starting with a lowercase letter are keys like any other. The order of the fields
	 * has no effect at run time as long as each name still matches a key in the file.
	 */
	public static String allChangesLink;
	public static String allObjects;
	public static String alpSaveAlertDoNotShow;
	public static String alpSaveAlertMessage;
	public static String autosaveJobName;
	public static String buildNetwork;
	public static String cancelDialogTitle;
	public static String cancelledDialogTitle;
	public static String checkingFilesMessage;
	public static String cif;
	public static String closeModelsError;
	public static String closingModel;
	public static String closingModels;
	public static String cloudDisabledMessage;
	public static String cloudExpired;
	public static String connectionError;
	public static String connectionErrorMessage;
	public static String connectionTimedOut;
	public static String constraintViolation;
	public static String convertPoints;
	public static String convertRegions;
	public static String convertRoutes;
	public static String convertVisibility;
	public static String databaseErrorMessage;
	public static String dialogErrorMessage;
	public static String doNotShowAgain;
	public static String errorTitle;
	public static String expirationWarningFormat;
	public static String exportFailedMessage;
	public static String exportLimitation;
	public static String fd;
	public static String filesToUploadMessage;
	public static String furtherConversionType;
	public static String hjk;
	public static String hnf;
	public static String ig;
	public static String inputErrorQuestion;
	public static String inputErrorTitle;
	public static String invalidCredentials;
	public static String invalidSliderFormat;
	public static String ioError;
	public static String jnc;
	public static String joinRoutes;
	public static String lbg;
	public static String loadingRangePrefix;
	public static String loginFailed;
	public static String loginInProgress;
	public static String malformedResponseError;
	public static String missingHashFormat;
	public static String missingResponseMessage;
	public static String modelSaveFailed;
	public static String noRouteToHostError;
	public static String nullPointerError;
	public static String optquestJarInClassPath;
	public static String parameterErrorFormat;
	public static String preparingFilesMessage;
	public static String preparingModelMessage;
	public static String progressTitle;
	public static String rootExperimentHasParameterValues;
	public static String savingModelMessage;
	public static String sqlError;
	public static String sslInitErrorMessage;
	public static String tableHasNoUniqueColumns;
	public static String taskNameFormat;
	public static String tempDirErrorMessage;
	public static String textForFlag1;
	public static String textForFlag32;
	public static String textForFlag4096;
	public static String textForFlag512;
	public static String timeoutError;
	public static String toolTipHeader;
	public static String toolTipText;
	public static String unexpectedServer;
	public static String unexpectedServerResponse;
	public static String uniqueConstraintViolatedForColumn;
	public static String unknownHostError;
	public static String unknownStopOptionFormat;
	public static String unsupportedCloudApiVersion;
	public static String unsupportedEditorTypeFormat;
	public static String unsupportedOutputFormat;
	public static String unsupportedVersionFormat;
	public static String uploadCancelledMessage;
	public static String uploadCompleteMessage;
	public static String uploadFailedFormat;
	public static String uploadJobName;
	public static String uploadProgressMessage;
	public static String uploadedFileFormat;
	public static String uploadingFileFormat;
	public static String versionLabel;
	public static String visibleObjectsOnly;

	static {
		// Runs once, when the class is initialized. A field with no matching key gets a text
		// saying the key is missing instead of staying null. Keys in the file that have no field
		// are not an error.
		NLS.initializeMessages(BUNDLE_NAME, DialogsMessages.class);
	}

	/**
	 * Only the static fields are used, so the constructor is private and the class is never
	 * instantiated.
	 */
	private DialogsMessages() {
	}
}
