/*
 * Holds the editor's message texts as public static String fields that Eclipse's NLS fills from a
 * properties bundle when the class is first initialized. Callers read a field directly, such as
 * ErrorMessages.BUILD_FAILED, and never call a method here. NLS pairs each field with the bundle
 * key of exactly the same name, so the field list and the bundle must stay in step.
 */
package com.miremex.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor, one public static field per message key; Eclipse's NLS fills them from the
 * bundle named below when the class is initialized.
 */
public class ErrorMessages extends NLS {

	/**
	 * NLS reads this as a properties bundle on the class path and looks for locale-specific
	 * variants of it before the base file.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.error_messages"; //$NON-NLS-1$

	/**
	 * Each field must stay public, static and non-final so NLS can assign it by reflection. Its
	 * name is its key, so renaming a field needs the same rename in the bundle. A field with no
	 * key gets the missing-message text that NLS supplies.
	 */
	public static String BUILDING;
	public static String BUILD_FAILED;
	public static String BUILD_SUCCEEDED;
	public static String BUILD_TIME_FORMAT;
	public static String BUILD_WHILE_DEBUGGING;
	public static String CANNOT_SET_COLUMN_VALUE_FORMAT;
	public static String DEBUG_NOT_AVAILABLE;
	public static String DEBUG_NOT_AVAILABLE_TITLE;
	public static String EXCEL_CLIPBOARD_EMPTY;
	public static String EXPORT_ERROR_TITLE;
	public static String EXPORT_FAILED_STATUS;
	public static String EXPORT_FINISHED_TITLE;
	public static String LIBRARY_EXPORTED_MESSAGE;
	public static String LIBRARY_EXPORTED_STATUS;
	public static String LICENSE_ERROR;
	public static String MODEL_ERRORS_QUESTION;
	public static String MODEL_ERRORS_TITLE;
	public static String RENAME_FAILED_MESSAGE;
	public static String RENAME_FAILED_TITLE;
	public static String SAVE_AS_ERROR_PREFIX;
	public static String SAVE_AS_ERROR_TITLE;
	public static String SAVE_CONFIRMATION_FORMAT;
	public static String SAVE_CONFIRMATION_TITLE;
	public static String SAVE_ERROR_FORMAT;
	public static String STARTING_DEBUG;
	public static String UNEXPECTED_ERROR_FORMAT;
	public static String UNKNOWN_LICENSE_TYPE;
	public static String UNSUPPORTED_LICENSE_TYPE;
	public static String VALUE_TYPE_MISMATCH;
	/**
	 * Keys are case-sensitive. Upper-case and camel-case names both occur here, and each must
	 * match its bundle key exactly as written.
	 */
	public static String agentTypesLimitError;
	public static String agentsLimitFormat;
	public static String askToSaveModels;
	public static String askToSaveTitle;
	public static String autosaveWarning;
	public static String cannotCreateExportFolder;
	public static String cannotOpenLibrary;
	public static String cannotOpenModel;
	public static String changeJavaClass;
	public static String deleteCommandLabel;
	public static String deleteConfirmation;
	public static String deleteDialogTitle;
	public static String deleteMultiRegionQuestion;
	public static String dimensionsLimitError;
	public static String dimensionsLimitFormat;
	public static String dynamicVariablesLimitError;
	public static String editionMismatch;
	public static String embeddedObjectsLimitError;
	public static String eoLimitFormat;
	public static String errorCopyingFile;
	public static String errorDialogOptions;
	public static String errorDialogTitle;
	public static String errorTitle;
	public static String errorWritingReadme;
	public static String errorWritingRunScript;
	public static String exitButton;
	public static String exportCompletedMessage;
	public static String exportCompletedStatus;
	public static String exportCompletedTitle;
	public static String exportErrorDialogMessage;
	public static String exportFailedStatus;
	public static String exportingModelTask;
	public static String featureNotLicensed;
	public static String fileWriteErrorMessage;
	public static String hardwareErrorMessage;
	public static String hardwareMissingHint;
	public static String hardwareMissingMessage;
	public static String invalidKeyHint;
	public static String invalidKeyMessage;
	public static String keyStoreErrorHint;
	public static String keyStoreErrorMessage;
	public static String libraryLimitExceeded;
	public static String licenseErrorDetail;
	public static String licenseErrorMessage;
	public static String licenseOptionsButton;
	public static String licenseStartErrorMessage;
	public static String licenseUnavailable;
	public static String limitedEditionLimitsPrefix;
	public static String limitsPrefix;
	public static String mailErrorPrefix;
	public static String modificationBit0Label;
	public static String modificationBit12Label;
	public static String modificationBit9Label;
	public static String noActiveObjectClassMessage;
	public static String noExperimentMessage;
	public static String noExperimentTitle;
	public static String oldModelVersion;
	public static String optionListsLimitFormat;
	public static String optionsListsLimitError;
	public static String packageConflict;
	public static String rerunToolTipPrefix;
	public static String resourceCopyFailed;
	public static String restoreErrorMessage;
	public static String retryButton;
	public static String revertConfirmation;
	public static String runErrorTitle;
	public static String runFailedFormat;
	public static String runTaskName;
	public static String sameFileConflict;
	public static String sameFileConflictQuestion;
	public static String sameNameConflict;
	public static String samePackageConflict;
	public static String saveAndRestartButton;
	public static String secondaryLimitsPrefix;
	public static String signatureErrorMessage;
	public static String unexpectedErrorMessage;
	public static String unknownLicenseTypeMessage;
	public static String unsavedModelsMessage;
	public static String unsavedModelsTitle;
	public static String unsupportedLicense;
	public static String unsupportedLicenseType;

	static {
		// The first read of any field runs this block, so every field is filled before it is used.
		// The fields have no initializers, so nothing written later in class initialization
		// overwrites the loaded texts.
		NLS.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
	}

	/**
	 * The class only groups static fields, so it is never instantiated.
	 */
	private ErrorMessages() {
	}
}
